/*
 * Holds a location as a numeric id paired with a path string.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlexLocation(
    var id: Long = 0L,
    var path: String = ""
)
