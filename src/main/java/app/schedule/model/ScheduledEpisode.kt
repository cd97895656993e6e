/*
 * One scheduled entry on a channel, pointing to a show or a movie, with its start, end and
 * duration.
 */
package app.schedule.model

import java.util.Date

data class ScheduledEpisode(
    val id: Long,
    val channelId: Long,
    val episodeId: String,
    val showId: String?,
    val movieId: String?,
    val startDate: Date,
    val endDate: Date,
    val duration: Long
) {
    /** The id of the schedule row. */
    val scheduleId: Long get() = id
}
