package app.database.dao

import prirelor.quasi.tv.data.database.entity.ShowEntity
import io.reactivex.Observable as ResultStream

abstract class ShowDao {
  abstract fun insertShows(shows: Array<ShowEntity>)

  abstract fun insertShow(show: ShowEntity): Long

  abstract fun deleteShows(shows: Array<ShowEntity>)

  abstract fun update(show: ShowEntity)

  abstract fun getAllShows(): List<ShowEntity>

  abstract fun deleteAll()

  abstract fun observeAllShows(): ResultStream<List<ShowEntity>>

  abstract fun getShowsByProfile(profileId: Long): List<ShowEntity>

  abstract fun searchShows(query: String): List<ShowEntity>

  fun getShowsByIds(showIds: List<String>): ArrayList<ShowEntity> {
    // The ids are looked up in chunks that stay under SQLite's bound-argument limit, and the
    // resulting lists are flattened into one ArrayList.
    return ArrayList(showIds.chunked(999).flatMap { findShowsByIds(it) })
  }

  abstract fun findShowsByIds(showIds: List<String>): List<ShowEntity>
}
