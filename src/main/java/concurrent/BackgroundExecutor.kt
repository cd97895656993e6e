package concurrent

import app.executors.AppExecutors

/** Runs a block on the app's background executor. */
object BackgroundExecutor {
    fun execute(block: () -> Unit) = AppExecutors.io.execute(block)
}
