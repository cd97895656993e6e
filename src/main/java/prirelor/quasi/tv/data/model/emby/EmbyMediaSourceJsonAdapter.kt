/*
 * Reads and writes EmbyMediaSource as a JSON object keyed Id, Container and MediaStreams. fromJson
 * collects values into nullable locals, then builds an EmbyMediaSource and overwrites only the
 * properties whose keys appeared. toJson always writes all three keys. Unknown keys are skipped,
 * so extra fields do not stop parsing.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class EmbyMediaSourceJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyMediaSource>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Id", "Container", "MediaStreams")

  /**
   * Reads and writes both the Id and the Container values, since each is a non-null String.
   */
  private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val mediaStreamsAdapter: JsonAdapter<List<EmbyMediaStream>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EmbyMediaStream::class.java),
      emptySet(), "mediaStreams")

  public override fun fromJson(reader: JsonReader): EmbyMediaSource {
    var id: String? = null
    var container: String? = null
    var mediaStreams: List<EmbyMediaStream>? = null
    // MediaStreams may be null, so a separate flag, not a null check, tells a JSON null apart from
    // an absent key.
    var mediaStreams_isSet = false
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null Id throws, and the error names both the Kotlin property and the JSON key.
        0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "Id", reader)
        1 -> container = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("container",
            "Container", reader)
        2 -> {
          mediaStreams = mediaStreamsAdapter.fromJson(reader)
          mediaStreams_isSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = EmbyMediaSource()
    result.id = id ?: result.id
    result.container = container ?: result.container
    // For example, "MediaStreams": null sets the property to null, while leaving the key out keeps
    // the class default.
    if (mediaStreams_isSet) {
      result.mediaStreams = mediaStreams
    }
    return result
  }

  public override fun toJson(writer: JsonWriter, value: EmbyMediaSource?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Id")
    idAdapter.toJson(writer, value.id)
    writer.name("Container")
    idAdapter.toJson(writer, value.container)
    writer.name("MediaStreams")
    mediaStreamsAdapter.toJson(writer, value.mediaStreams)
    writer.endObject()
  }

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("EmbyMediaSource").append(')') }
}
