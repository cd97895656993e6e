/*
 * Converts ServerInfo to and from a JSON object with the single integer key webAdminPort. fromJson
 * scans the object, skipping unknown keys, and keeps the last webAdminPort value it sees. It
 * builds ServerInfo only after the object closes. toJson rejects null and writes just that one
 * key.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ServerInfoJsonAdapter(moshi: Moshi) : JsonAdapter<ServerInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("webAdminPort")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "webAdminPort")

  public override fun fromJson(reader: JsonReader): ServerInfo {
    var webAdminPort: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null is rejected immediately, while a repeated key simply overwrites the
          // earlier value.
          webAdminPort = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("webAdminPort",
              "webAdminPort", reader)
        }
      }
    }
    reader.endObject()
    // An object without webAdminPort, such as {}, throws missingProperty because the field has no
    // default.
    return ServerInfo(
      webAdminPort = webAdminPort ?: throw Util.missingProperty("webAdminPort", "webAdminPort",
          reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ServerInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("webAdminPort")
    intAdapter.toJson(writer, value_.webAdminPort)
    writer.endObject()
  }

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ServerInfo").append(')')
    }
}
