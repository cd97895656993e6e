/*
 * Handles the confirm button of the add-movie dialog by queuing a ChannelMovieLinkTask on the
 * background executor, giving it the channel DAO, the channel, the movie and a ready-made toast
 * naming the movie.
 */
package app.actions

import android.content.DialogInterface
import android.widget.Toast
import app.executors.AppExecutors
import g8.AppUtils
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.model.Movie

class AddMovieClickListener(
    private val fragment: ChannelScheduleDialogFragment,
    private val movie: Movie,
    private val channel: ChannelEntity
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Toast.makeText needs a thread with a Looper, so the toast is built here on the dialog's
        // click thread rather than inside the task.
        val toast = Toast.makeText(fragment.requireContext(), AppUtils.getFormattedString(R.string.show_added, movie.name), Toast.LENGTH_SHORT)
        AppExecutors.background.execute(ChannelMovieLinkTask(
            QuasiDatabase.getInstance(fragment.requireContext()).getChannelDao(),
            channel, movie,
            toast)
        )
    }
}
