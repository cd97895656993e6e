package app.database.dao

import app.rx.Flowable
import app.rx.Observable
import app.schedule.model.ScheduledEpisode
import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import prirelor.quasi.tv.data.model.Episode
import java.util.ArrayList
import java.util.Date

abstract class ScheduledEpisodeDao {
    abstract fun deleteAll()

    abstract fun deleteAllForChannel(channelId: String)

    /**
     * Takes an ArrayList rather than any List, so callers must build one.
     */
    abstract fun replaceForChannel(channelId: Long, items: ArrayList<ScheduledEpisodeEntity>)

    abstract fun deleteBefore(timestamp: Long)

    abstract fun deleteEndedBefore(date: Date)

    abstract fun getAll(): List<ScheduledEpisodeEntity>

    abstract fun getForChannel(channelId: Long): List<ScheduledEpisodeEntity>

    abstract fun getDetailedForChannel(channelId: Long): List<ScheduledEpisode>

    /**
     * Flowable<*> carries no element type, so callers must cast what it emits.
     */
    abstract fun observeForChannelAfter(channelId: Long, endDate: Date): Flowable<*>

    abstract fun observeAfter(endDate: Date): Flowable<*>

    /**
     * Declared non-null, so the signature offers no null result for a time when nothing is
     * scheduled.
     */
    abstract fun getEpisodeAt(channelId: Long, startDate: Date): Episode

    abstract fun observeEpisodesForChannel(channelId: Long, startDate: Date): Observable<List<Episode>>

    abstract fun observeEpisodesAfter(startDate: Date): Observable<List<Episode>>

    abstract fun observeEpisodesAfterForChannel(channelId: Long, startDate: Date): Observable<List<Episode>>
}
