/*
 * Reads and writes ShowEntity as a JSON object with six named fields through Moshi. Reading
 * matches each name against a prebuilt options table, fills nullable locals, skips unknown names,
 * then builds the entity, throwing if any field was null or absent. Writing emits all six fields
 * in a fixed order through two shared delegate adapters, one for strings and one for longs.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ShowEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShowEntity>() {
  /**
   * The option indexes 0 to 5 follow this order and must stay in step with the branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "name",
      "key",
      "studioId",
      "year",
      "thumb")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * This adapter is looked up with the primitive long class, and the same instance serves both
   * studioId and year.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
      emptySet(), "studioId")


  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ShowEntity").append(')') }

  override fun fromJson(reader: JsonReader): ShowEntity {
    var id: String? = null
    var name: String? = null
    var key: String? = null
    var studioId: Long? = null
    var year: Long? = null
    var thumb: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of a matched name or -1 for an unknown one. A key that
      // appears twice overwrites the earlier value.
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected at once. An absent key is caught only after the loop,
        // by missingProperty.
        0 -> id = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("name", "name", reader)
        2 -> key = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("key", "key", reader)
        3 -> studioId = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("studioId", "studioId", reader)
        4 -> year = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("year", "year", reader)
        5 -> thumb = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("thumb", "thumb", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every field is required. For example, an object lacking thumb reaches this point with thumb
    // still null and throws missingProperty.
    return ShowEntity(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        key = key ?: throw Util.missingProperty("key", "key", reader),
        studioId = studioId ?: throw Util.missingProperty("studioId", "studioId", reader),
        year = year ?: throw Util.missingProperty("year", "year", reader),
        thumb = thumb ?: throw Util.missingProperty("thumb", "thumb", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ShowEntity?) {
    // Null is refused rather than written, so callers that need to write null must wrap this
    // adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("studioId")
    longAdapter.toJson(writer, value_.studioId)
    writer.name("year")
    longAdapter.toJson(writer, value_.year)
    writer.name("thumb")
    stringAdapter.toJson(writer, value_.thumb)
    writer.endObject()
  }
}
