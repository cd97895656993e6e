package app.events

/**
 * Immutable event payload carrying the selected ChoiceOption, compared by value.
 */
data class MainMenuClickEvent(val selection: ChoiceOption)
