/*
 * Wraps one mutable tag string that has a declared default for when JSON omits it.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlexTag(
    var tag: String = ""
)
