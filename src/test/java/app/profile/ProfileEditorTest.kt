package app.profile

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.test.core.app.ApplicationProvider
import app.actions.DeleteProfileDialogFragment
import app.database2.putProfile
import app.settings2.AppSettings
import guidedstep.O
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.ui.profile.editor.ProfileEditorActivity
import testsupport.offMain
import testsupport.resetDatabase
import testsupport.setUpApp

/** J18 from the profile editor (what the profile list opens): create with name + PIN, edit, delete; the owner stays. */
@RunWith(RobolectricTestRunner::class)
class ProfileEditorTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        setUpApp(context)
        resetDatabase(context)
    }

    private fun profiles(): List<ProfileEntity> {
        var all = emptyList<ProfileEntity>()
        offMain { all = QuasiDatabase.getInstance(context).getProfileDao().getAll() }
        return all
    }

    /** Opens the editor (for [profile], or a new one), runs [edit] on its step and waits for the save task. */
    private fun editor(profile: ProfileEntity? = null, edit: (GuidedStepSupportFragment) -> Unit): ProfileEditorActivity {
        val intent = Intent(context, ProfileEditorActivity::class.java)
        if (profile != null) intent.putExtras(Bundle().apply { putProfile(profile) })
        val activity = Robolectric.buildActivity(ProfileEditorActivity::class.java, intent).setup().get()
        val step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager)
        edit(step)
        repeat(50) { if (!activity.isFinishing) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        return activity
    }

    private fun GuidedStepSupportFragment.click(id: Long) = onGuidedActionClicked(findActionById(id))

    @Test
    fun profileIsCreatedEditedAndDeletedButTheOwnerStays() {
        // The first profile, with a name and a PIN, becomes the admin owner.
        assertTrue(editor { it.O(0L)!!.d = "Parent"; it.O(4L)!!.d = "1234"; it.click(5L) }.isFinishing)
        val owner = profiles().single()
        assertEquals("Parent", owner.name)
        assertEquals("1234".hashCode().toString(), owner.pin)
        assertEquals(owner.id, AppSettings.ownerProfileId)

        // A second one is no admin; its name is then edited.
        editor { it.O(0L)!!.d = "Kid"; it.click(5L) }
        val kid = profiles().single { it.name == "Kid" }
        assertTrue(!kid.getProfilePermissions().isAdmin)
        editor(kid) { it.O(0L)!!.d = "Kid2"; it.click(5L) }
        assertEquals(listOf("Parent", "Kid2"), profiles().map { it.name })

        // The owner's editor offers no delete; the other profile's does, behind a confirmation.
        editor(owner) { assertNull(it.findActionById(21L)) }
        val activity = editor(profiles().single { it.name == "Kid2" }) { it.click(21L) }
        shadowOf(Looper.getMainLooper()).idle()
        val step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager)
        val dialog = step.childFragmentManager.findFragmentByTag("DeleteProfileDialogFragment") as DeleteProfileDialogFragment
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        repeat(50) { if (profiles().size > 1) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(listOf("Parent"), profiles().map { it.name })
    }
}
