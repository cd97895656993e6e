/*
 * Holds one video entry as mutable properties with defaults, so an instance can be created empty
 * and then filled property by property. Plain-named properties map to JSON names with the same
 * spelling, while the six list properties map to capitalized JSON names through @Json.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Suppress("unused")
@JsonClass(generateAdapter = true)
class PlexVideo {
    var key: String = ""
    var studio: String? = null
    var summary: String? = null
    var titleSort: String? = null
    var title: String? = null
    var viewCount: Int = 0
    var tagLine: String? = null
    var viewOffset: Long = 0
    var thumb: String? = null
    var art: String? = null
    var parentThumb: String? = null
    var grandparentThumb: String? = null
    var grandparentTitle: String? = null
    var duration: Long = 0
    var addedAt: Long = 0
    var updatedAt: Long = 0
    var originallyAvailableAt: String? = null
    var contentRating: String? = null
    var year: String = ""
    var ratingKey: String = ""
    var parentKey: String? = null
    var index: String? = null
    var parentIndex: String? = null
    var rating: Double = 0.0

    /**
     * Each list stays null when its name is missing from the JSON, which is distinct from an empty
     * array, and it is read as an empty list.
     */
    @Json(name = "Country")
    var countries: List<PlexTag>? = null

    @Json(name = "Director")
    var directors: List<PlexTag>? = null

    @Json(name = "Role")
    var actors: List<PlexTag>? = null

    @Json(name = "Writer")
    var writers: List<PlexTag>? = null

    @Json(name = "Genre")
    var genres: List<PlexTag>? = null

    @Json(name = "Media")
    var medias: List<PlexMedia>? = null
}
