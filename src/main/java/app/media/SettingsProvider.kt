package app.media

import prefs.SettingsHolder

/**
 * Reads the publish status flag from the reactive settings on every access, with a default of
 * true.
 */
val publishStatus get() = SettingsHolder.rxSettings.getBoolean("settings_publishStatus", true)
