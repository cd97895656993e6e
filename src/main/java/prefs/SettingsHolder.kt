package prefs

import android.content.SharedPreferences
import com.f2prateek.rx.preferences2.RxSharedPreferences

/** The app's settings, set up once by QuasiTVApplication: the plain preferences and their Rx view. */
object SettingsHolder {
    lateinit var preferences: SharedPreferences
    lateinit var instance: RxSharedPreferences
    var isArcDevice: Boolean = false

    val settings: SharedPreferences get() = preferences
    val rxSettings: RxSharedPreferences get() = instance
}
