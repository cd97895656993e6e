/*
 * Holds one episode record: its show, title, links, season and episode numbers, duration, and
 * whether its audio and video are supported.
 */
package prirelor.quasi.tv.data.database.entity

data class EpisodeEntity(
	var id: String,

	var show: String,

	var title: String,

	var url: String,

	var thumb: String,

	var seasonNumber: Long,

	var episodeNumber: Long,

	var duration: Long,

	var showId: String?,

	var movieId: String?,

	val audioSupported: Boolean,

	val videoSupported: Boolean,

	val audioFormats: String
)
