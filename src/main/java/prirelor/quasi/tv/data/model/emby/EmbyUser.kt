/*
 * Holds a user's display name, id and server name, each defaulting to an empty string.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EmbyUser {
    /** Name to display */
    @Json(name = "Name")
    var name: String = ""

    /** User id */
    @Json(name = "Id")
    var id: String = ""

    @Json(name = "ServerName")
    var serverName: String = ""
}
