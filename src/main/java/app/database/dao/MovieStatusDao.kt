package app.database.dao

import androidx.leanback.transition.c_2
import prirelor.quasi.tv.data.database.entity.MovieStatusEntity

abstract class MovieStatusDao : c_2(0) {
  /**
   * Returns null when no status row matches both movieId and key.
   */
  abstract fun getStatus(movieId: Long, key: String): MovieStatusEntity?

  abstract fun deleteAll()

  abstract fun deleteByMovieId(movieId: Long)
}
