/*
 * Links a genre id to a movie id; the body-declared id is ignored by equals and hashCode.
 */
package prirelor.quasi.tv.data.database.entity

data class GenreMovieRelationEntity(
    var genreId: Long,

    var movieId: String
) {
    var id: Long = 0L
}
