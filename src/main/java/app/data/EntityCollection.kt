package app.data

/** Something that holds a list of entities. */
interface EntityCollection {
    fun items(): List<*>
}
