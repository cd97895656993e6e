package app.events

/**
 * Event payload whose autohide flag defaults to true when it is omitted.
 */
data class ShowControlsEvent(
    val autohide: Boolean = true
)
