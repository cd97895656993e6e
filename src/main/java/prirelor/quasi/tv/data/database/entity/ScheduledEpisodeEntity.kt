/*
 * An episode scheduled on a channel between two dates.
 */
package prirelor.quasi.tv.data.database.entity

import java.util.Date

data class ScheduledEpisodeEntity(
        val channelId: Long,
        val episodeId: String,
        val startDate: Date,
        val endDate: Date,
        val duration: Long
) {
    var id: Long = 0

    /**
     * Copies with new dates and keeps channel, episode, duration and id; plain copy() would reset
     * id to 0.
     */
    fun changeDates(start: Date, end: Date) : ScheduledEpisodeEntity {
        return ScheduledEpisodeEntity(channelId, episodeId, start, end, duration).apply { id = this@ScheduledEpisodeEntity.id }
    }

}
