package event

/** The player reached the end of what it was playing. */
data class PlaybackEndedEvent(val ended: Boolean)
