/*
 * Reads and writes QTVSetupConfirm as a one-property JSON object through Moshi. fromJson keeps
 * serverId in a nullable local, skips any other name and builds the object after endObject; toJson
 * writes the single name and value.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class QTVSetupConfirmJsonAdapter(
  moshi: Moshi
) : JsonAdapter<QTVSetupConfirm>() {
  private val options: JsonReader.Options = JsonReader.Options.of("serverId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "serverId")

  /**
   * A JSON null for serverId throws at once, and an object lacking it throws missingProperty after
   * the closing brace: {} fails, while {"serverId":"s","x":[1]} gives serverId "s".
   */
  override fun fromJson(reader: JsonReader): QTVSetupConfirm {
    var serverId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> serverId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverId",
            "serverId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return QTVSetupConfirm(
        serverId = serverId ?: throw Util.missingProperty("serverId", "serverId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: QTVSetupConfirm?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("serverId")
    stringAdapter.toJson(writer, value_.serverId)
    writer.endObject()
  }

  /**
   * 37 is the exact length of the result: 21 for the prefix, 15 for the class name, 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("QTVSetupConfirm").append(')')
    }
}
