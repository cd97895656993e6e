/*
 * Delegates an Int property to one settings key. A read falls back to the default when the key is
 * absent, and a write is saved with apply().
 */
package app.settings2

import kotlin.reflect.KProperty
import prefs.SettingsHolder

class IntPref(private val key: String, private val defaultValue: Int) {
    operator fun getValue(
        thisRef: Any?, property: KProperty<*>
    ) = SettingsHolder.settings.getInt(key, defaultValue)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) =
        SettingsHolder.settings.edit().run {
            putInt(key, value)
            apply()
        }
}
