/*
 * Treats one target object as whichever type the called interface needs, casting it each time. A
 * true result on a main activity opens the channel editor. A mapping function's output must be a
 * list. The lazy provider is resolved, a context is wrapped in a ContextStore, and playback info
 * is passed to a listener.
 */
package aldanor

import android.content.Context
import android.content.Intent
import components.Components
import content.ContextStore
import prirelor.quasi.tv.ui.MainActivity
import prirelor.quasi.tv.ui.editor.ChannelEditorActivity
import mapping.Mapper
import playback.Playback
import playback.PlaybackInfo
import providers.LazyProvider
import result.ResultCallback
import supply.ValueSupplier
import util.ListenerRegistry

// One callback object whose meaning depends on the interface it is called through
class CallbackAdapter(private val target: Any) : ResultCallback, Mapper, ValueSupplier, ListenerRegistry.Event,
        Components.Creator {
    override fun onResult(value: Any?) {
        val activity: Context = target as MainActivity
        val accepted = value as Boolean
        if (accepted) {
            activity.startActivity(Intent(activity, ChannelEditorActivity::class.java))
        }
    }

    override fun apply(obj: Any): Any? {
        // The cast throws when the function returns null or anything other than a list.
        return (target as (Any?) -> Any?)(obj) as List<*>
    }

    override fun create(): Any? {
        return (target as LazyProvider).resolve()
    }

    override fun get(): Any {
        return ContextStore(target as Context)
    }

    override fun invoke(value: Any?) {
        (value as Playback.Listener).onChanged(target as PlaybackInfo)
    }
}
