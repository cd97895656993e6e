/*
 * Login payload; deviceName alone may be null, the other three strings are required.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QTVLoginRequest(
  val username: String,
  val password: String,
  val deviceName: String?,
  val deviceType: String
)
