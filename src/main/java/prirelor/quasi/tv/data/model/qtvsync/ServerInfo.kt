/*
 * Moshi-serializable server detail holding a single required integer web admin port.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerInfo(
    val webAdminPort: Int
)
