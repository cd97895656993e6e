package layout

/** A layout that lays its children out again on update(). */
fun interface ChildViewLayout {
    fun update()
}
