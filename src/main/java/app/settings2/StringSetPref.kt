/*
 * Delegates a Set<String> property to one settings key. A null from getStringSet becomes the
 * default, and a write replaces the whole stored set through apply().
 */
package app.settings2

import kotlin.reflect.KProperty
import prefs.SettingsHolder

class StringSetPref(private val key: String, private val defaultValue: Set<String>) {
    operator fun getValue(
        thisRef: Any?, property: KProperty<*>
    ) = SettingsHolder.settings.getStringSet(key, defaultValue) ?: defaultValue

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Set<String>) =
        SettingsHolder.settings.edit().run {
            putStringSet(key, value)
            apply()
        }
}
