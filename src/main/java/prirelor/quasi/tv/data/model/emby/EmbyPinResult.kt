/*
 * Holds a pin, a nullable access token and a confirmed flag. The token starts as an empty string,
 * not null.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EmbyPinResult {
    @Json(name = "Pin")
    var pin: String = ""
    @Json(name = "AccessToken")
    var accessToken: String? = ""
    @Json(name = "IsConfirmed")
    var isConfirmed: Boolean = false
}
