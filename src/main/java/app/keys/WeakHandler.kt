package app.keys

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * A WeakReference based [Handler] implementation.
 */
abstract class WeakHandler<T>(
    looper: Looper,
    owner: KeyRepeater
) : Handler(looper) {
    @Suppress("UNCHECKED_CAST")
    val owner: WeakReference<T> = WeakReference(owner as T)

    final override fun handleMessage(msg: Message) {
        val target = owner.get()
        if (target != null) {
            (target as KeyRepeater).apply {
                if (msg.what == KeyRepeater.MSG_REPEAT) {
                    val currentFocus = view.findFocus()
                    if (currentFocus != null) {
                        // Send a focus search from the current focus, when repeating the direction should be the same each time.
                        val nextFocus = currentFocus.focusSearch(direction)
                        // If we were able to move then request the focus
                        if (nextFocus != null && nextFocus !== currentFocus) {
                            nextFocus.requestFocus(direction)
                        }
                    }
                }
            }
        }
    }
}
