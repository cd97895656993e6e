/*
 * Converts MediaCollection to and from a JSON object with the required fields "id", "title" and
 * "updatedAt". fromJson walks the object once, puts each known field into a nullable local and
 * skips unknown keys. The object is built only after endObject. Both string fields share one
 * adapter.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class MediaCollectionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MediaCollection>() {
  /**
   * The index of each name here is what selectName returns, matching the branches below: 0 id, 1
   * title, 2 updatedAt.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "updatedAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "updatedAt")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("MediaCollection").append(')') }

  override fun fromJson(reader: JsonReader): MediaCollection {
    var id: String? = null
    var title: String? = null
    var updatedAt: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is rejected here, which differs from a missing key; that case is
          // caught when the object is built.
          id = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("title", "title", reader)
        }
        2 -> {
          updatedAt = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
        }
        -1 -> {
          // Skipping both the name and the value of an unrecognised pair keeps the reader lined up
          // on the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, so missingProperty reports the first absent
    // field in the order id, title, updatedAt.
    return MediaCollection(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MediaCollection?) {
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
    writer.endObject()
  }
}
