package app.actions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.channels.ProfileManager
import app.database2.profileFromBundle
import app.executors.AppExecutors
import app.settings2.AppSettings
import prirelor.quasi.tv.R

/**
 * Asks to delete the profile in its arguments; on yes it is deleted (the active profile hands over to the owner
 * first, as the web admin's delete does) and the profile editor closes.
 */
class DeleteProfileDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val profile = profileFromBundle(requireArguments())
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.delete_profile)
            .setMessage(profile?.name)
            .setPositiveButton(R.string.delete) { _, _ ->
                val activity = requireActivity()
                AppExecutors.io.submit {
                    if (profile != null) {
                        if (profile.id == AppSettings.getActiveProfileId() && AppSettings.ownerProfileId != -1L) {
                            ProfileManager.upgradeForAdminProfile(AppSettings.ownerProfileId)
                        }
                        ProfileManager.db.getProfileDao().delete(profile)
                    }
                    AppExecutors.mainThread.execute { activity.finish() }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
