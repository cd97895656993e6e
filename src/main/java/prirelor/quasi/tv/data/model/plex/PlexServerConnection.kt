/*
 * Holds one connection entry of a Plex server, which Moshi reads from and writes to JSON.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlexServerConnection(
    val IPv6: Boolean,
    val address: String,
    val local: Boolean,
    val port: Int,
    val protocol: String,
    val relay: Boolean,
    val uri: String
)
