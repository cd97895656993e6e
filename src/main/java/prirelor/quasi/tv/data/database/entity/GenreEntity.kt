/*
 * Holds a genre name; its id is declared in the body, so equals and hashCode ignore it.
 */
package prirelor.quasi.tv.data.database.entity

data class GenreEntity(
    var name: String
) {
    var id: Long = 0L
}
