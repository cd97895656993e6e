/*
 * Declares scheduled-episode storage for a subclass. Writes take entities one at a time, as lists
 * or as varargs. Reads return raw entities, ScheduledEpisode models, or Episode models, some of
 * them wrapped in RxJava Single or Observable. The one concrete member, removeShowFromChannel,
 * reads the channel's detailed schedule, keeps the entries whose showId equals the given one, and
 * passes their ids to replaceForChannel. It is open, so a subclass may override it.
 */
package app.database.dao

import app.schedule.model.ScheduledEpisode
import io.reactivex.Observable
import io.reactivex.Single
import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import prirelor.quasi.tv.data.model.Episode
import java.util.ArrayList
import java.util.Date

abstract class ScheduledEpisodeDao {
    abstract fun insertEpisode(episode: ScheduledEpisodeEntity): Long

    abstract fun insertAllReturningIds(items: List<ScheduledEpisodeEntity>): List<Long>

    abstract fun insertAll(programList: List<ScheduledEpisodeEntity>)

    abstract fun insertAll(vararg scheduledEpisodes: ScheduledEpisodeEntity)

    abstract fun deleteAll()

    abstract fun deleteByEpisodeId(episodeId: String)

    abstract fun deleteAllForChannel(channelId: Long)

    abstract fun replaceForChannel(channelId: Long, ids: ArrayList<Long>)

    abstract fun deleteBefore(episodeTime: Date)

    abstract fun getAll(): List<ScheduledEpisodeEntity>

    abstract fun getForChannel(id: Long): List<ScheduledEpisodeEntity>

    /**
     * Returns the models that removeShowFromChannel filters by showId and takes ids from.
     */
    abstract fun getDetailedForChannel(id: Long): List<ScheduledEpisode>

    abstract fun observeForChannelAfter(channelId: Long, now: Date): Single<List<Episode>>

    abstract fun observeAfter(now: Date): Single<List<Episode>>

    /**
     * Null when nothing is scheduled on the channel at that time.
     */
    abstract fun getEpisodeAt(channelId: Long, date: Date): Episode?

    abstract fun observeEpisodesForChannel(channelId: Long, date: Date): Observable<List<Episode>>

    abstract fun observeEpisodesAfter(now: Date): Observable<List<Episode>>

    abstract fun observeEpisodesAfterForChannel(channelId: Long, startDate: Date): Observable<List<Episode>>

    abstract fun deleteAll(items: List<ScheduledEpisodeEntity>)

    abstract fun update(episode: ScheduledEpisodeEntity)

    /** Deletes the channel's schedule rows of one show. */
    open fun removeShowFromChannel(channelId: Long, showId: String) =
        replaceForChannel(channelId, ArrayList(getDetailedForChannel(channelId).filter { it.showId == showId }.map { it.id }))
}
