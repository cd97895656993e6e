package work

import app.database.TaskKey

/**
 * The tasks under way by id, and who hears when one ends: what the finish branches of ChannelTask and
 * ChannelProfileTask report to (written from those callers; nothing in the build starts such a task yet).
 */
class WorkScheduler {
    @JvmField val lock = Any()
    @JvmField val listeners = mutableListOf<WorkListener>()
    private val tasks = mutableMapOf<String, WorkTask>()
    fun getTask(id: String) = tasks[id]
    fun removeTask(id: String) = tasks.remove(id)

    companion object {
        const val TAG = "WorkScheduler"
    }
}

interface WorkListener {
    fun onFinished(key: TaskKey, reschedule: Boolean)
}

/** A task under way for the work with this id ([spec]). */
class WorkTask(@JvmField val spec: String)
