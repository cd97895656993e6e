/*
 * Models a named reference that pairs a Name with an Id, both defaulting to empty strings.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class EmbyPair {
  @Json(name = "Name")
  public var name: String = ""
  @Json(name = "Id")
  public var id: String = ""
}
