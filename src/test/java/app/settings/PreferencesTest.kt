package app.settings

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.test.core.app.ApplicationProvider
import app.controls.KeyAction
import app.settings2.AppSettings
import g8.CodecSupport
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.ui.StartScreens
import prirelor.quasi.tv.ui.player.PlayerPresenter
import prirelor.quasi.tv.ui.settings.SettingsActivity
import testsupport.resetDatabase
import testsupport.waitFor
import testsupport.setUpApp
import java.io.IOException

/** A preference changed on its screen (SettingsActivity -> Settings -> ...) is read by what uses it. */
@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val context get() = ApplicationProvider.getApplicationContext<Application>()
    private val screen by lazy { Robolectric.buildActivity(SettingsActivity::class.java).setup() }
    private val current get() = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(screen.get().supportFragmentManager)!!

    @Before
    fun setUp() { setUpApp(context); resetDatabase(context) }

    @After
    fun tearDown() {
        shadowOf(Looper.getMainLooper()).idle()
        screen.pause().stop().destroy()
        setUpApp(context).edit().clear().commit()
        resetDatabase(context)
    }

    private fun click(id: Long) = current.onGuidedActionClicked(current.findActionById(id)!!)

    /** The hub's Settings item, then the Settings row [item] (if any) and the screen it opens. */
    private fun open(item: Long?) {
        click(4L)
        waitFor { current is SettingsFragment }
        item?.let { click(it); waitFor { current !is SettingsFragment } }
    }

    /** An episode as the library sync records it, its one audio track in [codec]. */
    private fun episode(codec: String) = Episode("e", "Show", "t", "u", "", 1, 1, 1_800_000, true, true, codec)

    @Test
    fun playStatusDirectPlayAndDeviceNameReachThePlayerAndTheLanServer() {
        open(null)
        click(0L)
        assertFalse(PlayerPresenter(context, Bundle()).watchNextEnabled)

        // Dolby TrueHD is not among the formats enabled here, so the player plays it through the server until direct play is forced.
        val trueHd = episode("truehd")
        assertFalse(PlayerPresenter(context, Bundle()).isDirectPlayable(trueHd))
        click(1L)
        assertTrue(PlayerPresenter(context, Bundle()).isDirectPlayable(trueHd))
        assertFalse(current.findActionById(5L)!!.isEnabled)

        current.findActionById(3L)!!.apply { description = " Den " }.let { current.onGuidedActionEditedAndProceed(it) }
        // The name other devices list for this one when importing channels over the LAN: the web server's /server.
        val service = StartScreens.bindAdminService()
        try {
            val request = Request.Builder().url("http://localhost:${AppSettings.webAdminPort}/server").build()
            val body = (1..100).firstNotNullOfOrNull {
                try { OkHttpClient().newCall(request).execute().use { it.body!!.string() } } catch (e: IOException) { Thread.sleep(100); null }
            }!!
            assertTrue(body, "\"deviceName\":\"Den\"" in body)
        } finally {
            service.destroy()
        }
    }

    @Test
    fun anEnabledAudioFormatIsPlayedDirectlyAndCountsAsSupported() {
        open(5L)
        assertTrue(current is AudioFormatFragment)
        val ac3 = episode("ac3")
        assertFalse(CodecSupport.isAudioFormatSupported("ac3"))
        assertFalse(PlayerPresenter(context, Bundle()).isDirectPlayable(ac3))
        // The remote's select on the Dolby Digital row: leanback ticks the box, then tells the screen.
        val grid = current.guidedActionsStylist.actionsGridView
        grid.findViewHolderForAdapterPosition(current.findActionPositionById(0L))!!.itemView.performClick()
        assertTrue(CodecSupport.isAudioFormatSupported("ac3"))
        assertTrue(PlayerPresenter(context, Bundle()).isDirectPlayable(ac3))
    }

    @Test
    fun aRemappedRemoteKeyDoesItsNewActionInThePlayer() {
        open(7L)
        assertTrue(current is ControlsFragment)
        assertEquals(KeyAction.NONE, KeyAction.fromKeyCode(KeyEvent.KEYCODE_DPAD_UP))
        // Up -> Channel up: the player's key handling (PlayerFragment.handleKeyEvent) looks the key up here.
        current.onSubGuidedActionClicked(current.findActionById(1L)!!.subActions.first { it.title == KeyAction.NEXT_CHANNEL.label })
        assertEquals(KeyAction.NEXT_CHANNEL, KeyAction.fromKeyCode(KeyEvent.KEYCODE_DPAD_UP))
        assertEquals(KeyAction.NEXT_CHANNEL.label, current.findActionById(1L)!!.description)
    }
}
