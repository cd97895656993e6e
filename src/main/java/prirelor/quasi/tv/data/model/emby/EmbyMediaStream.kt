/*
 * Models one stream inside a media source with Codec, Type and Height, all held as strings that
 * default to empty.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class EmbyMediaStream {
  @Json(name = "Codec")
  public var codec: String = ""
  @Json(name = "Type")
  public var type: String = ""
  @Json(name = "Height")
  public var height: String = ""
}
