/*
 * Converts Episode to and from JSON objects with Moshi. Reading collects every recognised key into
 * a nullable local and builds the Episode from the eleven required keys. It then copies any
 * scheduling keys that were present onto the new object's mutable fields, so absent ones keep
 * Episode's initial values. Writing emits all eighteen keys, scheduling fields included, so a
 * written episode reads back with its schedule intact.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

@Suppress("unused", "DEPRECATION")
internal class EpisodeJsonAdapter(moshi: Moshi) : JsonAdapter<Episode>() {
  /**
   * The first eleven names are Episode's constructor properties and the rest are its mutable
   * scheduling fields; selectName returns an index into this list, so the order must match the
   * numbered when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
          "id",
          "show",
          "title",
          "url",
          "thumb",
          "seasonNumber",
          "episodeNumber",
          "duration",
          "audioSupported",
          "videoSupported",
          "audioFormats",
          "channelName",
          "channelId",
          "custom",
          "scheduleId",
          "startDate",
          "endDate",
          "movieId"
  )
  /**
   * There is one adapter per value type, shared by every key of that type; the field name argument
   * only labels the lookup.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "id")
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, kotlin.collections.emptySet(), "seasonNumber")
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, kotlin.collections.emptySet(), "audioSupported")
  /**
   * Moshi has no built-in adapter for java.util.Date, so this lookup relies on one registered with
   * the Moshi instance passed in. The JSON form of startDate and endDate is whatever that adapter
   * reads and writes.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, kotlin.collections.emptySet(), "startDate")
  /**
   * This is the same String lookup as stringAdapter, typed as nullable so that movieId can be read
   * and written as JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "movieId")
  /**
   * A JSON null for any key other than movieId throws at once, while a missing required key throws
   * only after the whole object has been read.
   */
  override fun fromJson(reader: JsonReader): Episode {
    var id: String? = null
    var show: String? = null
    var title: String? = null
    var url: String? = null
    var thumb: String? = null
    var seasonNumber: Long? = null
    var episodeNumber: Long? = null
    var duration: Long? = null
    var audioSupported: Boolean? = null
    var videoSupported: Boolean? = null
    var audioFormats: String? = null
    var channelName: String? = null
    var channelId: Long? = null
    var custom: Boolean? = null
    var scheduleId: Long? = null
    var startDate: Date? = null
    var endDate: Date? = null
    var movieId: String? = null
    // Tells an absent movieId apart from an explicit null: {"movieId":null} sets this flag and
    // assigns null, while leaving the key out skips the assignment and keeps Episode's
    // initializer.
    var movieId_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
                // id was not null.
                id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
              }
        1 -> {
                // show was not null.
                show = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("show", "show", reader)
              }
        2 -> {
                // title was not null.
                title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
              }
        3 -> {
                // url was not null.
                url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
              }
        4 -> {
                // thumb was not null.
                thumb = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("thumb", "thumb", reader)
              }
        5 -> {
                // seasonNumber was not null.
                seasonNumber = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seasonNumber", "seasonNumber",
                    reader)
              }
        6 -> {
                // episodeNumber was not null.
                episodeNumber = longAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("episodeNumber", "episodeNumber", reader)
              }
        7 -> {
                // duration was not null.
                duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
                    "duration", reader)
              }
        8 -> {
                // audioSupported was not null.
                audioSupported = booleanAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("audioSupported", "audioSupported", reader)
              }
        9 -> {
                // videoSupported was not null.
                videoSupported = booleanAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("videoSupported", "videoSupported", reader)
              }
        10 -> {
                // audioFormats was not null.
                audioFormats = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "audioFormats", "audioFormats", reader)
              }
        11 -> {
                // channelName was not null.
                channelName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "channelName", "channelName", reader)
              }
        12 -> {
                // channelId was not null.
                channelId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId",
                    "channelId", reader)
              }
        13 -> {
                // custom was not null.
                custom = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("custom",
                    "custom", reader)
              }
        14 -> {
                // scheduleId was not null.
                scheduleId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scheduleId",
                    "scheduleId", reader)
              }
        15 -> {
                // startDate was not null.
                startDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startDate",
                    "startDate", reader)
              }
        16 -> {
                // endDate was not null.
                endDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endDate",
                    "endDate", reader)
              }
        17 -> {
                // movieId is nullable.
                movieId = nullableStringAdapter.fromJson(reader)
                movieId_set = true
              }
        -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
              }
      }
    }
    reader.endObject()
    // Required keys are checked in constructor order, so when both title and thumb are missing the
    // error names title. audioFormatSet is derived inside this constructor, before any scheduling
    // field below is applied.
    val episode = Episode(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            show = show ?: throw Util.missingProperty("show", "show", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader),
            thumb = thumb ?: throw Util.missingProperty("thumb", "thumb", reader),
            seasonNumber = seasonNumber ?: throw Util.missingProperty("seasonNumber", "seasonNumber", reader),
            episodeNumber = episodeNumber ?: throw Util.missingProperty("episodeNumber", "episodeNumber", reader),
            duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
            audioSupported = audioSupported ?: throw Util.missingProperty("audioSupported", "audioSupported", reader),
            videoSupported = videoSupported ?: throw Util.missingProperty("videoSupported", "videoSupported", reader),
            audioFormats = audioFormats ?: throw Util.missingProperty("audioFormats", "audioFormats", reader)
    )
            .apply {
              // Each apply keeps the Episode's initial value when its key was absent; for example,
              // no channelId key leaves channelId at -1. custom, scheduleId and both dates follow
              // the same rule.
              this.channelName = channelName ?: this.channelName
            }
            .apply { this.channelId = channelId ?: this.channelId }
            .apply { this.custom = custom ?: this.custom }
            .apply { this.scheduleId = scheduleId ?: this.scheduleId }
            .apply { this.startDate = startDate ?: this.startDate }
            .apply { this.endDate = endDate ?: this.endDate }
            .apply { if (movieId_set) {this.movieId = movieId} }
    return episode
  }

  /**
   * Throws on a null value before writing anything; otherwise writes every key in a fixed order,
   * with movieId as null when unset, so movieId_set is always true when the output is read back.
   */
  override fun toJson(writer: JsonWriter, value: Episode?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("show")
    stringAdapter.toJson(writer, value.show)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("thumb")
    stringAdapter.toJson(writer, value.thumb)
    writer.name("seasonNumber")
    longAdapter.toJson(writer, value.seasonNumber)
    writer.name("episodeNumber")
    longAdapter.toJson(writer, value.episodeNumber)
    writer.name("duration")
    longAdapter.toJson(writer, value.duration)
    writer.name("audioSupported")
    booleanAdapter.toJson(writer, value.audioSupported)
    writer.name("videoSupported")
    booleanAdapter.toJson(writer, value.videoSupported)
    writer.name("audioFormats")
    stringAdapter.toJson(writer, value.audioFormats)
    writer.name("channelName")
    stringAdapter.toJson(writer, value.channelName)
    writer.name("channelId")
    longAdapter.toJson(writer, value.channelId)
    writer.name("custom")
    booleanAdapter.toJson(writer, value.custom)
    writer.name("scheduleId")
    longAdapter.toJson(writer, value.scheduleId)
    writer.name("startDate")
    dateAdapter.toJson(writer, value.startDate)
    writer.name("endDate")
    dateAdapter.toJson(writer, value.endDate)
    writer.name("movieId")
    nullableStringAdapter.toJson(writer, value.movieId)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Episode)"
}
