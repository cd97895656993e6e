/*
 * Runs a suspend block in the given scope and reports to the completer: the value goes through a
 * and other failures through b.
 */
package app.work

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import t.b_2

class LaunchFutureCoroutine(
    private val block: suspend CoroutineScope.() -> Any?,
    private val completer: b_2.a_2<Any?>
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            completer.a(block(scope))
        } catch (e: CancellationException) {
            completer.d = true
            val completer = completer
            val future = completer.b
            if (future != null && future.b.cancel(true)) {
                completer.a = null
                completer.b = null
                completer.c = null
            }
        } catch (t: Throwable) {
            completer.b(t)
        }
    }
}
