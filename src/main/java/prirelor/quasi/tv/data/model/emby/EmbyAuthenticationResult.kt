/*
 * Model for an authentication response: the user, access token and server id, with both strings
 * defaulting to empty.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EmbyAuthenticationResult() {
  @Json(name = "User")
  var user: EmbyUser? = null
  @Json(name = "AccessToken")
  var accessToken: String = ""
  @Json(name = "ServerId")
  var serverId: String = ""
}
