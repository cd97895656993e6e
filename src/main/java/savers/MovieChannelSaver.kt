/*
 * Takes a movie off one channel. The stored channel is read again, and the movie's id is removed
 * from both its rule id list and its order. The schedule DAO is then given the ids of that movie's
 * scheduled entries, and the channel is rescheduled.
 */
package savers

import app.actions.AddToChannelCallback
import app.actions.ChannelScheduleDialogFragment
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.model.Movie

/** Removes a movie from a channel: from its rules, then from its schedule, which is laid out again. */
class MovieChannelSaver(
    val database: QuasiDatabase,
    val channel: ChannelEntity,
    val movie: Movie,
    val callback: AddToChannelCallback
) : Runnable {
    override fun run() {
        val channelDao = database.getChannelDao()
        channelDao.getChannelById(channel.id)?.let { entity ->
            val rules = entity.channelRules
            val startSize = rules.movieIds.size
            rules.movieIds = rules.movieIds.filter { it != movie.id }
            rules.order = rules.order.filter { it != movie.id }
            // The rules are written back only when the movie was in the id list, so a movie that
            // was never listed causes no update.
            if (startSize != rules.movieIds.size) {
                entity.rules = rules.toJson2()
                channelDao.update(arrayOf(entity))
            }
        }
        val scheduleDao = database.getScheduledEpisodeDao()
        val schedule = scheduleDao.getDetailedForChannel(channel.id)
        scheduleDao.replaceForChannel(channel.id, ArrayList(schedule.filter { it.movieId == movie.id }.map { it.id }))
        // Gets the schedule as it was read before replaceForChannel, including the movie's
        // entries.
        ChannelScheduleDialogFragment.rescheduleEpisodes(database, channel, schedule)
    }
}
