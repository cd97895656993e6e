package app.events

/** The index of a picked list item (an audio track). */
data class ItemClickEvent(val index: Int)
