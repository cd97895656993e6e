/*
 * Reads the profile from the intent extras only to log its name, then hosts EditProfileFragment as
 * the root guided step in the content view. The fragment receives the same extras as its
 * arguments.
 */
package prirelor.quasi.tv.ui.profile.editor

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import app.database2.profileFromBundle
import app.profile.EditProfileFragment
import logging.Logger

class ProfileEditorActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras, profile is null and the log shows "null".
        val profile = this.intent.extras?.profileFromBundle()
        Logger.debug("Editing profile: ${profile?.name}")

        val fragment = EditProfileFragment()
        fragment.arguments = intent.extras
        GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content)
    }
}
