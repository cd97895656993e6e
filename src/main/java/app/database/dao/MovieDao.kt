package app.database.dao

import app.collections.ListFlattening
import app.collections.ListTransforms
import app.streams.EventStream
import prirelor.quasi.tv.data.database.entity.MovieEntity

public abstract class MovieDao {
  /**
   * Each id is mapped to a list through this DAO, and those lists are flattened into one
   * ArrayList.
   */
  public fun getMoviesByIds(movieIds: List<String>): ArrayList<MovieEntity> =
      ListFlattening.flatten(ListTransforms.transform(movieIds, io.ktor.client.plugins.h_2(this, 3)))

  public abstract fun deleteAll()

  public abstract fun getAll(): List<MovieEntity>

  public abstract fun observeAll(): EventStream<List<MovieEntity>>

  public abstract fun count(): Long

  public abstract fun getByGenre(genreId: Long): List<MovieEntity>

  public abstract fun getByIds(ids: List<String>): List<MovieEntity>

  public abstract fun getByKey(key: String): List<MovieEntity>
}
