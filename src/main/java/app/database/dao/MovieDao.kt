/*
 * Declares the movie table's inserts, updates, deletes and queries, including a name search, a
 * genre filter and an observable stream of all rows; the one concrete method splits a large key
 * lookup across several getByKeys calls.
 */
package app.database.dao

import io.reactivex.Observable as EventStream
import prirelor.quasi.tv.data.database.entity.MovieEntity

public abstract class MovieDao {
  public abstract fun insertMovies(list: List<MovieEntity>)

  public abstract fun insertMovie(item: MovieEntity): Long

  public abstract fun insertMovieArray(vararg item: MovieEntity)

  public abstract fun update(item: MovieEntity)

  public abstract fun delete(items: List<MovieEntity>)

  /**
   * Keys go in chunks of 999, the default SQLite limit on bound parameters. For example, 2500 ids
   * make three getByKeys calls of 999, 999 and 502 keys, joined in order, and an empty list makes
   * no call at all.
   */
  public fun getMoviesByIds(movieIds: List<String>): ArrayList<MovieEntity> =
      ArrayList(movieIds.chunked(999).flatMap { getByKeys(it) })

  public abstract fun deleteAll()

  public abstract fun getAll(): List<MovieEntity>

  public abstract fun observeAll(): EventStream<List<MovieEntity>>

  public abstract fun count(): Long

  public abstract fun getByGenre(genreId: Long): List<MovieEntity>

  public abstract fun getByKeys(movieIds: List<String>): List<MovieEntity>

  public abstract fun getByKey(key: String): List<MovieEntity>

  /** Deletes every movie and its genre links. */
  public abstract fun deleteAllMovies()

  /** Deletes the movie rows only. */
  public abstract fun deleteAllMoviesOnly()

  /** Movies whose name matches the LIKE pattern. */
  public abstract fun searchMovies(pattern: String): List<MovieEntity>
}
