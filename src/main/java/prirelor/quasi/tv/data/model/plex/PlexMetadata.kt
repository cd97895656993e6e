/*
 * Mutable holder for one metadata entry, read and written through Moshi. Every field has an empty
 * or zero default, so a JSON object that lacks a key leaves that default in place.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PlexMetadata {

  var contentRating: String = ""

  /**
   * Capitalized JSON keys such as Director map onto plural property names.
   */
  @Json(name = "Director")
  var directors: List<PlexTag> = emptyList()

  var duration: Long = 0L

  @Json(name = "Genre")
  var genres: List<PlexTag> = emptyList()

  var grandparentTitle: String = ""

  var index: Long = 0L

  var key: String = ""

  @Json(name = "Media")
  var medias: List<PlexMedia> = emptyList()

  var parentIndex: Long = 0L

  var parentKey: String = ""

  var ratingKey: String = ""

  var studio: String = ""

  var summary: String = ""

  var thumb: String = ""

  var title: String = ""

  var type: String = ""

  var updatedAt: Long = 0L

  var viewCount: Long = 0L

  var year: Long = 0L
}
