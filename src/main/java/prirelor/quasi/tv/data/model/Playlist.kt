/*
 * Moshi model for a playlist: id, title and a Long updatedAt.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Playlist(
    val id: String,
    val title: String,
    val updatedAt: Long
)
