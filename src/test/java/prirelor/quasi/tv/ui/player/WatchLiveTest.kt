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
import app.media.ServerRepository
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

/** J3: the player starts on what is scheduled now, and channel up moves to the next channel and keeps it as last. */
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

    /** The player plays the episode's file from the server at the offset the schedule gives now. */
    private fun assertPlaysOnSchedule(presenter: PlayerPresenter) {
        val episode = presenter.currentEpisode!!
        val player = presenter.player!!
        for (i in 0 until 200) {
            if (player.currentMediaItem != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.toString().startsWith(ServerRepository.getServerUrl() + episode.url))
        val offset = System.currentTimeMillis() - episode.startDate.time
        assertTrue("position ${player.currentPosition} for offset $offset", Math.abs(player.currentPosition - offset) < 15000)
    }

    @Test
    fun mainActivityPlaysTheFirstChannelNowAndChannelUpTheNext() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val stubs = StartScreens.signInToPlexStub()
        try {
            val ids = scheduledLibrary(context)
            StartScreens.bindAdminService()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            var presenter: PlayerPresenter? = null
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idle()
                presenter = activity.viewModelStore.let { androidx.lifecycle.ViewModelProvider(activity)[PlayerPresenter.PlayerPresenterViewModel::class.java].presenter }
                if (presenter?.player?.currentMediaItem != null) break
                Thread.sleep(50)
            }
            awaitEpisode(presenter!!, ids[0])
            assertPlaysOnSchedule(presenter)

            activity.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP))
            awaitEpisode(presenter, ids[1])
            assertPlaysOnSchedule(presenter)
            assertEquals(ids[1], activity.nowPlaying?.channelId)
        } finally {
            stubs.forEach { it.stop() }
        }
    }
}
