package app.data.tasks

import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.model.ChannelRules
import prirelor.quasi.tv.work.CreateInitialChannelsWorker
import timber.log.Timber

/** Makes one movie channel per genre that has at least the minimum number of movies. */
class CreateInitialMovieChannelsTask(
    private val database: QuasiDatabase,
    private val worker: CreateInitialChannelsWorker
) : Runnable {
    override fun run() {
        for (genre in database.getGenreDao().getAllGenres()) {
            val movieIds = database.getMovieDao().getByGenre(genre.id).map { it.id }
            if (movieIds.isEmpty() || movieIds.size < AppSettings.minShows) continue
            var name = genre.name
            if (database.getChannelDao().getChannelByName(name) != null) name += " (Movies)"
            val rules = ChannelRules(genreIds = listOf(genre.id), movieIds = movieIds, order = movieIds)
            Timber.d("Creating channel: $name")
            database.getChannelDao().insert(ChannelEntity(name, rules.toJson2(), false))
        }
    }
}
