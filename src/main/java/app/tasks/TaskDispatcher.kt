package app.tasks

import app.executors.AppExecutors

/** Hands tasks that touch the screens to the main thread, one after another. */
class TaskDispatcher {
    fun dispatch(task: Runnable) = AppExecutors.mainThread.execute(task)

    companion object {
        private val instance = TaskDispatcher()

        @JvmStatic
        fun getInstance() = instance
    }
}
