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
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.model.ChannelRules
import prirelor.quasi.tv.work.ChannelSchedulerWorker
import androidx.fragment.app.FragmentActivity
import billing.BillingManager
import org.robolectric.Robolectric
import stubs.billing.PlayBillingStandIn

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

/** Idles the main looper until [done] holds, while the app's background executors work; fails after [timeoutMs]. */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    assertTrue(done())
}

/** The test's own purchase in the Play Billing stand-in, as a store screen ends: the app's BillingManager acknowledges and grants it. */
fun buy(productId: String) {
    BillingManager(Robolectric.buildActivity(FragmentActivity::class.java).create().get())
    PlayBillingStandIn.purchase(productId)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Room refuses the main thread, as the app's own callers do, so a test body runs on another one. */
fun <T> offMain(body: () -> T): T = Executors.newSingleThreadExecutor().let { try { it.submit(java.util.concurrent.Callable(body)).get() } finally { it.shutdown() } }

/**
 * A synced library as the player, the guide and the home screen read it: one show of three half-hour episodes on the
 * custom channels [names], scheduled by ChannelSchedulerWorker (the test WorkManager runs it on the calling thread, so
 * call this off the main one). Returns the channels.
 */
fun scheduleLibrary(context: Context, names: List<String>, url: (Int) -> String = { "u" }): List<ChannelEntity> {
    WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    val db = QuasiDatabase.getInstance(context)
    val sql = db.openHelper.writableDatabase
    sql.execSQL("INSERT INTO studio (name) VALUES ('Studio')")
    sql.execSQL("INSERT INTO show VALUES ('a', 'Show a', 'k', 1, 2000, '')")
    for (ep in 1..3) sql.execSQL("INSERT INTO episode VALUES (?, 'a', 't', ?, '', 1, ?, 1800000, 'a', NULL, 1, 1, '')", arrayOf("a$ep", url(ep), ep))
    for (name in names) sql.execSQL("INSERT INTO channel (name, rules, custom, hidden) VALUES (?, ?, 1, 0)", arrayOf(name, ChannelRules(showIds = listOf("a"), order = listOf("a")).toJson2()))
    WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(ChannelSchedulerWorker::class.java))
    return db.getChannelDao().getChannelList()
}
