/*
 * Holds the Primary entry of an item's ImageTags object, defaulting to empty.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EmbyImageTag() {
  @Json(name = "Primary")
  var tag: String = ""
}
