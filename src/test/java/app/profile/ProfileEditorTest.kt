package app.profile

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.leanback.app.GuidedStepSupportFragment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import app.actions.PinDialogFragment
import app.channels.ChannelCreateTask
import app.channels.ProfileManager
import app.actions.DeleteProfileDialogFragment
import app.database2.putProfile
import app.settings2.AppSettings
import guidedstep.O
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.model.ProfilePermissions
import prirelor.quasi.tv.ui.MainActivity
import prirelor.quasi.tv.ui.StartScreens
import prirelor.quasi.tv.ui.profile.ProfileCard
import prirelor.quasi.tv.ui.profile.ProfileSelectActivity
import prirelor.quasi.tv.ui.profile.ProfileSelectFragment
import prirelor.quasi.tv.ui.profile.editor.ProfileEditorActivity
import stubs.billing.PlayBillingStandIn
import testsupport.buy
import testsupport.offMain
import testsupport.resetDatabase
import testsupport.setUpApp

/** From the profile editor (what the profile list opens): create with name + PIN, edit, delete; the owner stays. */
@RunWith(RobolectricTestRunner::class)
class ProfileEditorTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        setUpApp(context)
        resetDatabase(context)
    }

    @After
    fun tearDown() = PlayBillingStandIn.reset()

    private fun profiles(): List<ProfileEntity> {
        var all = emptyList<ProfileEntity>()
        // The DAO read runs inside offMain and the list is handed out through the local var.
        offMain { all = QuasiDatabase.getInstance(context).getProfileDao().getAll() }
        return all
    }

    /** Opens the editor (for [profile], or a new one), runs [edit] on its step and waits for the save task. */
    private fun editor(profile: ProfileEntity? = null, edit: (GuidedStepSupportFragment) -> Unit): ProfileEditorActivity {
        val intent = Intent(context, ProfileEditorActivity::class.java)
        if (profile != null) intent.putExtras(Bundle().apply { putProfile(profile) })
        // setup() takes the activity through create, start and resume, so its current guided step
        // exists when it is looked up next.
        val activity = Robolectric.buildActivity(ProfileEditorActivity::class.java, intent).setup().get()
        val step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager)
        edit(step)
        // The loop idles the looper up to 50 times, 20 ms apart (about one second), until the
        // activity is finishing. The activity is returned either way, and callers that assert
        // isFinishing fail if the save never finished it.
        repeat(50) { if (!activity.isFinishing) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        return activity
    }

    /**
     * This calls the step's click handler directly with the action found by id, without going
     * through a view.
     */
    private fun GuidedStepSupportFragment.click(id: Long) = onGuidedActionClicked(findActionById(id))

    @Test
    fun profileIsCreatedEditedAndDeletedButTheOwnerStays() {
        // The first profile, with a name and a PIN, becomes the admin owner.
        assertTrue(editor { it.O(0L)!!.d = "Parent"; it.O(4L)!!.d = "1234"; it.click(5L) }.isFinishing)
        val owner = profiles().single()
        assertEquals("Parent", owner.name)
        // The PIN is stored as the decimal string of String.hashCode, not as the digits
        // themselves; for "1234" that is "1509442".
        assertEquals("1234".hashCode().toString(), owner.pin)
        // The first saved profile becomes the owner.
        assertEquals(owner.id, AppSettings.ownerProfileId)

        // A second one is no admin; its name is then edited.
        editor { it.O(0L)!!.d = "Kid"; it.click(5L) }
        val kid = profiles().single { it.name == "Kid" }
        assertTrue(!kid.getProfilePermissions().isAdmin)
        editor(kid) { it.O(0L)!!.d = "Kid2"; it.click(5L) }
        // Profiles come back in insertion order, and the edit changed the Kid's name in place
        // rather than adding a row.
        assertEquals(listOf("Parent", "Kid2"), profiles().map { it.name })

        // The owner's editor offers no delete; the other profile's does, behind a confirmation.
        editor(owner) { assertNull(it.findActionById(21L)) }
        val activity = editor(profiles().single { it.name == "Kid2" }) { it.click(21L) }
        // Idling lets the confirmation dialog fragment attach as a child of the step.
        shadowOf(Looper.getMainLooper()).idle()
        val step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager)
        val dialog = step.childFragmentManager.findFragmentByTag("DeleteProfileDialogFragment") as DeleteProfileDialogFragment
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The delete finishes asynchronously, so the loop waits up to about one second for the row
        // count to fall to one.
        repeat(50) { if (profiles().size > 1) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(listOf("Parent"), profiles().map { it.name })
    }

    /**
     * This always idles 20 rounds, 20 ms apart (about 400 ms), whatever the state.
     */
    private fun idle() = repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The walk is depth-first and collects every ProfileCard in the view tree, in child order.
     */
    private fun cards(view: View): List<ProfileCard> = when (view) {
        is ProfileCard -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The active profile's channels. */
    private fun channels(): List<String> {
        var names = emptyList<String>()
        // The !! fails the test if no profile is active.
        offMain { names = ProfileManager.db.getChannelDao().getChannelsForProfile(AppSettings.getActiveProfileId()!!)!!.map { it.name } }
        return names
    }

    @Test
    fun aProfileWithAPinIsSelectedOnlyWithItsPinAndHasItsOwnChannels() {
        buy("prirelor.quasitv.premium") // profiles are a Premium feature
        var owner = 0L
        var kid = 0L
        offMain {
            val dao = QuasiDatabase.getInstance(context).getProfileDao()
            // The owner has admin rights and no PIN, while the Kid's PIN is stored in the same
            // hashed form the editor writes.
            owner = dao.insertAndReturnId(ProfileEntity("Parent", "{\"isAdmin\":true}", "", null))
            kid = dao.insertAndReturnId(ProfileEntity("Kid", "{}", "", "1234".hashCode().toString()))
            AppSettings.ownerProfileId = owner
            // The upgrade makes the owner active, so channels() first lists only News.
            ProfileManager.upgradeForAdminProfile(owner)
            ChannelCreateTask("News", ProfileManager.db, owner).run()
            ChannelCreateTask("Cartoons", ProfileManager.db, kid).run()
        }
        assertEquals(listOf("News"), channels())

        val activity = Robolectric.buildActivity(ProfileSelectActivity::class.java).setup().get()
        idle()
        // single() asserts that exactly one grid fragment is shown.
        val grid = activity.supportFragmentManager.fragments.filterIsInstance<ProfileSelectFragment>().single()
        // The Kid's card opens the PIN prompt as a child dialog of the grid; the helper types the
        // PIN into it and confirms.
        fun pick(pin: String) {
            cards(grid.requireView()).single { it.titleText == "Kid" }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = grid.childFragmentManager.findFragmentByTag("PinPromptDialogFragment") as PinDialogFragment
            val alert = dialog.dialog as AlertDialog
            alert.findViewById<EditText>(R.id.editText)!!.setText(pin)
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // After a wrong PIN the owner stays active and the selection screen stays open.
        pick("0000")
        assertEquals(owner, AppSettings.getActiveProfileId())
        assertTrue(!activity.isFinishing)
        // The right PIN finishes the screen, switches the active profile to the Kid, and switches
        // the channel list with it.
        pick("1234")
        assertTrue(activity.isFinishing)
        assertEquals(kid, AppSettings.getActiveProfileId())
        assertEquals(listOf("Cartoons"), channels())
    }

    @Test
    fun editedPermissionsAndMenuItemsAreStoredAndTheMainMenuHoldsToThem() {
        var kid = 0L
        offMain {
            val dao = QuasiDatabase.getInstance(context).getProfileDao()
            AppSettings.ownerProfileId = dao.insertAndReturnId(ProfileEntity("Parent", "{\"isAdmin\":true}", "", null))
            // The Kid starts with the rights to edit and create channels, and the editor then
            // removes them.
            kid = dao.insertAndReturnId(ProfileEntity("Kid", "{\"editChannels\":true,\"createChannels\":true}", "", null))
        }
        // Creating and editing channels, and the settings and editor menu items, are taken away.
        editor(profiles().single { it.name == "Kid" }) { step ->
            step.findActionById(3L).isChecked = false
            // The tick is set before the click, so the click handler sees the new state.
            step.click(3L)
            step.O(8L)!!.o!!.let { it[1].isChecked = false; it[3].isChecked = false }
            step.click(5L)
        }
        // Every permission and menu flag given in the expected value ends up false in the stored
        // permissions.
        assertEquals(ProfilePermissions(false, false, false, menuSettings = false, menuChannelEditor = false),
                profiles().single { it.name == "Kid" }.getProfilePermissions())

        // The Kid's main menu holds to its menu items; a profile that shows them but lacks the rights is
        // sent from the editor and settings to profile selection.
        StartScreens.bindAdminService()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var request: Intent? = null
        fun opened(): String? {
            // Up to 200 rounds, 50 ms apart (about 10 s): each round idles, takes the next started
            // activity, keeps its intent in request and returns its class name. It returns null if
            // nothing is started.
            repeat(200) { shadowOf(Looper.getMainLooper()).idle(); shadowOf(main).nextStartedActivity?.let { request = it; return it.component!!.className }; Thread.sleep(50) }
            return null
        }
        // The startup check's activity is consumed here, so that later calls see only what the
        // menu starts.
        opened() // the startup check: no server yet
        fun menu(profile: Long): AlertDialog {
            // commit writes the active id synchronously, before mainMenu reads it.
            prefs.SettingsHolder.settings.edit().putLong("profile_activeId", profile).commit()
            return StartScreens.mainMenu(main)
        }
        val kidMenu = menu(kid).listView.adapter
        // The Kid's menu lacks the settings and channel editor items.
        assertEquals(listOf("Guide", "Help", "Profiles", "Exit"), (0 until kidMenu.count).map { kidMenu.getItem(it).toString() })
        val guest = offMain { QuasiDatabase.getInstance(context).getProfileDao().insertAndReturnId(ProfileEntity("Guest", "{}", "", null)) }
        // dismissNow removes the Kid's menu at once, before the Guest's menu is opened.
        main.supportFragmentManager.findFragmentByTag("MainMenu")!!.let { (it as DialogFragment).dismissNow() }
        for (item in listOf(3, 1)) { // settings, then the channel editor
            menu(guest).listView.performItemClick(null, item, item.toLong())
            assertEquals(ProfileSelectActivity::class.java.name, opened())
        }

        // There the owner is picked (profiles are a Premium feature): the pick goes back to MainActivity, and the editor opens for the owner.
        buy("prirelor.quasitv.premium")
        val select = Robolectric.buildActivity(ProfileSelectActivity::class.java, request).setup().get()
        idle()
        val grid = select.supportFragmentManager.fragments.filterIsInstance<ProfileSelectFragment>().single()
        cards(grid.requireView()).single { it.titleText == "Parent" }.performClick()
        idle()
        assertTrue(select.isFinishing)
        // The select screen's result code goes back to MainActivity as the answer to request, and
        // MainActivity then opens the channel editor.
        shadowOf(main).receiveResult(request, shadowOf(select).resultCode, null)
        assertEquals("prirelor.quasi.tv.ui.editor.ChannelEditorActivity", opened())
        assertEquals(AppSettings.ownerProfileId, AppSettings.getActiveProfileId())
    }
}
