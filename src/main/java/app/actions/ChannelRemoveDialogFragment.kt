package app.actions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.channels.ChannelUpdateTask
import app.database2.channelFromBundle
import app.executors.AppExecutors
import app.settings2.AppSettings
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.QuasiDatabase

/** Asks before removing the channel in its arguments (putChannel) from the active profile, or from the device without one. */
class ChannelRemoveDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val channel = requireArguments().channelFromBundle()
        val database = QuasiDatabase.getInstance(requireContext())
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.remove_channels)
            .setMessage(getString(R.string.remove_channel_question, channel.name))
            .setPositiveButton(R.string.remove) { _, _ -> AppExecutors.background.execute(ChannelUpdateTask(database, channel.id, AppSettings.activeProfileId)) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
