/*
 * Model for a connect login result holding a user id and access token, both defaulting to empty.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EmbyConnectAuthResult() {
  @Json(name = "UserId")
  var userId: String = ""
  @Json(name = "AccessToken")
  var accessToken: String = ""
}
