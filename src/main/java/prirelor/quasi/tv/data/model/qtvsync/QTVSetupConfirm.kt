/*
 * Confirmation payload carrying one required serverId string as JSON.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QTVSetupConfirm(
  val serverId: String
)
