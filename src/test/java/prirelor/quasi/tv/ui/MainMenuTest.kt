/*
 * Drives MainActivity's two menus: the main menu dialog opened by back, and the side menu opened
 * by the remote's menu key. Each test first consumes the activity the startup check starts,
 * SettingsActivity with no server, so later reads of the next started activity see only what a
 * menu item opened. Clicks go through the dialog's list or the side menu's buttons. Then the main
 * looper is idled, and the test checks the opened fragment, the started activity or whether the
 * activity is finishing.
 */
package prirelor.quasi.tv.ui

import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prirelor.quasi.tv.ui.editor.ChannelEditorActivity
import prirelor.quasi.tv.ui.guide.ChannelGuideFragment
import prirelor.quasi.tv.ui.menu.SideMenuFragment
import prirelor.quasi.tv.ui.profile.ProfileSelectActivity
import prirelor.quasi.tv.ui.settings.SettingsActivity

/** Back on the player opens the main menu, and each item opens what it names. */
@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    @Test
    fun eachMenuItemOpensWhatItNames() {
        StartScreens.bindAdminService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shadow = shadowOf(activity)
        // This polls up to 200 times, 50 ms apart, and returns the class of the next started
        // activity. nextStartedActivity removes that activity, so each call sees a new start; the
        // call fails when nothing starts.
        fun opened(): String {
            repeat(200) {
                shadowOf(Looper.getMainLooper()).idle()
                shadow.nextStartedActivity?.let { return it.component!!.className }
                Thread.sleep(50)
            }
            error("nothing opened")
        }
        // Each choice reopens the main menu with back, then clicks the item at that list position.
        fun choose(item: Int) {
            val dialog = StartScreens.mainMenu(activity)
            dialog.listView.performItemClick(null, item, item.toLong())
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(SettingsActivity::class.java.name, opened()) // the startup check: no server yet

        // Position 0 opens the guide as the "guide" fragment in place; positions 1, 3 and 4 start
        // the editor, settings and profiles, and position 5 finishes the activity. Position 2 is
        // not exercised.
        choose(0)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("guide") is ChannelGuideFragment)
        // Back with the guide showing closes the guide instead of opening the menu, as the null
        // check after it shows.
        @Suppress("DEPRECATION") activity.onBackPressed() // back closes the guide
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("guide"))
        choose(1)
        assertEquals(ChannelEditorActivity::class.java.name, opened())
        choose(3)
        assertEquals(SettingsActivity::class.java.name, opened())
        choose(4)
        assertEquals(ProfileSelectActivity::class.java.name, opened())
        choose(5)
        assertTrue(activity.isFinishing)
    }

    /** The remote's menu key opens the side menu over the player; its items open what they name. */
    @Test
    fun sideMenuListsItemsAndOpensThem() {
        StartScreens.bindAdminService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
        fun open(): List<Button> {
            // The menu key is sent straight to onKeyDown. The side menu's buttons are its direct
            // Button children, in order; other child views are skipped.
            activity.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
            idle()
            val menu = (fm.findFragmentByTag("sideMenu") as SideMenuFragment).requireView() as ViewGroup
            return (0 until menu.childCount).mapNotNull { menu.getChildAt(it) as? Button }
        }
        // This waits until the startup check has started its screen. The return from run only
        // leaves the wait, and it consumes that start.
        run { repeat(200) { idle(); if (shadowOf(activity).nextStartedActivity != null) return@run; Thread.sleep(50) } } // the startup check has run
        val items = open()
        assertEquals(listOf("Guide", "Channel editor", "Settings", "Profiles", "Exit"), items.map { it.text.toString() })
        items[0].performClick()
        idle()
        // Choosing an item removes the side menu and shows the guide.
        assertEquals(null, fm.findFragmentByTag("sideMenu"))
        assertTrue(fm.findFragmentByTag("guide") is ChannelGuideFragment)
        @Suppress("DEPRECATION") activity.onBackPressed()
        idle()
        // Index 4 is "Exit", as the order asserted above shows.
        open()[4].performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
