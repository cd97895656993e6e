package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Stays 0 when PlayCount is absent from the JSON.
 */
@JsonClass(generateAdapter = true)
class EmbyUserData {
    /** How many times the item has been played */
    @Json(name = "PlayCount")
    var playcount: Long = 0
}
