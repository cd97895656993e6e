package app.database.dao

import app.database.ShowIdsBlock
import collections.CollectionUtils
import collections.ListUtils
import prirelor.quasi.tv.data.database.entity.ShowEntity
import stream.ResultStream

abstract class ShowDao {
  abstract fun getAllShows(): List<ShowEntity>

  abstract fun deleteAll()

  abstract fun observeAllShows(): ResultStream<List<ShowEntity>>

  abstract fun getShowsByProfile(profileId: Long): List<ShowEntity>

  abstract fun searchShows(query: String): List<ShowEntity>

  fun getShowsByIds(showIds: List<String>): ArrayList<ShowEntity> {
    // Each id is mapped through ShowIdsBlock, and the resulting lists are flattened into one
    // ArrayList.
    return CollectionUtils.flatten(ListUtils.mapList(showIds, ShowIdsBlock(this, 3)))
  }

  abstract fun findShowsByIds(showIds: List<String>): List<ShowEntity>
}
