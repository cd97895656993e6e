package app.actions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import g8.AppUtils
import prirelor.quasi.tv.R

class AudioTrackDialogFragment : DialogFragment() {
    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        val selectedIndex = arguments?.getInt("selectedIndex") ?: 0

        val audioTracks = arguments?.getStringArrayList("audioItems") ?: listOf(AppUtils.getStringResource(R.string.none))

        return AlertDialog.Builder(requireActivity()).let { builder ->
            builder.setTitle(AppUtils.getStringResource(R.string.audio))
            builder.setSingleChoiceItems(audioTracks.toTypedArray(), selectedIndex, IndexClickListener())

            builder.create()
        }
    }
}
