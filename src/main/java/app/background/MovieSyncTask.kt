/*
 * Syncs one movie into the database. A movie id missing from the existing map gets a movie row, an
 * episode row and one genre relation per genre, and is then added to the map. A known id is
 * rewritten only when its movie or episode entity differs from what is stored. Genre ids are
 * cached by lowercase name in a shared map.
 */
package app.background

import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.EpisodeEntity
import prirelor.quasi.tv.data.database.entity.GenreEntity
import prirelor.quasi.tv.data.database.entity.GenreMovieRelationEntity
import prirelor.quasi.tv.data.database.entity.MovieEntity
import prirelor.quasi.tv.data.model.Movie
import logging.Logger
import java.util.LinkedHashMap
import java.util.Locale

internal class MovieSyncTask(
    private val existing: MutableMap<String, MovieEntity>,
    private val movie: Movie,
    private val database: QuasiDatabase,
    private val existingEpisodes: Map<String, EpisodeEntity>,
    private val genreIds: MutableMap<String, Long>,
    private val databaseHolder: MovieDatabaseHolder
) : Runnable {

    override fun run() {
        val movieId = movie.id
        if (movieId !in existing) {
            val movieEntity = movie.toMovieEntity()
            database.getMovieDao().insertMovie(movieEntity)
            database.getEpisodeDao().insertAndReturnId(movie.toEpisodeEntity())

            for (genre in movie.genres) {
                // The lookup uses the default-locale lowercase name, so "Drama" and "drama" share
                // one row; on a miss the genre is inserted through the holder's database and its
                // new id is cached.
                val genreId = genreIds[genre.lowercase(Locale.getDefault())]
                        ?: run {
                            Logger.instance.d("Adding genre: $genre")
                            databaseHolder.database.getGenreDao()
                                .insertAndReturnId(GenreEntity(genre))
                                .also {
                                    genreIds[genre.lowercase(Locale.getDefault())] = it
                                }
                        }

                database.getGenreMovieRelationDao().insert(GenreMovieRelationEntity(genreId, movieEntity.id))
            }

            // Recording the entity here sends a later run for the same id down the update branch.
            existing[movieId] = movieEntity
        } else if (existing[movieId] != movie.toMovieEntity()
            || existingEpisodes[movieId] != movie.toEpisodeEntity()
        ) {
            Logger.instance.d("Updating movie: ${movie.name}")
            database.getMovieDao().update(movie.toMovieEntity())
            database.getEpisodeDao().updateAll(movie.toEpisodeEntity())
        }
    }
}
