/*
 * Models one media source with a string Id and Container, both defaulting to empty, and an
 * optional list of media streams.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class EmbyMediaSource {
  @Json(name = "Id")
  public var id: String = ""
  @Json(name = "Container")
  public var container: String = ""
  @Json(name = "MediaStreams")
  public var mediaStreams: List<EmbyMediaStream>? = null
}
