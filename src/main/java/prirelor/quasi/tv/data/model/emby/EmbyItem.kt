/*
 * Model of one library item as returned by the server, mapping JSON keys such as ParentIndexNumber
 * and IndexNumber onto seasonNo and episodeNo. Only name and id are non-null and default to empty,
 * and every other field stays null when its key is absent.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EmbyItem() {
  @Json(name = "Name")
  var name: String = ""
  @Json(name = "Id")
  var id: String = ""
  @Json(name = "ProductionYear")
  var year: Int? = null
  @Json(name = "Studios")
  var studios: List<EmbyPair>? = null
  @Json(name = "Genres")
  var genres: List<String>? = null
  @Json(name = "ParentIndexNumber")
  var seasonNo: Long? = null
  @Json(name = "IndexNumber")
  var episodeNo: Long? = null
  @Json(name = "SeriesName")
  var showName: String? = null
  @Json(name = "RunTimeTicks")
  var durationTicks: Long? = null
  /**
   * Decoded through EmbyImageTag, so only the Primary tag of the ImageTags object is kept.
   */
  @Json(name = "ImageTags")
  var imageTag: EmbyImageTag? = null
  @Json(name = "MediaSources")
  var mediaSources: List<EmbyMediaSource>? = null
  @Json(name = "UserData")
  var userData: EmbyUserData? = null

  @Json(name = "OfficialRating")
  var contentRating: String? = null
  @Json(name = "Overview")
  var overview: String? = null
  @Json(name = "Type")
  var type: String? = null
  @Json(name = "SeriesId")
  var seriesId: String? = null
}
