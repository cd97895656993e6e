/*
 * Maps PlaylistEntity to and from a four-field JSON object, using a String adapter for id, title
 * and contents and a long adapter for updatedAt. fromJson gathers known fields into nullable
 * locals and skips unknown names. It constructs the entity after endObject and throws if any field
 * was missing or null. toJson writes the fields in declaration order and rejects a null value.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

/**
 * Moshi adapter for [PlaylistEntity].
 */
class PlaylistEntityJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PlaylistEntity>() {

  /**
   * Positions 0 to 3 here are the numbers matched in the when of fromJson, so the two must change
   * together.
   */
  private val options = JsonReader.Options.of(
    "id", "title", "updatedAt", "contents"
  )

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "id")

  private val longAdapter: JsonAdapter<Long> =
    moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "updatedAt")

  override fun toString() = "GeneratedJsonAdapter(PlaylistEntity)"

  override fun fromJson(reader: JsonReader): PlaylistEntity {
    var id: String? = null
    var title: String? = null
    var updatedAt: Long? = null
    var contents: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> title = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("title", "title", reader)
        // A JSON null here throws instead of becoming 0.
        2 -> updatedAt = longAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
        3 -> contents = stringAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("contents", "contents", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    return PlaylistEntity(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      title = title ?: throw Util.missingProperty("title", "title", reader),
      updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
      contents = contents ?: throw Util.missingProperty("contents", "contents", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value_: PlaylistEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.run {
      beginObject()
      name("id")
      stringAdapter.toJson(writer, value_.id)
      name("title")
      stringAdapter.toJson(writer, value_.title)
      name("updatedAt")
      longAdapter.toJson(writer, value_.updatedAt)
      name("contents")
      // contents is written as one JSON string, so any nested playlist JSON ends up escaped inside
      // that string rather than appearing as an object.
      stringAdapter.toJson(writer, value_.contents)
      endObject()
    }
  }

}
