/*
 * Wraps the server id read from the JSON key Id, defaulting to an empty string.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EmbyServerId {
    /** Server id. */
    @Json(name = "Id")
    var serverId: String = ""
}
