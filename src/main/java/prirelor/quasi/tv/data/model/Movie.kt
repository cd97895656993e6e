/*
 * Movie data decoded from JSON, with converters to two database row shapes; toEpisodeEntity stores
 * a movie as a single episode row.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonClass
import prirelor.quasi.tv.data.database.entity.EpisodeEntity
import prirelor.quasi.tv.data.database.entity.MovieEntity

@JsonClass(generateAdapter = true)
data class Movie(
    val id: String,
    val name: String,
    val key: String,
    val contentRating: String,
    val year: Long,
    val genres: List<String>,
    val thumb: String,
    val duration: Long,
    val url: String,
    val audioSupported: Boolean,
    val videoSupported: Boolean,
    val audioFormats: String
) {
    fun toEpisodeEntity(): EpisodeEntity {
        // Example: year 1999 and rating "PG" give "1999 • PG"; the leading empty string turns the
        // Long into text by concatenation.
        val s = ("" + year + " • " + contentRating)
        // The release year goes into episodeNumber, the season is fixed at 1, showId is null, and
        // both id and movieId carry the movie id.
        return EpisodeEntity(
            id = id,
            show = s,
            title = name,
            url = url,
            thumb = thumb,
            episodeNumber = year,
            seasonNumber = 1L,
            duration = duration,
            showId = null,
            movieId = id,
            audioSupported = audioSupported,
            videoSupported = videoSupported,
            audioFormats = audioFormats
        )
    }

    /**
     * Keeps only the catalogue fields; genres, duration, url and the format flags are dropped.
     */
    fun toMovieEntity(): MovieEntity {
        return MovieEntity(
            id = id,
            name = name,
            key = key,
            year = year,
            contentRating = contentRating,
            thumb = thumb
        )
    }
}
