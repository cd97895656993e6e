/*
 * Mutable holder for one Plex media entry's stream details. The JSON key Part maps to parts
 * through @Json, and every field starts at zero, an empty string or an empty list.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PlexMedia {
    var aspectRatio: Double = 0.0
    var audioChannels: Int = 0
    var bitrate: Int = 0
    var duration: Long = 0
    var height: Int = 0
    var id: Long = 0
    var width: Int = 0
    var audioCodec: String = ""
    var container: String = ""
    @Json(
            name = "Part"
    )
    var parts: List<PlexPart> = emptyList()
    var videoCodec: String = ""
    var videoFrameRate: String = ""
    var videoProfile: String = ""
    var videoResolution: String = ""
}
