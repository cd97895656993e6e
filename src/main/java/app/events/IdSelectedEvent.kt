package app.events

/** A choice picked by its id (a login choice, a mode). */
data class IdSelectedEvent(val id: Long)
