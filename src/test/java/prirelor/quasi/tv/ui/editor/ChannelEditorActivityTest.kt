/*
 * Opens the channel editor as the user does, over one show and two channels, and reads the
 * fragment's rows by their header names. Row 0 is dropped from the names because channel rows
 * start after it. After the filter preference is written, the rows must narrow to the custom
 * channel without reopening the editor.
 */
package prirelor.quasi.tv.ui.editor

import android.content.Context
import android.os.Looper
import androidx.leanback.widget.ListRow
import androidx.test.core.app.ApplicationProvider
import androidx.core.content.edit
import app.media.PlexMediaSource
import app.media.PlexServerSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.SettingsHolder
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.ShowEntity
import prirelor.quasi.tv.data.database.entity.StudioEntity
import prirelor.quasi.tv.data.model.ChannelRules
import testsupport.offMain
import testsupport.resetDatabase

/** The editor opened as the user opens it shows the action row and one row per channel with its shows; the filter keeps custom or built-in ones. */
@RunWith(RobolectricTestRunner::class)
class ChannelEditorActivityTest {
    @After
    fun tearDown() {
        PlexServerSettings.current = null
        // Clearing the media source and the database keeps this test's channels and sign-in out of
        // others.
        resetDatabase(ApplicationProvider.getApplicationContext())
    }

    private fun rowNames(fragment: ChannelEditorFragment): List<String> {
        // This polls up to 100 times, 20 ms apart, until the adapter holds more than two rows, row
        // 0 plus both channels. It then returns the names whether or not that count was reached.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (fragment.adapter.size() > 2) return names(fragment); Thread.sleep(20) }
        return names(fragment)
    }

    private fun names(fragment: ChannelEditorFragment) =
        (0 until fragment.adapter.size()).mapNotNull { (fragment.adapter.get(it) as? ListRow)?.headerItem?.name }

    @Test
    fun rowsShowChannelsAndTheFilterHoldsThem() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        resetDatabase(context)
        val db = QuasiDatabase.getInstance(context)
        PlexServerSettings.current = PlexMediaSource("localhost", 32400, "token", false, listOf(), listOf()) // signed in: show cards load their art from it
        offMain {
            val studio = db.getStudioDao().insertAndGetId(StudioEntity("Studio"))
            db.getShowDao().insertShow(ShowEntity("s1", "News Hour", "k1", studio, 2020, ""))
            // "Mine" lists show s1, so its row must hold News Hour.
            db.getChannelDao().insert(ChannelEntity("Mine", ChannelRules(showIds = listOf("s1")).toJson2(), true))
            db.getChannelDao().insert(ChannelEntity("Built in", ChannelRules().toJson2(), false))
        }
        val activity = Robolectric.buildActivity(ChannelEditorActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ChannelEditorFragment>().single()
        val names = rowNames(fragment)
        assertEquals(listOf("Built in", "Mine"), names.drop(1))
        // The last adapter row is "Mine", the last name in the order asserted above.
        val mine = fragment.adapter.get(fragment.adapter.size() - 1) as ListRow
        // Index 0 of the channel row is skipped; the remaining cards must be exactly one Show,
        // News Hour.
        assertEquals("News Hour", (1 until mine.adapter.size()).map { (mine.adapter.get(it) as prirelor.quasi.tv.data.model.Show).name }.single())

        // Only the preference is written; the editor must react to the change by itself.
        SettingsHolder.settings.edit { putInt("channelEditor_filter", 1) }
        // This idles for a fixed 50 rounds, about a second, with no early exit, before the rows
        // are read.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(listOf("Mine"), names(fragment).drop(1))
    }
}
