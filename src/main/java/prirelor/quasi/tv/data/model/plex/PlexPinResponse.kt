/*
 * Holds a PIN response in which every field has a default and only authToken may be null.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlexPinResponse(
    val authToken: String? = "",
    val clientIdentifier: String = "",
    val code: String = "",
    val createdAt: String = "",
    val expiresAt: String = "",
    val expiresIn: Int = 0,
    val id: Int = 0,
    val product: String = "",
    val trusted: Boolean = false
)
