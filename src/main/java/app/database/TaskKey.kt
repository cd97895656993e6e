package app.database

/** The id a task of WorkScheduler is kept under. */
class TaskKey(@JvmField val id: String)

object TaskKeys {
    @JvmStatic fun keyOf(spec: String) = TaskKey(spec)
}
