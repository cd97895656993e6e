/*
 * Moshi-serializable reply to a setup confirmation; contentServerId defaults to empty when absent.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QTVSetupConfirmResponse(
    val isConfirmed: Boolean,
    val serverType: String,
    val contentServerId: String = ""
)
