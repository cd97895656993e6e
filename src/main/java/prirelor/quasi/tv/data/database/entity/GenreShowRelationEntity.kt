/*
 * Links a genre id to a numeric show id; the body-declared id is ignored by equals and hashCode.
 */
package prirelor.quasi.tv.data.database.entity

data class GenreShowRelationEntity(
    var genreId: Long,

    var showId: Long
) {
    var id: Long = 0L
}
