/*
 * Wraps the top-level MediaContainer key; mediaContainer stays null when that key is missing.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlexMediaContainerResponse(
    @Json(name = "MediaContainer")
    val mediaContainer: PlexMediaContainer? = null
)
