package prirelor.quasi.tv.data.database.entity

import database.Schedulable
import java.util.Date

/**
 * Records when a movie was last scheduled on a channel.
 */
data class MovieStatusEntity(
  var channelId: Long,
  var movieId: String,
  override var lastScheduled: Date
) : Schedulable {

  /**
   * This is a body property, so it is left out of equals, hashCode and copy. It stays 0 until
   * assigned.
   */
  var id: Long = 0

  override val schedulableId: String
    get() = movieId

}
