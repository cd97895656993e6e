/*
 * Warns that custom channels will be deleted; continuing runs ApplySelectionTask with this
 * fragment, cancelling runs NoChannelsTask.
 */
package app.actions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import prirelor.quasi.tv.R

class DeleteChannelsWarningDialogFragment : DialogFragment() {
    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        return AlertDialog.Builder(requireActivity()).let { builder ->
            if (arguments != null) {
                builder.setTitle(R.string.warning)
                builder.setMessage(R.string.custom_channels_will_be_deleted)
                builder.setPositiveButton(R.string.continue_str, ApplySelectionTask(this@DeleteChannelsWarningDialogFragment))
                builder.setNegativeButton(R.string.cancel, NoChannelsTask())
            }

            builder.create()
        }
    }
}
