package event

/** Asks the player for the next aspect ratio. */
class AspectRatioEvent
