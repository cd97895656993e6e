/*
 * Describes one episode of a show, with media URLs, season and episode numbers, a duration and
 * format strings.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EpisodeResponse (
    val id: String,
    val show: String,
    val title: String,
    val url: String,
    val thumb: String,
    val seasonNumber: Long,
    val episodeNumber: Long,
    val duration: Long,

    val videoFormats: String,
    val audioFormats: String
)
