package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonClass

/**
 * Represents a TV Show
 *
 */
@JsonClass(generateAdapter = true)
data class Show(
    val id: String,
    val name: String,
    val key: String,
    val studio: String,
    val year: Long,
    val genres: List<String>,
    val thumb: String
)
