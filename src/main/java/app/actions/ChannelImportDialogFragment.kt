package app.actions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.database2.channelFromBundle
import app.executors.AppExecutors
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity

/** Asks before importing the channels of another device: those cached under the "uuid" argument, or the one channel in the arguments. */
class ChannelImportDialogFragment : DialogFragment() {
    companion object {
        val channels = mutableMapOf<String, List<ChannelEntity>>()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val toImport = args.getString("uuid")?.let { channels[it] } ?: listOf(args.channelFromBundle())
        val dao = QuasiDatabase.getInstance(requireContext()).getChannelDao()
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.import_channels)
            .setMessage(toImport.joinToString("\n") { it.name })
            .setPositiveButton(R.string.import_str) { _, _ ->
                AppExecutors.background.execute { toImport.forEach { dao.insert(ChannelEntity(it.name, it.rules, it.custom, it.hidden)) } }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
