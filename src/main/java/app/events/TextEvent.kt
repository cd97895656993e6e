package app.events

/** A picked text. */
data class TextEvent(val text: String)
