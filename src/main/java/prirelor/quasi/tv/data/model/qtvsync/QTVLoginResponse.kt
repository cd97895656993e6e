/*
 * Login reply of token, serverType and serverId, all required strings.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QTVLoginResponse(
  val token: String,
  val serverType: String,
  val serverId: String
)
