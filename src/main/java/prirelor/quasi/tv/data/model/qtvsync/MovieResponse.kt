/*
 * Holds one movie record as JSON data; @JsonClass has Moshi read and write it via
 * MovieResponseJsonAdapter, which requires every property.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MovieResponse(
    val id: String,
    val name: String,
    val key: String,
    val contentRating: String,
    val year: Long,
    val genres: List<String>,
    val thumb: String,
    val duration: Long,
    val url: String,
    val videoFormats: String,
    val audioFormats: String
)
