/*
 * Converts MediaCollectionEntity to and from a JSON object with the keys id, title, updatedAt and
 * contents, using Moshi. Reading matches each key against a prebuilt option table. It decodes
 * strings and longs with adapters fetched once from the Moshi instance. It builds the entity only
 * after the object closes. Writing always emits all four keys in a fixed order.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class MediaCollectionEntityJsonAdapter(moshi: Moshi) :
        JsonAdapter<MediaCollectionEntity>() {
  /**
   * The order here sets the indices that selectName returns: 0 for id, 1 for title, 2 for
   * updatedAt and 3 for contents.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "updatedAt",
      "contents")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "updatedAt")

  public override fun toString(): String = "GeneratedJsonAdapter(MediaCollectionEntity)"

  /**
   * Keys may come in any order, and a repeated key overwrites the earlier value. An explicit null
   * in any known field throws at once.
   */
  public override fun fromJson(reader: JsonReader): MediaCollectionEntity {
    var id: String? = null
    var title: String? = null
    var updatedAt: Long? = null
    var contents: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader)
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          title = stringAdapter.fromJson(reader)
          if (title == null) {
            throw Util.unexpectedNull("title", "title", reader)
          }
        }
        2 -> {
          updatedAt = longAdapter.fromJson(reader)
          if (updatedAt == null) {
            throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
          }
        }
        3 -> {
          contents = stringAdapter.fromJson(reader)
          if (contents == null) {
            throw Util.unexpectedNull("contents", "contents", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value drops an unknown key together with its whole
          // value, even a nested one.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If any of the four keys never appeared, a missing-property error is thrown. For example, an
    // object with only id and title fails on updatedAt.
    return MediaCollectionEntity(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
        contents = contents ?: throw Util.missingProperty("contents", "contents", reader)
    )
  }

  /**
   * A null entity throws NullPointerException rather than being written as JSON null.
   */
  public override fun toJson(writer: JsonWriter, value_: MediaCollectionEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("updatedAt")
    longAdapter.toJson(writer, value_.updatedAt)
    writer.name("contents")
    stringAdapter.toJson(writer, value_.contents)
    writer.endObject()
  }
}
