package app.actions

/** A map kept for the life of the process. */
object CacheHolder {
    @JvmField
    val cache = LinkedHashMap<Any?, Any?>()
}
