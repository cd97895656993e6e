/*
 * Delegates a Boolean property to one key in SettingsHolder.settings. Reads give the stored value
 * or the default, and writes go through apply(), which saves asynchronously.
 */
package app.settings2

import kotlin.reflect.KProperty
import prefs.SettingsHolder

class BooleanPref(private val key: String, private val defaultValue: Boolean) {
    operator fun getValue(
        thisRef: Any?, property: KProperty<*>
    ) = SettingsHolder.settings.getBoolean(key, defaultValue)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) =
        SettingsHolder.settings.edit().run {
            putBoolean(key, value)
            apply()
        }
}
