/*
 * Checks that the channel guide opened on MainActivity draws one row per channel, in name order.
 * Each row's items run back to back and show only that row's channel's episodes, and clicks reach
 * the fragment's select handlers. The first test schedules a real library through the test
 * helpers. The second feeds the fragment entries directly with updateChannels and checks how it
 * reshapes them, both within a row and across rows that end at different times. Both tests poll
 * the main looper through waitFor until the fragment's background work has produced the expected
 * rows.
 */
package prirelor.quasi.tv.ui.guide

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.channels.ProfileManager
import com.egeniq.androidtvprogramguide.a_2
import com.egeniq.androidtvprogramguide.item.CyneRenItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.model.ChannelRules
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.ui.MainActivity
import prirelor.quasi.tv.ui.StartScreens
import prirelor.quasi.tv.work.ChannelSchedulerWorker
import testsupport.offMain
import testsupport.resetDatabase
import testsupport.scheduleLibrary
import testsupport.setUpApp
import java.time.Duration
import android.text.SpannedString
import com.egeniq.androidtvprogramguide.d_2
import listing.ChannelHeader
import java.util.concurrent.TimeUnit

/** The guide, opened on MainActivity, shows each channel's programmes in time order; a click hands on the programme or channel. */
@RunWith(RobolectricTestRunner::class)
class GuideTest {

    /**
     * Drops and recreates the database after each test, so the next test starts without this one's
     * channels or schedule.
     */
    @After
    fun tearDown() = resetDatabase(ApplicationProvider.getApplicationContext())

