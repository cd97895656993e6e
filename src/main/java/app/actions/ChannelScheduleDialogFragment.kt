/*
 * Confirms adding a show or movie to a channel or removing it, and keeps the channel's schedule
 * contiguous after such changes. onCreateDialog reads the item and channel from the arguments and
 * picks one of four title, message and confirm-listener sets, whose listeners run their database
 * work on the background executor. rescheduleEpisodes rewrites the dates of the channel's stored
 * episodes so each begins where the previous one ended, then flags playback for a reset.
 */
package app.actions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.database2.channelFromBundle
import app.schedule.model.ScheduledEpisode
import g8.AppUtils
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.model.Movie
import prirelor.quasi.tv.data.model.Show
import app.settings2.AppSettings
import java.util.Calendar

/**
 * Remove listeners pass this fragment on to their tasks along with the database, toast, channel
 * and item.
 */
class ChannelScheduleDialogFragment : DialogFragment(), AddToChannelCallback {
    companion object {
        // Lays the channel's scheduled episodes out back to back, either after the first one or from now.
        @JvmStatic
        fun rescheduleEpisodes(database: QuasiDatabase, channel: ChannelEntity, episodes: List<ScheduledEpisode>) {
            // An empty list changes nothing, not even the playback flag.
            if (episodes.isNotEmpty()) {
                // Dates are rebuilt from the channel's stored episodes, not from the list passed
                // in; that list is only used to test its first entry.
                val scheduledEpisodesList = database.getScheduledEpisodeDao().getForChannel(channel.id)

                // If the first episode passed in is still the channel's first stored one, it keeps
                // its dates and the chain starts at its end; otherwise every episode is moved,
                // starting from now. Example: first ends at 10:00, then durations of 30 and 20
                // minutes give 10:00 to 10:30 and 10:30 to 10:50. A channel with no stored
                // episodes compares against null, takes the else branch and updates nothing.
                if (episodes.firstOrNull()?.scheduleId == scheduledEpisodesList.firstOrNull()?.id) {
                    Calendar.getInstance().apply {
                        scheduledEpisodesList.forEachIndexed { index, episode ->
                        if (index == 0)
                            // The first episode is not updated; it only seeds the calendar with
                            // its end date.
                            time = episode.endDate
                        else {
                            val startDate = this.time
                            // duration is added as milliseconds after conversion to Int, and the
                            // new calendar time becomes this episode's end.
                            add(Calendar.MILLISECOND, episode.duration.toInt())
                            database.getScheduledEpisodeDao().update(episode.changeDates(startDate, this.time))
                        }
                    }
                }
                } else {
                    Calendar.getInstance().apply {
                        scheduledEpisodesList.forEach { episode ->
                            val startDate = this.time
                            add(Calendar.MILLISECOND, episode.duration.toInt())
                            database.getScheduledEpisodeDao().update(episode.changeDates(startDate, this.time))
                        }
                    }
                }
                // Set after any non-empty call, whichever branch ran.
                AppSettings.forceResetPlayback = true
            }
        }
    }

    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        return AlertDialog.Builder(requireActivity()).let { builder ->

            arguments?.also { it ->

                val channelEntity = it.channelFromBundle()

                // Missing flags default to a show (isMovie false) and to removal (remove true), so
                // only an explicit remove=false yields an add dialog.
                if (it.getBoolean("isMovie", false)) {
                    val movieId = it.getString("movieId", "")
                    val movieName = it.getString("movieName", "")
                    // Only id and name come from the arguments; the other Movie fields are fixed
                    // empty or zero values.
                    val movie = Movie(movieId, movieName, "", "", 0L, emptyList(), "", 0L, "", true, true, "")

                    if (it.getBoolean("remove", true)) {
                        builder.setTitle(R.string.remove_movie)
                        builder.setMessage(AppUtils.getFormattedString(R.string.remove_show_from_channel, movieName, channelEntity.name))
                        builder.setPositiveButton(R.string.remove, RemoveMovieClickListener(this, movie, channelEntity))
                    } else {
                        builder.setTitle(R.string.add_movie)
                        builder.setMessage(AppUtils.getFormattedString(R.string.add_show_to_channel, movieName, channelEntity.name))
                        builder.setPositiveButton(R.string.add, AddMovieClickListener(this, movie, channelEntity))
                    }
                } else {
                    val showId = it.getString("showId", "")
                    val showName = it.getString("showName", "")
                    // As with movies, only id and name are read from the bundle.
                    val show = Show(showId, showName, "", "", 0L, emptyList(), "")

                    if (it.getBoolean("remove", true)) {
                        builder.setTitle(R.string.remove_show)
                        builder.setMessage(AppUtils.getFormattedString(R.string.remove_show_from_channel, showName, channelEntity.name))
                        builder.setPositiveButton(R.string.remove, RemoveShowClickListener(this, show, channelEntity))
                    } else {
                        builder.setTitle(R.string.add_show)
                        builder.setMessage(AppUtils.getFormattedString(R.string.add_show_to_channel, showName, channelEntity.name))
                        builder.setPositiveButton(R.string.add, AddShowClickListener(this, show, channelEntity))
                    }
                }

                builder.setNegativeButton(R.string.cancel, NoOpClickListener())
            }

            // If arguments are null the also block is skipped and a dialog with no title, message
            // or buttons is returned.
            builder.create()
        }
    }
}
