/*
 * Holds decoded Items as EmbyItem entries and TotalRecordCount as totalSize, defaulting to an
 * empty list and 0.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EmbyItemResult() {
  @Json(name = "Items")
  var items: List<EmbyItem> = emptyList()
  @Json(name = "TotalRecordCount")
  var totalSize: Int = 0
}