    /**
     * Polls [done] for up to ten seconds; each pass advances the main looper's clock by 20 ms and
     * sleeps 20 ms of real time, so background work and posted UI updates both move on; a timeout
     * fails through the final assertTrue.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        assertTrue(done())
    }

    @Test
    fun showsEachChannelsProgrammesInTimeOrderAndHandsOnClicks() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        setUpApp(context)
        // Channel ids are keyed as strings because a guide row's channel id is a String, while the
        // entity's id is converted with toString.
        val names = mutableMapOf<String, String>()
        offMain {
            resetDatabase(context)
            ProfileManager.db = QuasiDatabase.getInstance(context)
            // "two" is inserted before "One", so the order asserted below cannot come from
            // insertion order alone.
            scheduleLibrary(context, listOf("two", "One")).forEach { names[it.id.toString()] = it.name }
        }
        StartScreens.bindAdminService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val chosen = mutableListOf<Any>()
        // Both handlers append to the same list, so the list records the clicks in the order they
        // happen.
        val guide = ChannelGuideFragment().apply { episodeSelectHandler = { chosen += it }; channelSelectHandler = { chosen += it } }
        // commitNow attaches the fragment synchronously, so waitFor below polls a fragment that is
        // already started.
        activity.supportFragmentManager.beginTransaction().add(R.id.mainContainer, guide).commitNow()
        // Both conditions are needed: the state class alone can be reached before the second row
        // exists.
        waitFor { guide.state is a_2.a_3.a_4 && guide.s()!!.rows().size == 2 }

        val rows = guide.s()!!.rows()
        // Case-insensitive name order, each row its own channel's programmes, back to back in time order.
        assertEquals(listOf("One", "two"), rows.map { names[it.channel!!.id] })
        for (row in rows) {
            // Every child of a row is cast to CyneRenItemView, so any other view type in a row
            // fails the test here.
            val items = (0 until row.childCount).map { (row.getChildAt(it) as CyneRenItemView).schedule }
            assertTrue(items.count { it.g != null } >= 2)
            // Each item's c equals the next item's b, so a row has no gaps and no overlaps.
            items.zipWithNext().forEach { (a, b) -> assertEquals(a.c, b.b) }
            // Episode.channelId is numeric and the row's id is a string, hence the toString.
            items.mapNotNull { it.g as Episode? }.forEach { assertEquals(row.channel!!.id, it.channelId.toString()) }
        }

        // Children whose g is null are skipped, so the click lands on an item that carries an
        // episode.
        val item = (0 until rows[0].childCount).map { rows[0].getChildAt(it) as CyneRenItemView }.first { it.schedule.g != null }
        item.performClick()
        (rows[1].parent as ViewGroup).findViewById<View>(R.id.cyneren_channel_container).performClick()
        // The expected list is episode first, then channel id, matching the order of the two
        // clicks above.
        assertEquals(listOf(item.schedule.g, rows[1].channel!!.id), chosen)
    }

    @Test
    fun aTooShortProgrammeIsStretchedAndTheNextStartsLaterAndTheTimeBeforeIsFilled() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        setUpApp(context)
        offMain { resetDatabase(context); ProfileManager.db = QuasiDatabase.getInstance(context) }
        StartScreens.bindAdminService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val guide = ChannelGuideFragment()
        activity.supportFragmentManager.beginTransaction().add(R.id.mainContainer, guide).commitNow()
        waitFor { guide.state is a_2.a_3.b_2 } // nothing scheduled yet
        // Starts the entries an hour ahead, so the current time never falls inside them.
        val now = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)
        val minute = TimeUnit.MINUTES.toMillis(1)
        fun entry(id: Long, start: Long, end: Long) =
            h6.b_2<Episode>(id, start, end, h6.b_2.a_2(start, end), true, "e$id", Episode("e$id", "s", "t", "", "", 1, id, 0, true, true, ""))
        // Entry 1 lasts one minute, from now to now + 1 min; entry 2 runs from now + 1 min to now
        // + 31 min.
        guide.updateChannels(listOf(ChannelHeader("1", SpannedString("A"))), mapOf("1" to listOf(entry(1, now, now + minute), entry(2, now + minute, now + 31 * minute))))
        waitFor { guide.s()!!.rows().size == 1 && guide.s()!!.rows()[0].childCount == 3 }

        val items = (0 until 3).map { (guide.s()!!.rows()[0].getChildAt(it) as CyneRenItemView).schedule }
        // Three items come back for two entries; the extra one, with id -1, comes first and ends
        // at now, filling the time before the schedule starts.
        assertEquals(listOf(-1L, 1L, 2L), items.map { it.a })
        assertEquals(listOf(now, now + d_2.h), items.drop(1).map { it.b })
        // Traced: entry 1 keeps its start (now) but ends at now + d_2.h instead of now + 1 min;
        // entry 2 starts at that same point and keeps its end of now + 31 min.
        assertEquals(listOf(now, now + d_2.h, now + 31 * minute), items.map { it.c })

        // Schedules that end at different times: the guide runs to the latest end, and the shorter one is filled.
        guide.updateChannels(listOf(ChannelHeader("1", SpannedString("A")), ChannelHeader("2", SpannedString("B"))),
            mapOf("1" to listOf(entry(1, now, now + 30 * minute)), "2" to listOf(entry(2, now, now + 30 * minute), entry(3, now + 40 * minute, now + 90 * minute))))
        // Waiting only for two rows is enough because the update replaces the whole channel list
        // at once.
        waitFor { guide.s()!!.rows().size == 2 }
        val rows = guide.s()!!.rows().map { row -> (0 until row.childCount).map { (row.getChildAt(it) as CyneRenItemView).schedule } }
        // Filtering out non-positive ids drops filler items such as the -1 above, so only the
        // three real entries are counted.
        assertEquals(listOf(1L, 2L, 3L), rows.flatten().map { it.a }.filter { it > 0 }.sorted())
        // Channel 1 ends at now + 30 min and channel 2 at now + 90 min; both rows' last items end
        // at now + 90 min, so channel 1's row is padded to the latest end.
        assertEquals(listOf(now + 90 * minute, now + 90 * minute), rows.map { it.last().c })
    }
}
