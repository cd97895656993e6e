/*
 * Reads and writes EpisodeResponse as a JSON object with ten keys. Every property is required and
 * none has a default, so fromJson needs no bitmask or reflective constructor. It fills nullable
 * locals in one pass and then builds the object directly, failing on the first absent key. toJson
 * emits every key in declaration order using one shared string adapter and one long adapter.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EpisodeResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EpisodeResponse>() {
  /**
   * Indexes 0 to 9 here must match the when branches, and reordering either side would route
   * values into the wrong property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "show", "title", "url",
      "thumb", "seasonNumber", "episodeNumber", "duration", "videoFormats", "audioFormats")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * This adapter is shared by seasonNumber, episodeNumber and duration.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "seasonNumber")

  override fun toString(): String = "GeneratedJsonAdapter(${"EpisodeResponse"})"

  override fun fromJson(reader: JsonReader): EpisodeResponse {
    var id: String? = null
    var show: String? = null
    var title: String? = null
    var url: String? = null
    var thumb: String? = null
    // These are kept as Long? instead of 0L, so an absent key can be told apart from a real 0 and
    // reported by missingProperty.
    var seasonNumber: Long? = null
    var episodeNumber: Long? = null
    var duration: Long? = null
    var videoFormats: String? = null
    var audioFormats: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          show = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("show", "show", reader)
        }
        2 -> {
          title = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("title", "title", reader)
        }
        3 -> {
          url = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("url", "url", reader)
        }
        4 -> {
          thumb = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("thumb", "thumb", reader)
        }
        5 -> {
          // A JSON null here throws unexpectedNull at once, before the rest of the object is read.
          seasonNumber = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("seasonNumber", "seasonNumber", reader)
        }
        6 -> {
          episodeNumber = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("episodeNumber", "episodeNumber", reader)
        }
        7 -> {
          duration = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("duration", "duration", reader)
        }
        8 -> {
          videoFormats = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("videoFormats", "videoFormats", reader)
        }
        9 -> {
          audioFormats = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("audioFormats", "audioFormats", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue also consumes nested objects or arrays, so a value of any shape under an
          // unknown key is discarded.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Properties are checked in declaration order, so when id and url are both missing the error
    // names id; for example, an object with only id fails on show.
    return EpisodeResponse(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      show = show ?: throw Util.missingProperty("show", "show", reader),
      title = title ?: throw Util.missingProperty("title", "title", reader),
      url = url ?: throw Util.missingProperty("url", "url", reader),
      thumb = thumb ?: throw Util.missingProperty("thumb", "thumb", reader),
      seasonNumber = seasonNumber ?: throw Util.missingProperty("seasonNumber", "seasonNumber",
          reader),
      episodeNumber = episodeNumber ?: throw Util.missingProperty("episodeNumber", "episodeNumber",
          reader),
      duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
      videoFormats = videoFormats ?: throw Util.missingProperty("videoFormats", "videoFormats",
          reader),
      audioFormats = audioFormats ?: throw Util.missingProperty("audioFormats", "audioFormats",
          reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: EpisodeResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in declaration order whatever order they were read in, so reading and then
    // writing reorders keys and drops unknown ones.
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
    writer.name("videoFormats")
    stringAdapter.toJson(writer, value.videoFormats)
    writer.name("audioFormats")
    stringAdapter.toJson(writer, value.audioFormats)
    writer.endObject()
  }
}
