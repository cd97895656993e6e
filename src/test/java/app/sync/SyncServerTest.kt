package app.sync

import android.content.Context
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.background.SyncScheduler
import app.channels.ProfileManager
import app.background.SyncScheduler2
import app.media.QuasiTvSettings
import app.media.ServerRepository
import app.settings2.AppSettings
import app.sync2.SyncClient
import app.sync2.SyncSocketConnector
import androidx.work.WorkManager
import app.dialogs.SyncServerConfirmDialogFragment
import app.settings.LoginChoiceFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.billing.PlayBillingStandIn
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ServerEntity
import prirelor.quasi.tv.ui.MainActivity
import prirelor.quasi.tv.ui.StartScreens
import prirelor.quasi.tv.ui.error.ErrorActivity
import prirelor.quasi.tv.ui.settings.SettingsActivity
import stubs.Json
import stubs.Library
import stubs.PlexServerStub
import stubs.SyncServerStub
import testsupport.offMain
import testsupport.resetDatabase
import testsupport.setUpApp
import kotlin.concurrent.thread

/** Sign-in to the sync stand-in from Settings, then its mirror and SCHEDULE_CHANGED over /updates. */
@RunWith(RobolectricTestRunner::class)
class SyncServerTest {
    private lateinit var context: Context
    private val sync = SyncServerStub()
    private val plex = PlexServerStub(Library())

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        setUpApp(context)
        resetDatabase(context)
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        sync.start(0); plex.start(0)
    }

    @After
    fun tearDown() { sync.stop(); plex.stop(); PlayBillingStandIn.reset() }

    /** From Settings, once the test's own Ultimate purchase went through the store stand-in: Login -> sync server. */
    @Test
    fun signInRefusesAWrongPasswordAndTakesTheRightOne() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        fun current() = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager)!!
        fun click(id: Long) { current().let { it.onGuidedActionClicked(it.findActionById(id)!!) }; shadowOf(android.os.Looper.getMainLooper()).idle() }
        click(5L) // Upgrades -> Ultimate, paid in the stand-in store
        click(3L)
        PlayBillingStandIn.purchase("prirelor.quasitv.ultimate")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        activity.supportFragmentManager.popBackStackImmediate()
        click(1L) // Log in -> the sync server
        click(3L)
        waitFor { current() is SyncSetupFragment }
        val fragment = current() as SyncSetupFragment
        fun signIn(stub: SyncServerStub, password: String) {
            // As typed: the rows show the text, which the screen reads back from them.
            listOf(1L to stub.host, 2L to stub.port.toString(), 3L to "admin", 4L to password).forEach { (id, text) ->
                fragment.findActionById(id)!!.description = text; fragment.notifyActionChanged(fragment.findActionPositionById(id)) }
            shadowOf(android.os.Looper.getMainLooper()).idle()
            fragment.onGuidedActionClicked(fragment.findActionById(0L)!!)
        }
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        signIn(sync, "wrong")
        waitFor { app.peekNextStartedActivity() != null }
        assertEquals(ErrorActivity::class.java.name, app.nextStartedActivity.component?.className)

        // A stand-in in front of a Jellyfin server: the right password leads on to that server's sign-in.
        val jellyfin = SyncServerStub(data = Json.load("sync.json") + ("serverType" to "jellyfin")).also { it.start(0) }
        try {
            signIn(jellyfin, "letmein")
            waitFor { activity.supportFragmentManager.findFragmentById(android.R.id.content) is JellyfinSyncFragment }
            assertEquals("QuasiTVSync", AppSettings.serverName)
            assertNull(app.nextStartedActivity)
        } finally { jellyfin.stop() }
    }

    /** What setupServer stores after the sign-in: the Plex server behind the sync server, and the sync connection. */
    private fun signIn(): String {
        ServerRepository.saveServer(ServerEntity("plex", "", false, plex.host, plex.port, "", 0, plex.token), "plex")
        val token = sync.handle(stubs.Req("POST", "login", emptyMap(), emptyMap(),
            """{"username":"admin","password":"${sha256("letmein")}"}""")).json.let { (it as Map<*, *>)["token"] as String }
        QuasiTvSettings.saveConnection(sync.host, sync.port, token, "plex", false)
        ServerRepository.serverType = "quasiTVSync"
        return token
    }

    @Test
    fun withoutUltimateTheSyncLoginOnlyOffersTheUpgrade() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        GuidedStepSupportFragment.add(activity.supportFragmentManager, LoginChoiceFragment())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val login = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager)!!
        login.onGuidedActionClicked(login.findActionById(3L)!!)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(login.childFragmentManager.findFragmentByTag("SyncServerConfirmDialogFragment") is SyncServerConfirmDialogFragment)
    }

    @Test
    fun theStartCheckMirrorsTheSyncServerOpensNoScreenAndAPurchaseIsVerifiedThere() {
        signIn()
        StartScreens.bindAdminService()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // No channels yet: a sync server's come from its mirror, so no editor opens; the check schedules the mirror,
        // whose last step links the channels to the profiles (the owner is made active before that step ends).
        waitFor { QuasiDatabase.getInstance(context).getProfileChannelRelationDao().getAll().size == 3 }
        // With the mirror's channels, the next start keeps the screen and keeps the home-screen channels updated.
        main.pause().resume()
        waitFor { WorkManager.getInstance(context).getWorkInfosForUniqueWork("quasitv_channel_update_work").get().isNotEmpty() }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(main.get()).nextStartedActivity)
        // An Ultimate bought while the app runs (the test's own purchase in the store stand-in) is verified there.
        PlayBillingStandIn.purchase("prirelor.quasitv.ultimate")
        waitFor { sync.proofs.any { "prirelor.quasitv.ultimate" in it["originalJson"] as String } }
        main.pause().stop().destroy() // its player leaves EventBus before later classes
    }

    @Test
    fun mirrorsTheServerAndFollowsAScheduleChange() {
        val token = signIn()
        val db = QuasiDatabase.getInstance(context)
        ProfileManager.db = db // as QuasiTVApplication sets it; the owner profile found in the mirror is made active through it

        offMain { SyncScheduler2.enqueueChain(context, SyncScheduler().buildWorkRequests(context, false)) }
        offMain {
            assertEquals(listOf("Drama One", "Food Time"), db.getChannelDao().getChannelList().map { it.name }.sorted())
            assertEquals(listOf("Kids", "Owner"), db.getProfileDao().getAll().map { it.name }.sorted())
            assertEquals(3, db.getProfileChannelRelationDao().getAll().size)
            assertTrue(db.getScheduledEpisodeDao().getForChannel(2).isNotEmpty())
        }

        val client = SyncClient(context).apply { address = sync.host; port = sync.port; authToken = token; running = true }
        val socket = thread { runBlocking { SyncSocketConnector(client).run() } }
        try {
            waitFor { sync.connections == 1 }
            sync.setChannelEpisodes(2, listOf("1101"))
            // The new schedule's ids carry the stand-in's second revision.
            waitFor { db.getScheduledEpisodeDao().getForChannel(2).any { it.id / 1_000_000 == 202L } }
        } finally {
            client.running = false
            sync.send("SERVER_CHANGED")
            socket.join(5000)
        }
    }

    // The checks read the database, which Room refuses on the main thread.
    private fun waitFor(check: () -> Boolean) = testsupport.waitFor(20_000) { offMain(check) }

    private fun sha256(s: String) = java.security.MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
