package prirelor.quasi.tv

import af.b_2
import android.app.Application
import android.content.Context
import app.channels.ChannelRepository
import app.channels.ProfileManager
import app.channels.ScheduleRepository
import prirelor.quasi.tv.data.database.QuasiDatabase
import l6.j_2
import settings.SettingsHolder

class QuasiTVApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        val prefs = applicationContext.getSharedPreferences("quasitv", Context.MODE_PRIVATE)
        SettingsHolder.preferences = prefs
        SettingsHolder.instance = j_2(prefs)
        // Must be set before ClientHeaders is first used, because its CLIENT_PROFILE_EXTRA reads
        // this flag once during initialization.
        SettingsHolder.isArcDevice = applicationContext.packageManager.hasSystemFeature("org.chromium.arc.device_management")

        QuasiDatabase.getInstance(applicationContext)

        b_2.a = applicationContext.resources

        android.text.format.DateFormat.getDateFormat(applicationContext)

        // The database is assigned first because both repositories take their DAOs from it.
        ProfileManager.db = QuasiDatabase.getInstance(applicationContext)
        ProfileManager.channelRepository = ChannelRepository(ProfileManager.db.getChannelDao())
        ProfileManager.scheduleRepository = ScheduleRepository(ProfileManager.db.getScheduledEpisodeDao())
    }
}
