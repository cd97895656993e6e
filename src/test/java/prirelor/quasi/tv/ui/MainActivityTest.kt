/*
 * Checks where the startup check routes MainActivity: to settings with no server, to the channel
 * editor with skipPremade when a reachable server has no channels, and to the error screen when
 * the server is down. It also checks that a stored active profile that no longer exists is
 * cleared.
 */
package prirelor.quasi.tv.ui

import app.settings2.AppSettings
import g8.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prirelor.quasi.tv.R
import prirelor.quasi.tv.ui.error.ErrorActivity
import prirelor.quasi.tv.ui.settings.SettingsActivity

/** The startup check's routes, from the launcher with the real QuasiTVApplication. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun withNoServerSettingsOpens() {
        // With nothing saved, the first screen is SettingsActivity.
        assertEquals(SettingsActivity::class.java.name, StartScreens.openMain().component!!.className)
    }

    @Test
    fun withAServerAndNoChannelsTheEditorOpensWithoutPremadeChannels() {
        // Two servers are started, Plex first and plex.tv second; both are stopped in finally.
        val stubs = StartScreens.signInToPlexStub()
        try {
            val next = StartScreens.openMain()
            assertEquals("prirelor.quasi.tv.ui.editor.ChannelEditorActivity", next.component!!.className)
            assertTrue(next.getBooleanExtra("skipPremade", false))
        } finally {
            stubs.forEach { it.stop() }
        }
    }

    @Test
    fun aServerThatCannotBeReachedShowsTheErrorScreen() {
        val stubs = StartScreens.signInToPlexStub()
        // Only the Plex server stub is stopped, so the check fails to reach it while plex.tv is
        // still up.
        stubs[0].stop()
        val next = StartScreens.openMain()
        stubs[1].stop()
        assertEquals(ErrorActivity::class.java.name, next.component!!.className)
        assertEquals(AppUtils.getStringResource(R.string.error_failed_to_find_server), next.getStringExtra(AppUtils.EXTRA_MESSAGE))
    }

    /** The start's profile check: a stored active profile that was deleted leaves no-profile mode (no active profile, no owner). */
    @Test
    fun aStoredActiveProfileThatIsGoneStartsInNoProfileMode() {
        // commit writes synchronously, so the id 42 is already stored when the startup's profile
        // check reads it.
        prefs.SettingsHolder.settings.edit().putLong("profile_activeId", 42L).commit()
        AppSettings.ownerProfileId = 42L
        StartScreens.openMain()
        assertEquals(listOf(null, -1L), listOf(AppSettings.getActiveProfileId(), AppSettings.ownerProfileId))
    }
}
