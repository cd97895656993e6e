/*
 * Carries a platform name plus optional proof fields that each default to null.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClientProofPayload(
    val platform: String,
    val originalJson: String? = null,
    val signature: String? = null,
    val receiptId: String? = null,
    val amazonUserId: String? = null,
)
