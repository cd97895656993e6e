/*
 * Reads and writes StudioEntity JSON through Moshi. Because id is not a constructor parameter,
 * reading builds the entity from name alone and then assigns id only when the JSON supplied one.
 * Writing always emits both fields.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StudioEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StudioEntity>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
      emptySet(), "id")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("StudioEntity").append(')') }

  /**
   * Only name is required, and unknown keys are skipped.
   */
  override fun fromJson(reader: JsonReader): StudioEntity {
    var name: String? = null
    var id: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("name", "name", reader)
        // An explicit null id still throws, so only a missing id key falls back to the default.
        1 -> id = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("id", "id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StudioEntity(
        name = name ?: throw Util.missingProperty("name", "name", reader)
    ).apply {
          // If the JSON had no id key, id is still null here and the property keeps its default 0.
          // For example, {"name":"A"} yields id 0.
          this.id = id ?: this.id
        }
  }

  override fun toJson(writer: JsonWriter, value_: StudioEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
