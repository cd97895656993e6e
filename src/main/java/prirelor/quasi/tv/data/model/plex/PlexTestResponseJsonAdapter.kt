/*
 * Reads any JSON object into a new PlexTestResponse by skipping every key, and writes any value
 * back as an empty object.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PlexTestResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PlexTestResponse>() {
  /**
   * With no names listed, selectName returns -1 for every key, so only the skip branch ever runs.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  /**
   * 38 is the exact length of the text: 21 + 16 + 1 characters.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PlexTestResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): PlexTestResponse {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PlexTestResponse()
  }

  override fun toJson(writer: JsonWriter, value_: PlexTestResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
