/*
 * Represents a response that carries no data.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PlexTestResponse
