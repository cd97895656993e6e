/*
 * Holds a receipt, user, product and package name for JSON, with requestTime defaulting to
 * AppUtils.currentTimeMillis() when omitted.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonClass
import g8.AppUtils

@JsonClass(generateAdapter = true)
data class AmazonPayload(
    val receiptId: String,
    val userId: String,
    val productId: String,
    val packageName: String,
    val requestTime: Long = AppUtils.currentTimeMillis()
)
