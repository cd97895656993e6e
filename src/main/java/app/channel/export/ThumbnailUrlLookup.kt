/*
 * Resolves a thumbnail URL for an id by looking it up first as a show and then as a movie. The
 * database row is rebuilt as a model object, and the repository's server formats it using
 * pageLimit and chunkSize. Returns null when neither lookup yields a URL.
 */
package app.channel.export

import app.media.ServerRepository
import prirelor.quasi.tv.data.model.Movie
import prirelor.quasi.tv.data.model.Show

internal class ThumbnailUrlLookup(private val server: ExportChannelServer, private val id: String) {
    suspend fun lookup(): String? {
        // pageLimit is passed as rows and chunkSize as columns, in that argument order, to both
        // format calls.
        val columns = server.chunkSize
        val rows = server.pageLimit
        val show = server.scheduleDao.getShowsByIds(listOf(id)).firstOrNull()
        if (show != null) {
            val thumb = ServerRepository.getServer()?.formatShowTitle(
                Show(show.id, show.name, show.key, "", show.year, emptyList(), show.thumb),
                rows,
                columns,
            )
            // A null here, from no server or no formatted title, falls through to the movie lookup
            // instead of returning.
            if (thumb != null) return thumb
        }
        // No show thumbnail for this id, try a movie with the same id
        val movie = server.guideDao.getMoviesByIds(listOf(id)).firstOrNull()
        if (movie != null) {
            return ServerRepository.getServer()?.formatMovieTitle(
                Movie(
                    movie.id,
                    movie.name,
                    movie.key,
                    "",
                    movie.year,
                    emptyList(),
                    movie.thumb,
                    0L,
                    "",
                    true,
                    true,
                    "",
                ),
                rows,
                columns,
            )
        }
        return null
    }
}
