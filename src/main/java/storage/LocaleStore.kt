package storage

import android.content.Context
import prefs.SettingsHolder

/** The app's own locale choice, as language tags ("" when none was made). */
object LocaleStore {
    fun getStoredLocaleTag(context: Context): String = SettingsHolder.settings.getString("app_locales", "") ?: ""
}
