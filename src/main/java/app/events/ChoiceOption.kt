package app.events

/** The main menu items; value is the item's index in R.array.main_menu_items. */
enum class ChoiceOption(@JvmField val value: Int) {
    GUIDE(0),
    CHANNEL_EDITOR(1),
    HELP(2),
    SETTINGS(3),
    PROFILES(4),
    EXIT(5),
}
