/*
 * Reads and writes QTVLoginRequest as a JSON object through Moshi, with one shared String adapter
 * for all four properties. Reading matches names by index, skips unknown ones and checks the
 * required values after endObject. Writing emits the four names in table order.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class QTVLoginRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<QTVLoginRequest>() {
  /**
   * Indices 0 to 3 in fromJson follow this order: username, password, deviceName, deviceType.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("username",
      "password", "deviceName", "deviceType")

  /**
   * Also reads deviceName, where a JSON null is kept as null instead of being rejected.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "username")

  /**
   * A null username, password or deviceType throws at once; username, password or deviceType
   * missing throws after endObject.
   */
  override fun fromJson(reader: JsonReader): QTVLoginRequest {
    var username: String? = null
    var password: String? = null
    var deviceName: String? = null
    var deviceType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
            "username", reader)
        1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
            "password", reader)
        // No null check here: a null or absent deviceName leaves the local null, and it is passed
        // to the constructor as is.
        2 -> deviceName = stringAdapter.fromJson(reader)
        3 -> deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType",
            "deviceType", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return QTVLoginRequest(
        username = username ?: throw Util.missingProperty("username", "username", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader),
        deviceName = deviceName,
        deviceType = deviceType ?: throw Util.missingProperty("deviceType", "deviceType", reader)
    )
  }

  /**
   * deviceName goes through the same adapter. A null one becomes a JSON null, which JsonWriter
   * drops together with its name unless serializeNulls is on.
   */
  override fun toJson(writer: JsonWriter, value_: QTVLoginRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("deviceName")
    stringAdapter.toJson(writer, value_.deviceName)
    writer.name("deviceType")
    stringAdapter.toJson(writer, value_.deviceType)
    writer.endObject()
  }

  /**
   * 37 = 21 + 15 + 1, the exact length of the result.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("QTVLoginRequest").append(')')
    }
}
