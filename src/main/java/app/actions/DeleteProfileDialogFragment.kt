package app.actions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.database2.profileFromBundle
import prirelor.quasi.tv.R

/** Asks to delete the profile in its arguments; yes runs ProfileActionClickListener (delete, then close the editor). */
class DeleteProfileDialogFragment : ResultFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val profile = profileFromBundle(requireArguments())!!
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.delete_profile)
            .setMessage(profile.name)
            .setPositiveButton(R.string.delete, ProfileActionClickListener(profile, this))
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
