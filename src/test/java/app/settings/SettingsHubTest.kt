package app.settings

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.media.PlexServerSettings
import app.media.ServerRepository
import app.plex.auth.PlexPinFragment
import app.settings2.AppSettings
import app.sync2.ServiceHolder
import app.tv.EmbyCredentialsFragment
import app.tv.EmbyLoginFragment
import app.tv.EmbyPinFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import java.io.IOException
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import g8.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.SettingsHolder
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ServerEntity
import prirelor.quasi.tv.service.AdminService
import prirelor.quasi.tv.service.AdminServiceConnection
import prirelor.quasi.tv.ui.StartScreens
import prirelor.quasi.tv.ui.settings.SettingsActivity
import stubs.Library
import stubs.PlexServerStub
import stubs.EmbyServerStub
import stubs.EmbyConnectStub
import stubs.PlexTvStub
import testsupport.offMain
import testsupport.waitFor
import testsupport.resetDatabase
import testsupport.setUpApp

/** From SettingsActivity, as the user reaches them: its main menu, Login -> Plex, Settings. */
@RunWith(RobolectricTestRunner::class)
class SettingsHubTest {
    private var screen = lazy { Robolectric.buildActivity(SettingsActivity::class.java).setup() }
    private val activity get() = screen.value.get()
    private val current get() = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager)!!
    /** Rx's computation clock, on which the PIN screens poll every 10 s; the test moves it on. */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        ApplicationProvider.getApplicationContext<android.app.Application>().let { setUpApp(it); resetDatabase(it)
            WorkManagerTestInitHelper.initializeTestWorkManager(it, Configuration.Builder().setExecutor(SynchronousExecutor()).build()) }
    }

    /** Closes the screen, as the user leaving it does (its fragments leave EventBus, the PIN poll stops); the premade channels go. */
    @After
    fun tearDown() {
        // EventBus's main-thread poster stalls for later test classes if a delivery it posted is left in the looper.
        shadowOf(Looper.getMainLooper()).idle()
        screen.value.pause().stop().destroy()
        RxJavaPlugins.setComputationSchedulerHandler(null)
        resetDatabase(ApplicationProvider.getApplicationContext())
    }

    private fun click(id: Long) = current.onGuidedActionClicked(current.findActionById(id)!!)

    @Test
    fun mainMenuOpensLoginChoiceAndSettings() {
        assertTrue(current is MainMenuFragment)
        click(1L)
        waitFor { current is LoginChoiceFragment }
        activity.supportFragmentManager.popBackStackImmediate()
        click(4L)
        waitFor { current is SettingsFragment }
    }

    /** Polls the PIN (10 s ticks) until the user's two servers are offered, and chooses the first. */
    private fun pollAndChooseServer() {
        waitFor { offMain { clock.advanceTimeBy(10, TimeUnit.SECONDS) }; current is ServerChooserFragment }
        assertEquals(3, current.actions.size)
        click(0L)
    }

    /**
     * On ChannelCreationGuidedStep, premade channels of studios (and, with [movies], of movie genres) with at least [min] items (the
     * stand-in's studios have 1 and 2 shows), then Done: ProgressFragment's DatabaseResetTask starts the first sync, after which the
     * premade channels are made.
     */
    private fun finishWithPremadeChannels(premade: Boolean = true, min: String = "2", movies: Boolean = false) {
        waitFor { current is ChannelCreationGuidedStep }
        current.onSubGuidedActionClicked(current.findActionById(1L)!!.subActions.first { it.title == min })
        current.findActionById(3L)!!.isChecked = movies
        click(3L)
        click(0L)
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        fun states(tag: String) = offMain { WorkManager.getInstance(context).getWorkInfosByTag(tag).get().map { it.state } }
        // The chain's last step (the schedule) tells ProgressFragment it is finished, which closes the screen.
        waitFor { states("quasitv_sync") == listOf(WorkInfo.State.SUCCEEDED) && states("quasitv_createInitialChannels") == listOf(WorkInfo.State.SUCCEEDED) && activity.isFinishing }
        if (premade) offMain { assertTrue(QuasiDatabase.getInstance(context).getChannelDao().getChannelList().any { !it.custom }) }
    }

    /** SettingsActivity opened again once the last step closed it (the finished work of that step pruned). */
    private fun reopen() {
        screen.value.pause().stop().destroy()
        offMain { WorkManager.getInstance(ApplicationProvider.getApplicationContext()).pruneWork().result.get() }
        screen = lazy { Robolectric.buildActivity(SettingsActivity::class.java).setup() }
    }

    /** Setup: the server's libraries (TV, then Movies) with their ticks as offered are returned; [tv] and [movies] are ticked, and the step finishes. */
    private fun setup(tv: Boolean, movies: Boolean): List<Pair<String, Boolean>> {
        click(3L)
        waitFor { current is LibraryChooserFragment }
        val offered = listOf(0L, 1L).map { current.findActionById(it)!!.run { title.toString() to isChecked } }
        listOf(0L to tv, 1L to movies).forEach { (id, ticked) -> current.findActionById(id)!!.isChecked = ticked; click(id) }
        click(-2L)
        return offered
    }

    private fun shows() = offMain { QuasiDatabase.getInstance(ApplicationProvider.getApplicationContext()).getShowDao().getAllShows().map { it.name }.sorted() }

    /**
     * After an Emby or Jellyfin sign-in (no library chosen yet), SettingsActivity opened again: Setup offers the server's TV library
     * and Movies; with the TV library ticked the sync brings its shows, and their premade channels are made.
     */
    private fun chooseTheTvLibraryInSetup() {
        reopen()
        assertEquals(listOf("TV Shows" to false, "Movies" to false), setup(tv = true, movies = false))
        finishWithPremadeChannels()
        assertEquals(listOf("Harbour Lights", "Kitchen Rules", "Orbit"), shows())
    }

    @Test
    fun plexPinSignInChoosesTheServerAndMakesPremadeChannels() {
        val plexTv = PlexTvStub().also { it.start(0) }
        val plex = PlexServerStub(Library()).also { it.start(0) }
        try {
            SettingsHolder.settings.edit().putString("plextv_url", plexTv.baseUrl).commit()
            click(1L)
            waitFor { current is LoginChoiceFragment }
            click(0L)
            waitFor { current is PlexPinFragment }
            assertEquals(plexTv.lastCode, current.arguments!!.getString("pin"))
            plexTv.linkPin(plexTv.lastCode)
            plexTv.addServer(plex)
            plexTv.addServer(plex, "Second")
            pollAndChooseServer()
            finishWithPremadeChannels()
            assertEquals(listOf("Stub Media", "plex"), listOf(AppSettings.serverName, ServerRepository.getServerType2()))
        } finally {
            plexTv.stop()
            plex.stop()
        }
    }

    @Test
    fun embyConnectPinSignInChoosesTheServerAndMakesPremadeChannels() {
        val emby = EmbyServerStub().also { it.start(0) }
        val connect = EmbyConnectStub().also { it.start(0) }
        try {
            SettingsHolder.settings.edit().putString("emby_connect_url", connect.baseUrl).commit()
            repeat(2) { connect.addServer(emby) }
            click(1L)
            waitFor { current is LoginChoiceFragment }
            click(1L)
            waitFor { current is EmbyLoginFragment }
            click(1L)
            waitFor { current is EmbyPinFragment }
            connect.confirmPin(current.arguments!!.getString("pin")!!)
            pollAndChooseServer()
            finishWithPremadeChannels(premade = false)
            assertEquals(listOf("Stub Media", "embyConnect"), listOf(AppSettings.serverName, ServerRepository.getServerType2()))
            chooseTheTvLibraryInSetup()
        } finally {
            emby.stop()
            connect.stop()
        }
    }

    /** Runs [body] with the Plex stand-in saved as the server, its TV (1) and movie (2) libraries chosen. */
    private fun withPlexServer(body: () -> Unit) {
        SettingsHolder.settings.edit().putStringSet("server_sectionKeys", setOf("1")).putStringSet("server_movieSectionKeys", setOf("2")).commit()
        val plex = PlexServerStub(Library()).also { it.start(0) }
        try {
            ServerRepository.saveServer(ServerEntity("plex", "", false, plex.host, plex.port, "", 0, plex.token), "plex")
            body()
        } finally {
            plex.stop()
        }
    }

    @Test
    fun forceSyncFillsTheLibraryFromTheServer() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        withPlexServer {
            click(4L)
            waitFor { current is SettingsFragment }
            click(6L)
            // The library sync that Force sync enqueues runs through, and the server's shows are in the database.
            // Asked off the main thread: the test WorkManager runs queued work on the thread that asks.
            waitFor { offMain { WorkManager.getInstance(context).getWorkInfosByTag("quasitv_sync").get().map { it.state } } == listOf(WorkInfo.State.SUCCEEDED) }
            offMain { assertEquals(listOf("Harbour Lights", "Kitchen Rules", "Orbit"), QuasiDatabase.getInstance(context).getShowDao().getAllShows().map { it.name }.sorted()) }
        }
    }

    /**
     * Setup lists the server's libraries with the chosen ones ticked; with Movies unticked, the first sync brings shows and no
     * movies. Chosen again with TV unticked and Movies ticked, the library is emptied first: no shows, the movies and their premade channels.
     */
    @Test
    fun setupSyncsOnlyTheChosenLibraries() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        withPlexServer {
            assertEquals(listOf("TV Shows" to true, "Movies" to true), setup(tv = true, movies = false))
            assertEquals(listOf(setOf("1"), emptySet()), listOf(PlexServerSettings.tvSectionKeys, PlexServerSettings.movieSectionKeys))
            finishWithPremadeChannels()
            offMain { QuasiDatabase.getInstance(context).run { assertEquals(listOf(3, 0), listOf(getShowDao().getAllShows().size, getMovieDao().getAll().size)) } }

            reopen()
            assertEquals(listOf("TV Shows" to true, "Movies" to false), setup(tv = false, movies = true))
            finishWithPremadeChannels(min = "No limit", movies = true)
            assertEquals(emptyList<String>(), shows())
            offMain { QuasiDatabase.getInstance(context).run {
                assertEquals(3, getMovieDao().getAll().size)
                assertTrue(getChannelDao().getChannelList().any { !it.custom && it.channelRules.movieIds.isNotEmpty() })
            } }
        }
    }

    @Test
    fun guideOnStartIsStoredWhenToggled() {
        click(4L)
        waitFor { current is SettingsFragment }
        val before = AppSettings.guideOnStart
        click(4L)
        assertEquals(!before, AppSettings.guideOnStart)
        assertEquals(!before, current.findActionById(4L)!!.isChecked)
    }

    /**
     * Settings -> Web admin stores the toggle and the port, and restarts the admin server that MainActivity binds
     * (ServiceHolder) on the new port: its admin pages answer there while it is on, and not once it is off.
     */
    @Test
    fun webAdminRestartsOnTheNewPortAndServesAdminPagesOnlyWhileOn() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        fun get(port: Int, path: String) = try { (URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection).responseCode } catch (e: IOException) { 0 }
        StartScreens.bindAdminService()
        ServiceHolder.instance = AdminServiceConnection().also { app.bindService(Intent(app, AdminService::class.java), it, Context.BIND_AUTO_CREATE) }
        val port = ServerSocket(0).use { it.localPort }
        try {
            AppSettings.webAdminPort.let { old -> waitFor { get(old, "/channels") == 200 } }
            click(4L)
            waitFor { current is SettingsFragment }
            click(2L)
            waitFor { current is AdminSettingsFragment }
            click(0L)
            current.findActionById(1L)!!.let { it.description = "$port"; current.onGuidedActionEdited(it) }
            assertEquals(listOf(true, port), listOf(AppSettings.webAdminEnabled, AppSettings.webAdminPort))
            waitFor { get(port, "/admin/") == 200 }
            click(0L)
            waitFor { get(port, "/admin/") == 404 }
        } finally {
            ServiceHolder.instance?.let { it.adminService?.onDestroy(); app.unbindService(it) }
            ServiceHolder.instance = null
        }
    }

    /** Emby (Login -> Emby -> user and password) and Jellyfin (Login -> Jellyfin) sign in on the Emby stand-in, then choose its TV library in Setup. */
    private fun passwordSignIn(choice: Long, type: String) {
        val emby = EmbyServerStub().also { it.start(0) }
        try {
            click(1L)
            waitFor { current is LoginChoiceFragment }
            click(choice)
            if (choice == 1L) { waitFor { current !is LoginChoiceFragment }; click(0L) }
            waitFor { current is EmbyCredentialsFragment }
            fun signIn(password: String) {
                listOf(1L to emby.host, 2L to emby.port.toString(), 3L to "alice", 4L to password)
                    .forEach { (id, text) -> current.findActionById(id)!!.description = text }
                click(0L)
            }
            signIn("wrong")
            val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            waitFor { app.peekNextStartedActivity() != null }
            assertTrue(app.nextStartedActivity.getStringExtra(AppUtils.EXTRA_MESSAGE)!!.contains("Error"))
            signIn("wonderland")
            waitFor { current is ChannelCreationGuidedStep }
            assertEquals(listOf("Stub Media", type), listOf(AppSettings.serverName, ServerRepository.getServerType2()))
            finishWithPremadeChannels(premade = false)
            chooseTheTvLibraryInSetup()
        } finally {
            emby.stop()
        }
    }

    @Test
    fun embyPasswordSignInRefusesAWrongPasswordAndChoosesTheServer() = passwordSignIn(1L, "emby")

    @Test
    fun jellyfinPasswordSignInRefusesAWrongPasswordAndChoosesTheServer() = passwordSignIn(2L, "jellyfin")
}
