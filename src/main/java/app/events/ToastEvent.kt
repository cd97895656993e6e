package app.events

/**
 * Immutable event payload carrying a single text string, compared by value.
 */
data class ToastEvent(val text: String)
