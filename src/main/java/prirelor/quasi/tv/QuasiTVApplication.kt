/*
 * On process start, fills the static holders that other code reads. Shared preferences and the ARC
 * device flag go into SettingsHolder, resources go into AppUtils, and the database with its
 * channel and schedule repositories goes into ProfileManager. SettingsHolder is filled first, so
 * code such as ClientHeaders, which reads isArcDevice when it is first loaded, must not be touched
 * before onCreate sets that flag.
 */
package prirelor.quasi.tv

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import app.channels.ChannelRepository
import app.channels.ProfileManager
import app.channels.ScheduleRepository
import prirelor.quasi.tv.data.database.QuasiDatabase
import com.f2prateek.rx.preferences2.RxSharedPreferences
import g8.AppUtils
import prefs.SettingsHolder
class QuasiTVApplication : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()

        val prefs = applicationContext.getSharedPreferences("quasitv", Context.MODE_PRIVATE)
        SettingsHolder.preferences = prefs
        SettingsHolder.instance = RxSharedPreferences.create(prefs)
        SettingsHolder.isArcDevice = applicationContext.packageManager.hasSystemFeature("org.chromium.arc.device_management")

        // The returned value is discarded here; the same call is made again below for
        // ProfileManager.
        QuasiDatabase.getInstance(applicationContext)

        AppUtils.resources = applicationContext.resources

        android.text.format.DateFormat.getDateFormat(applicationContext)

        ProfileManager.db = QuasiDatabase.getInstance(applicationContext)
        // Both repositories take DAOs from ProfileManager.db, so db must be assigned before them.
        ProfileManager.channelRepository = ChannelRepository(ProfileManager.db.getChannelDao())
        ProfileManager.scheduleRepository = ScheduleRepository(ProfileManager.db.getScheduledEpisodeDao())
    }
}
