package prirelor.quasi.tv.ui.player

import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.channels.ProfileManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.view.KeyEvent
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.settings2.AppSettings
import prirelor.quasi.tv.R
import stubs.PlexServerStub
import testsupport.waitFor
import org.robolectric.Robolectric
import prirelor.quasi.tv.ui.MainActivity
import prirelor.quasi.tv.ui.StartScreens
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.model.ChannelRules
import prirelor.quasi.tv.work.ChannelSchedulerWorker
import testsupport.offMain
import testsupport.resetDatabase
import testsupport.scheduleLibrary
import testsupport.setUpApp

/** The player starts on what is scheduled now, and channel up moves to the next channel and keeps it as last. */
@RunWith(RobolectricTestRunner::class)
class WatchLiveTest {

    private fun awaitEpisode(presenter: PlayerPresenter, channelId: Long) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (presenter.currentEpisode?.channelId == channelId) return
            Thread.sleep(50)
        }
        assertEquals(channelId, presenter.currentEpisode?.channelId)
    }

    @After
    fun tearDown() = resetDatabase(ApplicationProvider.getApplicationContext())

    @Test
    fun playsWhatIsOnNowAndChannelUpSwitchesToTheNextChannel() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val prefs = setUpApp(context)
        val ids = mutableListOf<Long>()
        offMain {
            resetDatabase(context)
            ProfileManager.db = QuasiDatabase.getInstance(context)
            ids += scheduleLibrary(context, listOf("One", "Two")).map { it.id }
        }
        val presenter = PlayerPresenter(context, Bundle())

        presenter.startPlayback()
        awaitEpisode(presenter, ids[0])
        presenter.loadLastChannel(false)
        awaitEpisode(presenter, ids[1])

        assertEquals(ids[1], prefs.getLong("player_lastChannelId", -1L))
    }

    /** When what plays ends (media3's STATE_ENDED), the player goes on to the channel's next programme from its start. */
    @Test
    fun theEndOfAProgrammePlaysTheChannelsNextOneFromItsStart() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val prefs = setUpApp(context)
        val ids = offMain { resetDatabase(context); scheduleLibrary(context, listOf("One")).map { it.id } }
        prefs.edit().remove("player_lastChannelId").commit()
        val presenter = PlayerPresenter(context, Bundle())
        presenter.player = ExoPlayer.Builder(context).build()
        presenter.startPlayback()
        awaitEpisode(presenter, ids[0])
        val ended = presenter.currentEpisode!!

        presenter.onPlaybackStateChanged(Player.STATE_ENDED)
        for (i in 0 until 100) if (presenter.currentEpisode === ended) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

        assertEquals(ids[0], presenter.currentEpisode!!.channelId)
        assertEquals(ended.endDate, presenter.currentEpisode!!.startDate)
        assertEquals(0L, presenter.player!!.currentPosition)
        presenter.player!!.release()
    }

    /** The schedule's library, signed in to the Plex stand-in; returns the channels' ids in order. */
    private fun scheduledLibrary(context: Context): List<Long> = offMain {
        resetDatabase(context)
        val ids = scheduleLibrary(context, listOf("One", "Two")) { "/library/parts/a$it/file.mp4" }.map { it.id }
        // The start's sync against the stand-in is left queued: it would replace this library with the stand-in's.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor { }.build())
        ids
    }

    /** The player plays the episode's file from the stand-in server (its address and token) at the offset the schedule gives now. */
    private fun assertPlaysOnSchedule(presenter: PlayerPresenter, plex: PlexServerStub) {
        val episode = presenter.currentEpisode!!
        val player = presenter.player!!
        for (i in 0 until 200) {
            if (player.currentMediaItem != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val uri = player.currentMediaItem!!.localConfiguration!!.uri
        assertEquals("http://127.0.0.1:${plex.port}${episode.url}", uri.toString().substringBefore('?'))
        assertEquals(plex.token, uri.getQueryParameter("X-Plex-Token"))
        val offset = System.currentTimeMillis() - episode.startDate.time
        assertTrue("position ${player.currentPosition} for offset $offset", Math.abs(player.currentPosition - offset) < 15000)
    }

    /** MainActivity started on the Plex stand-in with the scheduled library: [body] gets it, its presenter once it plays, the channels' ids and the stand-in. */
    private fun playingOnMainActivity(body: (MainActivity, PlayerPresenter, List<Long>, PlexServerStub) -> Unit) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val stubs = StartScreens.signInToPlexStub()
        try {
            val ids = scheduledLibrary(context)
            StartScreens.bindAdminService()
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            val activity = screen.get()
            var presenter: PlayerPresenter? = null
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idle()
                presenter = activity.viewModelStore.let { androidx.lifecycle.ViewModelProvider(activity)[PlayerPresenter.PlayerPresenterViewModel::class.java].presenter }
                if (presenter?.player?.currentMediaItem != null) break
                Thread.sleep(50)
            }
            awaitEpisode(presenter!!, ids[0])
            body(activity, presenter, ids, stubs[0] as PlexServerStub)
            // Closed, so that its player presenter and controls leave EventBus before the next test.
            screen.pause().stop().destroy()
        } finally {
            stubs.forEach { it.stop() }
        }
    }

    @Test
    fun mainActivityPlaysTheFirstChannelNowAndChannelUpTheNext() = playingOnMainActivity { activity, presenter, ids, plex ->
        assertPlaysOnSchedule(presenter, plex)

        activity.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP))
        awaitEpisode(presenter, ids[1])
        assertPlaysOnSchedule(presenter, plex)
        assertEquals(ids[1], activity.nowPlaying?.channelId)
    }

    /** The control (a button of the player's controls) whose description is [text], as the controls show it. */
    private fun View.control(text: String): View? = if (contentDescription == text) this
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).control(text) } }

    /**
     * The controls' Subtitles lists None and the playing episode's text tracks (media3 reports an English one); None turns text off,
     * choosing the track turns it on. Aspect ratio cycles Fit -> Fill -> Zoom -> Fit: the player view's resize mode follows, the control shows the name.
     */
    @Test
    fun subtitlesAndAspectRatioControls() {
        AppSettings.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        playingOnMainActivity { activity, presenter, _, _ ->
            val decor = activity.window.decorView
            val english = Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT).setLanguage("en").setLabel("English").build()
            presenter.onTracksChanged(Tracks(listOf(Tracks.Group(TrackGroup(english), false, intArrayOf(C.FORMAT_HANDLED), booleanArrayOf(false)))))
            waitFor { decor.control("Subtitles") != null }
            fun choose(item: String) {
                decor.control("Subtitles")!!.performClick()
                shadowOf(Looper.getMainLooper()).idle()
                val list = ((activity.supportFragmentManager.findFragmentByTag("SubtitleTracks") as DialogFragment).dialog as AlertDialog).listView
                assertEquals(listOf("None", "English"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
                list.performItemClick(null, listOf("None", "English").indexOf(item), 0)
                shadowOf(Looper.getMainLooper()).idle()
            }
            choose("None")
            assertEquals(true, C.TRACK_TYPE_TEXT in presenter.player!!.trackSelectionParameters.disabledTrackTypes)
            choose("English")
            presenter.player!!.trackSelectionParameters.let { assertEquals(false to listOf("en"), (C.TRACK_TYPE_TEXT in it.disabledTrackTypes) to it.preferredTextLanguages) }

            val playerView = activity.findViewById<PlayerView>(R.id.playerView)
            val modes = listOf("Fill" to AspectRatioFrameLayout.RESIZE_MODE_FILL, "Zoom" to AspectRatioFrameLayout.RESIZE_MODE_ZOOM, "Fit" to AspectRatioFrameLayout.RESIZE_MODE_FIT)
            var control = decor.control("Aspect ratio")!!
            for ((name, mode) in modes) {
                control.performClick()
                waitFor { decor.control(name) != null }
                control = decor.control(name)!!
                assertEquals(mode, playerView.resizeMode)
            }
        }
    }
}
