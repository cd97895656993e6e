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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.model.ChannelRules
import prirelor.quasi.tv.work.ChannelSchedulerWorker
import testsupport.offMain
import testsupport.resetDatabase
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
            WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
            val db = QuasiDatabase.getInstance(context).openHelper.writableDatabase
            db.execSQL("INSERT INTO studio (name) VALUES ('Studio')")
            db.execSQL("INSERT INTO show VALUES ('a', 'Show a', 'k', 1, 2000, '')")
            for (ep in 1..3) db.execSQL("INSERT INTO episode VALUES (?, 'a', 't', 'u', '', 1, ?, 1800000, 'a', NULL, 1, 1, '')", arrayOf("a$ep", ep))
            for (name in listOf("One", "Two")) db.execSQL("INSERT INTO channel (name, rules, custom, hidden) VALUES (?, ?, 1, 0)", arrayOf(name, ChannelRules(showIds = listOf("a"), order = listOf("a")).toJson2()))
            WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(ChannelSchedulerWorker::class.java))
            ids += QuasiDatabase.getInstance(context).getChannelDao().getChannelList().map { it.id }
        }
        val presenter = PlayerPresenter(context, Bundle())

        presenter.startPlayback()
        awaitEpisode(presenter, ids[0])
        presenter.loadLastChannel(false)
        awaitEpisode(presenter, ids[1])

        assertEquals(ids[1], prefs.getLong("player_lastChannelId", -1L))
    }
}
