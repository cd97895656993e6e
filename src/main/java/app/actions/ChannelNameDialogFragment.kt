/*
 * Asks for a channel name in a text box and either renames an existing channel or takes a new
 * name. The mode comes from the arguments: a "channelName" key means rename, with the channel
 * rebuilt by channelFromBundle. The buttons and the keyboard action go through listener classes,
 * and saveChannelName hands the resulting work to the background executor.
 */
package app.actions

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.channels.ChannelUpdateTask
import app.database2.EditorActionAdapter
import app.database2.channelFromBundle
import app.executors.AppExecutors
import app.tasks.ShowMessageTask
import g8.AppUtils
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity

class ChannelNameDialogFragment : DialogFragment() {
    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        val dialogView = layoutInflater.inflate(R.layout.view_edit_text, null)
        val textBox = dialogView.findViewById<EditText>(R.id.editText)
        val isRename = arguments?.containsKey("channelName") ?: false
        val channelEntity = if (isRename) arguments?.channelFromBundle() else null

        return AlertDialog.Builder(requireActivity()).let { builder ->
            if (arguments != null) {
                builder.setTitle(AppUtils.getStringResource(R.string.channel_name))
                builder.setView(dialogView)

                // Rename mode also needs the channel rebuilt from the bundle; without it the
                // dialog falls back to create mode.
                if (isRename && channelEntity != null) {
                    textBox.setText(channelEntity.name)
                    builder.setPositiveButton(R.string.rename, ChannelRenameClickListener(this, channelEntity, textBox))
                } else {
                    builder.setPositiveButton(R.string.create, NewChannelNameClickListener(this, textBox))
                }

                builder.setNegativeButton(R.string.cancel, NoOpClickListener())
            }

            val alertDialog = builder.create()
            // Set after create() because the action is given the finished dialog; in create mode
            // channelEntity is null here.
            textBox.setOnEditorActionListener(EditorActionAdapter(ChannelRenameConfirmAction(this, channelEntity, textBox, alertDialog)))
            alertDialog
        }
    }

    fun saveChannelName(channelEntity: ChannelEntity?, channelName: String) {
        // An empty name is ignored, so neither task runs.
        if (channelName.isNotEmpty()) {
            if (channelEntity != null) {
                val id = channelEntity.id
                val database = QuasiDatabase.getInstance(requireContext()).getChannelDao()
                // Only the channel id and the new name go to ChannelUpdateTask, and the update
                // runs off the main thread.
                AppExecutors.background.execute(ChannelUpdateTask(database, channelName, id))
            } else {
                // A null channel means create mode, so the name goes to ShowMessageTask instead of
                // an update.
                AppExecutors.background.execute(ShowMessageTask(channelName, 2))
            }
        }
    }
}
