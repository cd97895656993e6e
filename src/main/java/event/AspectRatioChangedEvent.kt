package event

/** The player's aspect ratio changed; name is its label. */
data class AspectRatioChangedEvent(val name: String)
