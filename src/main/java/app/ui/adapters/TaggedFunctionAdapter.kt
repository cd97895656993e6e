package app.ui.adapters

import androidx.media3.exoplayer.analytics.AnalyticsListener as EventListener
import app.database.Dispatcher
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function as Mapper
import androidx.media3.common.util.ListenerSet

class TaggedFunctionAdapter(
    val kind: Int,
    val target: Any,
) : Mapper<Any, Any?>,
    Consumer<Any>,
    ListenerSet.Event<Any> {

    /**
     * eventInfo and value are ignored. Only target is kept, with kind 3.
     */
    constructor(eventInfo: EventListener.EventTime, target: Any, value: Long) : this(3, target)

    /**
     * accept ignores kind and always treats target as a Dispatcher.
     */
    override fun accept(value: Any) {
        (target as Dispatcher).invoke(value)
    }

    override fun apply(input: Any): Any? {
        return when (kind) {
            // Only kind 2 calls its target as a plain function. Every other kind, 0 and 3 included, calls Dispatcher.
            0 -> (target as Dispatcher).invoke(input)
            2 -> (target as (Any) -> Any).invoke(input)
            else -> (target as Dispatcher).invoke(input)
        }
    }

    override fun invoke(listener: Any) {
        // Only checks the listener; this event calls nothing on it.
        listener as EventListener
    }
}
