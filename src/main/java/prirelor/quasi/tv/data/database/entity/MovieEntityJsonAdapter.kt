/*
 * Converts MovieEntity to and from a JSON object with six fields, using one shared String adapter
 * for five of them and a long adapter for year. Reading stores each recognized field in a nullable
 * local and skips unknown names. It builds the entity only after the object closes, so every field
 * must be present and non-null. Writing emits the same six names in a fixed order.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

/**
 * Moshi adapter for [MovieEntity].
 */
class MovieEntityJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MovieEntity>() {

  /**
   * Option indices are positional: indices 0 to 5 here must match the when branches in fromJson,
   * so reordering names means renumbering the branches.
   */
  private val options = JsonReader.Options.of(
    "id", "name", "key", "year", "contentRating", "thumb"
  )

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "id")

  private val longAdapter: JsonAdapter<Long> =
    moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "year")

  override fun toString() = "GeneratedJsonAdapter(MovieEntity)"

  override fun fromJson(reader: JsonReader): MovieEntity {
    // Locals start as null so that a field absent from the input can be detected: any null left
    // after the loop means that field was missing.
    var id: String? = null
    var name: String? = null
    var key: String? = null
    var year: Long? = null
    var contentRating: String? = null
    var thumb: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a known field throws right away, while a repeated key simply overwrites
        // the earlier value.
        0 -> id = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> key = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("key", "key", reader)
        3 -> year = longAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("year", "year", reader)
        4 -> contentRating = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("contentRating", "contentRating", reader)
        5 -> thumb = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("thumb", "thumb", reader)
        -1 -> {
          // Unknown keys are skipped together with their values so the loop can keep reading the
          // remaining fields.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    return MovieEntity(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      name = name ?: throw Util.missingProperty("name", "name", reader),
      key = key ?: throw Util.missingProperty("key", "key", reader),
      year = year ?: throw Util.missingProperty("year", "year", reader),
      contentRating = contentRating ?: throw Util.missingProperty("contentRating", "contentRating", reader),
      thumb = thumb ?: throw Util.missingProperty("thumb", "thumb", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value_: MovieEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.run {
      beginObject()
      name("id")
      stringAdapter.toJson(writer, value_.id)
      name("name")
      stringAdapter.toJson(writer, value_.name)
      name("key")
      stringAdapter.toJson(writer, value_.key)
      name("year")
      longAdapter.toJson(writer, value_.year)
      name("contentRating")
      stringAdapter.toJson(writer, value_.contentRating)
      name("thumb")
      stringAdapter.toJson(writer, value_.thumb)
      endObject()
    }
  }

}
