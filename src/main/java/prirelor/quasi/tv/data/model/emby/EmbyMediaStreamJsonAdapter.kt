/*
 * Turns JSON objects keyed Codec, Type and Height into EmbyMediaStream and back, using one shared
 * String adapter for all three values. fromJson walks the keys in any order, skips unknown ones
 * and throws on a JSON null for any known key. Keys that are left out keep the class's
 * empty-string defaults. toJson writes all three keys in a fixed order.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class EmbyMediaStreamJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyMediaStream>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Codec", "Type", "Height")

  /**
   * This one instance also reads type and height, since all three are non-null strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "codec")

  public override fun fromJson(reader: JsonReader): EmbyMediaStream {
    var codec: String? = null
    var type: String? = null
    var height: String? = null
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> codec = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("codec", "Codec",
            reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "Type",
            reader)
        2 -> height = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
            "Height", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName has to come first, so the reader is positioned on the value it then discards.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = EmbyMediaStream()
    // The Elvis operator keeps the constructor default, so an object without Codec yields a codec
    // equal to the empty string.
    result.codec = codec ?: result.codec
    result.type = type ?: result.type
    result.height = height ?: result.height
    return result
  }

  public override fun toJson(writer: JsonWriter, value: EmbyMediaStream?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Codec")
    stringAdapter.toJson(writer, value.codec)
    writer.name("Type")
    stringAdapter.toJson(writer, value.type)
    writer.name("Height")
    stringAdapter.toJson(writer, value.height)
    writer.endObject()
  }

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("EmbyMediaStream").append(')') }
}
