package app.work

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import t.b_2

/**
 * Runs [block] as a coroutine and turns its
 * result into a future.
 */
fun <R> launchFuture(
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> R
): b_2.d_2<R> {
    // DEFAULT start schedules the coroutine immediately instead of waiting lazily.
    val start = CoroutineStart.DEFAULT
    return b_2.a(LaunchFutureResolver(context, start, block))
}
