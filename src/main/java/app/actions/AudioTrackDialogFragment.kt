/*
 * Builds a single-choice dialog over track names passed in the arguments, titled and wired for
 * either audio or subtitle selection.
 */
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
        // Bundle.getInt already yields 0 for a missing key, so the elvis only matters when there
        // are no arguments at all.
        val selectedIndex = arguments?.getInt("selectedIndex") ?: 0

        // Without a track list the dialog still shows one entry, the None string, so the default
        // index 0 points at a real item.
        val audioTracks = arguments?.getStringArrayList("audioItems") ?: listOf(AppUtils.getStringResource(R.string.none))

        return AlertDialog.Builder(requireActivity()).let { builder ->
            // With "subtitles" the list is the subtitle tracks after "None" (OffsetSelectClickListener).
            val subtitles = arguments?.getBoolean("subtitles") == true
            builder.setTitle(AppUtils.getStringResource(if (subtitles) R.string.subtitles else R.string.audio))
            builder.setSingleChoiceItems(audioTracks.toTypedArray(), selectedIndex, if (subtitles) OffsetSelectClickListener() else IndexClickListener())

            builder.create()
        }
    }
}
