/*
 * Converts PlexServerConnection to and from a JSON object with Moshi, one key per property.
 * fromJson collects each recognized key into a nullable local and skips unknown keys. It builds
 * the object only after the whole object has been read and every key has been seen. toJson writes
 * all seven keys in a fixed order. The name table and the three type adapters are built once per
 * instance, and each type adapter serves every property of its type.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PlexServerConnectionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PlexServerConnection>() {
  /**
   * Each name's position in this list is its branch number in fromJson's when, so reordering the
   * list without renumbering the branches would put values into the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("IPv6",
      "address", "local", "port", "protocol", "relay", "uri")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "IPv6")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "address")

  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.java, emptySet(), "port")

  /**
   * The capacity of 42 is exactly the length of the resulting text: 21 + 20 + 1 characters.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("PlexServerConnection").append(')')
  }

  override fun fromJson(reader: JsonReader): PlexServerConnection {
    var iPv6: Boolean? = null
    var address: String? = null
    var local: Boolean? = null
    var port: Int? = null
    var protocol: String? = null
    var relay: Boolean? = null
    var uri: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key present with an explicit JSON null throws here rather than counting as missing,
        // and a repeated key overwrites the earlier value.
        0 -> iPv6 = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("IPv6", "IPv6", reader)
        1 -> address = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("address", "address", reader)
        2 -> local = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("local", "local", reader)
        3 -> port = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("port", "port", reader)
        4 -> protocol = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("protocol", "protocol", reader)
        5 -> relay = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("relay", "relay", reader)
        6 -> uri = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("uri", "uri", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value is skipped along with the name so the reader stays positioned on the next
          // key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null and throws missingProperty, so an object
    // lacking "relay" fails even when the other six keys are present.
    return PlexServerConnection(
        IPv6 = iPv6 ?: throw Util.missingProperty("IPv6", "IPv6", reader),
        address = address ?: throw Util.missingProperty("address", "address",
            reader),
        local = local ?: throw Util.missingProperty("local", "local", reader),
        port = port ?: throw Util.missingProperty("port", "port", reader),
        protocol = protocol ?: throw Util.missingProperty("protocol",
            "protocol", reader),
        relay = relay ?: throw Util.missingProperty("relay", "relay", reader),
        uri = uri ?: throw Util.missingProperty("uri", "uri", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PlexServerConnection?) {
    // A null value is rejected rather than written, so callers that need null output must use the
    // nullSafe wrapper named in the message.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("IPv6")
    booleanAdapter.toJson(writer, value_.IPv6)
    writer.name("address")
    stringAdapter.toJson(writer, value_.address)
    writer.name("local")
    booleanAdapter.toJson(writer, value_.local)
    writer.name("port")
    intAdapter.toJson(writer, value_.port)
    writer.name("protocol")
    stringAdapter.toJson(writer, value_.protocol)
    writer.name("relay")
    booleanAdapter.toJson(writer, value_.relay)
    writer.name("uri")
    stringAdapter.toJson(writer, value_.uri)
    writer.endObject()
  }
}
