/*
 * Movie record holding identity, title, key, release year, content rating and thumbnail, and it
 * can be serialized to JSON through Moshi.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonClass
import database.ShowRecord

@JsonClass(generateAdapter = true)
data class MovieEntity(
  override var id: String,
  override var name: String,
  override var key: String,
  override var year: Long,
  var contentRating: String,
  override var thumb: String
) : ShowRecord
