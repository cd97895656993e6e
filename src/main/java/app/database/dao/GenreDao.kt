package app.database.dao

import androidx.leanback.transition.c_2
import prirelor.quasi.tv.data.database.entity.GenreEntity

/**
 * Concrete subclasses must supply getAllGenres.
 */
abstract class GenreDao : c_2(0) {
  abstract fun getAllGenres(): List<GenreEntity>
}
