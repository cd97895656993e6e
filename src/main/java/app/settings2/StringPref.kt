/*
 * Delegates a String property to one settings key. The elvis operator maps the platform's nullable
 * getString result to the default, so readers never see null.
 */
package app.settings2

import kotlin.reflect.KProperty
import prefs.SettingsHolder

class StringPref(private val key: String, private val defaultValue: String) {
    operator fun getValue(
        thisRef: Any?, property: KProperty<*>
    ) = SettingsHolder.settings.getString(key, defaultValue) ?: defaultValue

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String) =
        SettingsHolder.settings.edit().run {
            putString(key, value)
            apply()
        }
}
