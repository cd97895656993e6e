/*
 * Moshi model holding an ordered list of content ids, empty if absent.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlaylistContents (
    val contentIds: List<String> = emptyList()
)
