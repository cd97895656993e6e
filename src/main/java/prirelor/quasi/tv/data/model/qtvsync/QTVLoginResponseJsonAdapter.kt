/*
 * Reads and writes QTVLoginResponse as a JSON object through Moshi using one String adapter.
 * fromJson collects the three values by table index, skipping unknown names, and checks them after
 * endObject; toJson writes them in the same order.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class QTVLoginResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<QTVLoginResponse>() {
  /**
   * The order sets the indices: 0 token, 1 serverType, 2 serverId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("token", "serverType",
      "serverId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "token")

  /**
   * A JSON null for any property throws immediately. A missing one throws after the closing brace,
   * checked token first, so {"serverId":"s"} reports token.
   */
  override fun fromJson(reader: JsonReader): QTVLoginResponse {
    var token: String? = null
    var serverType: String? = null
    var serverId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)
        1 -> serverType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverType",
            "serverType", reader)
        2 -> serverId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverId",
            "serverId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return QTVLoginResponse(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        serverType = serverType ?: throw Util.missingProperty("serverType", "serverType", reader),
        serverId = serverId ?: throw Util.missingProperty("serverId", "serverId", reader)
    )
  }

  /**
   * Writes token, serverType and serverId in that order; null input throws because every property
   * is required.
   */
  override fun toJson(writer: JsonWriter, value_: QTVLoginResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("serverType")
    stringAdapter.toJson(writer, value_.serverType)
    writer.name("serverId")
    stringAdapter.toJson(writer, value_.serverId)
    writer.endObject()
  }

  /**
   * 38 = 21 + 16 + 1, the exact length of the result.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("QTVLoginResponse").append(')')
    }
}
