/*
 * Reads and writes QTVContentId as a one-property JSON object through Moshi. fromJson keeps
 * contentId in a nullable local, skips any other name and builds the object after endObject;
 * toJson writes the single name and value.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class QTVContentIdJsonAdapter(
  moshi: Moshi
) : JsonAdapter<QTVContentId>() {
  private val options: JsonReader.Options = JsonReader.Options.of("contentId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "contentId")

  /**
   * A JSON null for contentId throws at once, and an object without it throws missingProperty
   * after the closing brace: {} fails, while {"contentId":"a","x":2} gives contentId "a".
   */
  override fun fromJson(reader: JsonReader): QTVContentId {
    var contentId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> contentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentId",
            "contentId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return QTVContentId(
        contentId = contentId ?: throw Util.missingProperty("contentId", "contentId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: QTVContentId?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentId")
    stringAdapter.toJson(writer, value_.contentId)
    writer.endObject()
  }

  /**
   * 34 is the exact length of the result: 21 for the prefix, 12 for the class name, 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("QTVContentId").append(')')
    }
}
