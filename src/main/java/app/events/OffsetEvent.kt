package app.events

/** A picked list index less the leading "none" item, so -1 picks none (a subtitle track). */
data class OffsetEvent(val index: Int)
