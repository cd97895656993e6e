/*
 * Declares the abstract operations on movie status records: insert, bulk update, lookup by movie
 * id and key, and deletion.
 */
package app.database.dao

import prirelor.quasi.tv.data.database.entity.MovieStatusEntity

abstract class MovieStatusDao {
    abstract fun insertAndReturnId(obj: Any): Long

    abstract fun updateAll(param: Array<Any>)

  abstract fun getStatus(movieId: Long, key: String): MovieStatusEntity?

  abstract fun deleteAll()

  abstract fun deleteByMovieId(movieId: Long)
}
