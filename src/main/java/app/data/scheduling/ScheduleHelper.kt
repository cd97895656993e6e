package app.data.scheduling

import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.EpisodeEntity
import prirelor.quasi.tv.data.database.entity.MovieStatusEntity
import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import prirelor.quasi.tv.data.database.entity.ShowStatusEntity
import prirelor.quasi.tv.data.model.ChannelRules
import java.util.Calendar
import java.util.Date
import kotlin.random.Random

/** Writes schedule entries for one episode, one turn of a show, or one movie, moving the calendar on. */
object ScheduleHelper {

    fun scheduleEpisode(database: QuasiDatabase, channelId: Long, episode: EpisodeEntity, start: Date, end: Date) {
        database.getScheduledEpisodeDao().insertAll(ScheduledEpisodeEntity(channelId, episode.id, start, end, episode.duration))
    }

    /**
     * Airs minConsecutive to maxConsecutive episodes of the status's show: in order from the
     * stored season/episode (the next one to air), or picked at random with randomizeEps.
     * Returns how many were scheduled.
     */
    fun scheduleShow(database: QuasiDatabase, status: ShowStatusEntity, rules: ChannelRules, calendar: Calendar): Int {
        val episodes = database.getEpisodeDao().getAllForShowOrdered(status.showId)
            .filter { !rules.ignoreSpecials || it.seasonNumber > 0 }
        if (episodes.isEmpty()) return 0
        val count = Random.nextInt(rules.minConsecutive, maxOf(rules.minConsecutive, rules.maxConsecutive) + 1)
        var index = episodes.indexOfFirst {
            it.seasonNumber > status.seasonNumber ||
                (it.seasonNumber == status.seasonNumber && it.episodeNumber >= status.episodeNumber)
        }.coerceAtLeast(0)
        repeat(count) {
            val episode = if (rules.randomizeEps) episodes.random() else episodes[index % episodes.size]
            val start = calendar.time
            calendar.add(Calendar.MILLISECOND, episode.duration.toInt())
            scheduleEpisode(database, status.channelId, episode, start, calendar.time)
            index = episodes.indexOf(episode) + 1
        }
        val next = episodes[index % episodes.size]
        status.seasonNumber = next.seasonNumber
        status.episodeNumber = next.episodeNumber
        status.lastScheduled = calendar.time
        database.getShowStatusDao().updateAll(arrayOf<ShowStatusEntity>(status) as Array<Any>)
        return count
    }

    /** Airs the status's movie once (a movie is stored as an episode row under its own id). */
    fun scheduleMovie(database: QuasiDatabase, status: MovieStatusEntity, rules: ChannelRules, calendar: Calendar): Int {
        val movie = database.getEpisodeDao().getById(status.movieId) ?: return 0
        val start = calendar.time
        calendar.add(Calendar.MILLISECOND, movie.duration.toInt())
        scheduleEpisode(database, status.channelId, movie, start, calendar.time)
        status.lastScheduled = calendar.time
        database.getMovieStatusDao().updateAll(arrayOf<MovieStatusEntity>(status) as Array<Any>)
        return 1
    }
}
