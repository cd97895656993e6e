/*
 * Converts between a JSON media object and PlexMedia in both directions. Moshi supplies one
 * adapter per value type when this adapter is built, and every field of that type shares it.
 * fromJson matches each key against options by index, parses the value into a nullable local, then
 * copies only the values that appeared onto a fresh PlexMedia, so absent keys keep its defaults.
 * toJson writes all fourteen keys in a fixed order under the same names fromJson reads, including
 * "Part" for the parts list.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PlexMediaJsonAdapter(moshi: Moshi) : JsonAdapter<PlexMedia>() {
  /**
   * selectName returns a position in this list, and the when branches in fromJson are keyed by
   * those positions, so inserting or reordering a name shifts every later branch. Matching is
   * exact, so "Part" must stay capitalized to reach parts.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("aspectRatio", "audioChannels", "audioCodec",
      "bitrate", "container", "duration", "height", "id", "Part", "videoCodec", "videoFrameRate", "videoProfile",
      "videoResolution", "width")

  /**
   * The last argument only labels the lookup in error messages. This Double adapter serves
   * aspectRatio, and each adapter below likewise serves every field of its type.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "aspectRatio")
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "audioChannels")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "audioCodec")
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "duration")
  /**
   * Elements go through whatever adapter Moshi holds for PlexPart, and the lookup runs here, so a
   * missing adapter fails when this adapter is built.
   */
  private val listOfPlexPartAdapter: JsonAdapter<List<PlexPart>> = moshi.adapter(
      Types.newParameterizedType(List::class.java, PlexPart::class.java), emptySet(), "parts")

  override fun toString(): String = buildString(31) { append("GeneratedJsonAdapter(PlexMedia)") }

  /**
   * A local left null means its key never appeared. A key that appears with a JSON null throws a
   * JsonDataException naming both property and key, and a repeated key keeps its last value.
   * Example: {"width":1920,"extra":1,"width":1280} gives width 1280, skips extra, and leaves the
   * other thirteen properties as PlexMedia() sets them.
   */
  override fun fromJson(reader: JsonReader): PlexMedia {
    var aspectRatio: Double? = null
    var audioChannels: Int? = null
    var audioCodec: String? = null
    var bitrate: Int? = null
    var container: String? = null
    var duration: Long? = null
    var height: Int? = null
    var id: Long? = null
    var parts: List<PlexPart>? = null
    var videoCodec: String? = null
    var videoFrameRate: String? = null
    var videoProfile: String? = null
    var videoResolution: String? = null
    var width: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> aspectRatio = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("aspectRatio", "aspectRatio", reader)
        1 -> audioChannels = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audioChannels", "audioChannels", reader)
        2 -> audioCodec = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audioCodec", "audioCodec", reader)
        3 -> bitrate = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bitrate", "bitrate", reader)
        4 -> container = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("container", "container", reader)
        5 -> duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
        6 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
        7 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        // Here the property name (parts) and the JSON key (Part) differ, and the error reports
        // both.
        8 -> parts = listOfPlexPartAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parts", "Part", reader)
        9 -> videoCodec = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoCodec", "videoCodec", reader)
        10 -> videoFrameRate = stringAdapter.fromJson(
            reader) ?: throw Util.unexpectedNull("videoFrameRate", "videoFrameRate", reader)
        11 -> videoProfile = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoProfile", "videoProfile", reader)
        12 -> videoResolution = stringAdapter.fromJson(
            reader) ?: throw Util.unexpectedNull("videoResolution", "videoResolution", reader)
        13 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
      }
    }
    reader.endObject()

    // Building on a fresh instance and falling back with ?: means only keys seen in the input
    // replace defaults, so an empty object {} yields PlexMedia() unchanged.
    val plexMedia = PlexMedia()
    plexMedia.aspectRatio = aspectRatio ?: plexMedia.aspectRatio
    plexMedia.audioChannels = audioChannels ?: plexMedia.audioChannels
    plexMedia.audioCodec = audioCodec ?: plexMedia.audioCodec
    plexMedia.bitrate = bitrate ?: plexMedia.bitrate
    plexMedia.container = container ?: plexMedia.container
    plexMedia.duration = duration ?: plexMedia.duration
    plexMedia.height = height ?: plexMedia.height
    plexMedia.id = id ?: plexMedia.id
    plexMedia.parts = parts ?: plexMedia.parts
    plexMedia.videoCodec = videoCodec ?: plexMedia.videoCodec
    plexMedia.videoFrameRate = videoFrameRate ?: plexMedia.videoFrameRate
    plexMedia.videoProfile = videoProfile ?: plexMedia.videoProfile
    plexMedia.videoResolution = videoResolution ?: plexMedia.videoResolution
    plexMedia.width = width ?: plexMedia.width
    return plexMedia
  }

  /**
   * Every property is written, defaults included, under exactly the keys fromJson reads. A null
   * value throws, and nullSafe() wraps the adapter to write JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: PlexMedia?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("aspectRatio")
    doubleAdapter.toJson(writer, value_.aspectRatio)
    writer.name("audioChannels")
    intAdapter.toJson(writer, value_.audioChannels)
    writer.name("audioCodec")
    stringAdapter.toJson(writer, value_.audioCodec)
    writer.name("bitrate")
    intAdapter.toJson(writer, value_.bitrate)
    writer.name("container")
    stringAdapter.toJson(writer, value_.container)
    writer.name("duration")
    longAdapter.toJson(writer, value_.duration)
    writer.name("height")
    intAdapter.toJson(writer, value_.height)
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("Part")
    listOfPlexPartAdapter.toJson(writer, value_.parts)
    writer.name("videoCodec")
    stringAdapter.toJson(writer, value_.videoCodec)
    writer.name("videoFrameRate")
    stringAdapter.toJson(writer, value_.videoFrameRate)
    writer.name("videoProfile")
    stringAdapter.toJson(writer, value_.videoProfile)
    writer.name("videoResolution")
    stringAdapter.toJson(writer, value_.videoResolution)
    writer.name("width")
    intAdapter.toJson(writer, value_.width)
    writer.endObject()
  }
}
