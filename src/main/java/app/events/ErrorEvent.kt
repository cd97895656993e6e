package app.events

/**
 * Immutable event payload carrying one error message string, compared by value.
 */
data class ErrorEvent(val errorMessage: String)
