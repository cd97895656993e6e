package testsupport

import android.content.Context
import android.content.SharedPreferences
import com.f2prateek.rx.preferences2.RxSharedPreferences
import app.channels.ChannelRepository
import app.channels.ProfileManager
import app.channels.ScheduleRepository
import g8.AppUtils
import prefs.SettingsHolder
import prirelor.quasi.tv.data.database.QuasiDatabase
import java.util.concurrent.Executors

/** What QuasiTVApplication.onCreate sets up, for tests that run without it; returns the app's preferences. */
fun setUpApp(context: Context): SharedPreferences {
    val prefs = context.getSharedPreferences("quasitv", Context.MODE_PRIVATE)
    SettingsHolder.preferences = prefs
    SettingsHolder.instance = RxSharedPreferences.create(prefs)
    AppUtils.resources = context.resources
    return prefs
}

/** The app keeps one database per process; each test starts from an empty one, which the app's repositories use. */
fun resetDatabase(context: Context) {
    val instance = QuasiDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (instance.get(null) as QuasiDatabase?)?.close()
    instance.set(null, null)
    context.deleteDatabase("quasi.db")
    ProfileManager.db = QuasiDatabase.getInstance(context)
    ProfileManager.channelRepository = ChannelRepository(ProfileManager.db.getChannelDao())
    ProfileManager.scheduleRepository = ScheduleRepository(ProfileManager.db.getScheduledEpisodeDao())
}

/** Room refuses the main thread, as the app's own callers do, so a test body runs on another one. */
fun <T> offMain(body: () -> T): T = Executors.newSingleThreadExecutor().let { try { it.submit(java.util.concurrent.Callable(body)).get() } finally { it.shutdown() } }
