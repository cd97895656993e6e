/*
 * Model for an exchange response carrying a local user id and access token, both defaulting to
 * empty.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EmbyExchangeResult() {
  @Json(name = "LocalUserId")
  var localUserId: String = ""
  @Json(name = "AccessToken")
  var accessToken: String = ""
}
