/*
 * Declares a contract to insert a genre and to read all stored genres.
 */
package app.database.dao

import prirelor.quasi.tv.data.database.entity.GenreEntity

abstract class GenreDao {
  abstract fun insertAndReturnId(obj: Any): Long

  abstract fun getAllGenres(): List<GenreEntity>
}
