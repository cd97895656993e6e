package event

/** Asks the player to go back to what is on now. */
class GoLiveEvent
