/*
 * Delegates a Long property to one settings key. A read falls back to the default when the key is
 * absent, and a write is saved asynchronously through apply().
 */
package app.settings2

import kotlin.reflect.KProperty
import prefs.SettingsHolder

class LongPref(private val key: String, private val defaultValue: Long) {
    operator fun getValue(
        thisRef: Any?, property: KProperty<*>
    ) = SettingsHolder.settings.getLong(key, defaultValue)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Long) =
        SettingsHolder.settings.edit().run {
            putLong(key, value)
            apply()
        }
}
