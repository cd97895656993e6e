/*
 * Describes playback state with an item id, a media source id, a play session id and a position in
 * ticks, each serialized under a capitalized JSON name. The constructor values are read-only
 * except eventName, which defaults to TimeUpdate. The properties in the body are mutable and have
 * their own defaults.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class EmbyPlayStatus(
  @Json(name = "ItemId") public val playingId: String,
  @Json(name = "MediaSourceId") public val mediaSourceId:String,
  @Json(name = "PlaySessionId") public val playSessionId:String,
  @Json(name = "PositionTicks") public val positionTicks: Long,
  @Json(name = "IsPaused") public val isPaused: Boolean = false,
  @Json(name = "EventName") public var eventName: String = "TimeUpdate",
) {
  @Json(name = "IsMuted") public var isMuted: Boolean = false
  @Json(name = "PlaylistIndex") public var playlistIndex: Long = 0
  @Json(name = "PlaylistLength") public var playlistLength: Long = 0
  @Json(name = "CanSeek") public var canSeek: Boolean = true
  @Json(name = "PlayMethod") public var playMethod: String = "DirectPlay"
}
