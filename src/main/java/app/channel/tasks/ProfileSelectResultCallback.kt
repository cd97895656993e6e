/*
 * Handles the result of an activity launched from the profile select screen. It finishes the
 * hosting activity only when the result is OK and reports a change.
 */
package app.channel.tasks

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import prirelor.quasi.tv.ui.profile.ProfileSelectFragment

class ProfileSelectResultCallback(private val fragment: ProfileSelectFragment) :
    ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        val presenter = fragment.presenter ?: return
        val data = result.data ?: return

        // A missing "changed" extra reads as false, so nothing is finished.
        val changed = data.getBooleanExtra("changed", false)
        if (changed) {
            val view = presenter.view ?: return
            val activity = view.requireActivity()
            activity?.finish()
        }
    }

}
