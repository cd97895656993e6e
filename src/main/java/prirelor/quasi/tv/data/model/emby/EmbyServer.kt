/*
 * Holds one server entry from the JSON keys Id, Url, LocalAddress, Name and AccessKey; only
 * publicAddress may be null, though it defaults to an empty string.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EmbyServer {
    @Json(name = "Id")
    var serverId: String = ""

    @Json(name = "Url")
    var publicAddress: String? = ""

    @Json(name = "LocalAddress")
    var localAddress: String = ""

    /** Server nice name */
    @Json(name = "Name")
    var name: String = ""

    /** Server access key */
    @Json(name = "AccessKey")
    var accessKey: String = ""
}
