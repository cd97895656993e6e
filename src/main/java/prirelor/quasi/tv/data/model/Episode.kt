/*
 * Holds one episode as read from JSON: eleven fixed properties plus mutable fields that place it
 * on a channel's schedule. Equality, hashing and toString look only at the fixed properties,
 * toEntity turns the episode into a database row, and the read-only aliases at the end expose the
 * scheduling fields under other names.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonClass
import prirelor.quasi.tv.data.database.entity.EpisodeEntity
import java.util.Date

@JsonClass(generateAdapter = true)
class Episode(
  val id: String,
  val show: String,
  val title: String,
  val url: String,
  val thumb: String,
  val seasonNumber: Long,
  val episodeNumber: Long,
  val duration: Long,
  val audioSupported: Boolean,
  val videoSupported: Boolean,
  val audioFormats: String
) {
  /**
   * Scheduling fields start unscheduled (ids -1, both dates at epoch 0, movieId null) and are set
   * after construction, for example by EpisodeJsonAdapter.
   */
  var custom = false
  var movieId: String? = null
  var channelName = ""
  var channelId = -1L
  var scheduleId: Long = -1
  var startDate = Date(0)
  var endDate = Date(0)
  /**
   * Computed once at construction: "aac,,ac3" gives {"aac", "ac3"} because blank pieces are
   * dropped, and an empty audioFormats gives an empty set.
   */
  val audioFormatSet: Set<String> = audioFormats.splitToSequence(",").filter { it.isNotBlank() }.toSet()

  fun hasMovieId(): Boolean = movieId != null

  fun toEntity(showId: String): EpisodeEntity =
    EpisodeEntity(id, show, title.trim(), url, thumb, seasonNumber, episodeNumber, duration, showId, null, audioSupported, videoSupported, audioFormats)

  fun buildGlobalId(clientId: String): String =
    "$clientId-$id"

  /**
   * Episodes with the same fixed properties are equal even when scheduled on different channels or
   * at different times, so a set keeps only one of them; hashCode combines the same eleven values.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Episode) return false

    if (id != other.id) return false
    if (show != other.show) return false
    if (title != other.title) return false
    if (url != other.url) return false
    if (thumb != other.thumb) return false
    if (seasonNumber != other.seasonNumber) return false
    if (episodeNumber != other.episodeNumber) return false
    if (duration != other.duration) return false
    if (audioSupported != other.audioSupported) return false
    if (videoSupported != other.videoSupported) return false
    return audioFormats == other.audioFormats
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + show.hashCode()
    result = 31 * result + title.hashCode()
    result = 31 * result + url.hashCode()
    result = 31 * result + thumb.hashCode()
    result = 31 * result + seasonNumber.hashCode()
    result = 31 * result + episodeNumber.hashCode()
    result = 31 * result + duration.hashCode()
    result = 31 * result + audioSupported.hashCode()
    result = 31 * result + videoSupported.hashCode()
    result = 31 * result + audioFormats.hashCode()
    return result
  }

  override fun toString(): String = "Episode(id=$id, show=$show, title=$title, url=$url, thumb=$thumb, seasonNumber=$seasonNumber, episodeNumber=$episodeNumber, duration=$duration, audioSupported=$audioSupported, videoSupported=$videoSupported, audioFormats=$audioFormats)"

  /** As the program guide reads a scheduled episode: a movie, its show, season and times; restricted = on a custom channel (the free tier shows ten). */
  val isMovie get() = hasMovieId()
  /**
   * Each alias has only a getter, so it reads the current value, such as startDate after a later
   * reassignment.
   */
  val showTitle get() = show
  val season get() = seasonNumber
  val startTime get() = startDate
  val endTime get() = endDate
  val restricted get() = custom
}
