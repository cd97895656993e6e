/*
 * Handles the confirm button of the add-show dialog: the click queues a ChannelShowLinkTask on the
 * background executor with the channel DAO, the channel, the show and a toast naming the show.
 */
package app.actions

import android.content.DialogInterface
import android.widget.Toast
import app.executors.AppExecutors
import g8.AppUtils
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.model.Show

class AddShowClickListener(
    private val fragment: ChannelScheduleDialogFragment,
    private val show: Show,
    private val channel: ChannelEntity
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // The toast is made on the click thread, which has a Looper, and is only passed into the
        // background task.
        val toast = Toast.makeText(fragment.requireContext(), AppUtils.getFormattedString(R.string.show_added, show.name), Toast.LENGTH_SHORT)
        AppExecutors.background.execute(ChannelShowLinkTask(
            QuasiDatabase.getInstance(fragment.requireContext()).getChannelDao(),
            channel, show,
            toast)
        )
    }
}
