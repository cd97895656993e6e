/*
 * Converts ServerEntity to and from a JSON object with eight keys, each of them required and
 * non-null. fromJson reads each known key into a nullable local through one of three shared
 * adapters and skips unknown keys. Only after the object closes does it check that all eight were
 * seen, and then it builds the entity. toJson writes all eight keys in constructor order and
 * refuses a null entity.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A JsonAdapter for [ServerEntity] with Moshi.
 */
public class ServerEntityJsonAdapter(moshi: Moshi) : JsonAdapter<ServerEntity>() {
  /**
   * The index order here matches the when branches 0 to 7, and the two must stay in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "httpsRequired",
      "localAddress", "localPort", "remoteAddress", "remotePort", "authToken")

  /**
   * This one adapter handles all five string keys, including id, name and authToken.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "httpsRequired")

  /**
   * Shared by localPort and remotePort; no range check is applied to the port values.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "localPort")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ServerEntity").append(')') }

  public override fun fromJson(reader: JsonReader): ServerEntity {
    reader.beginObject()
        var id: String? = null
        var name: String? = null
        var httpsRequired: Boolean? = null
        var localAddress: String? = null
        var localPort: Int? = null
        var remoteAddress: String? = null
        var remotePort: Int? = null
        var authToken: String? = null
        // A repeated key overwrites the earlier value, so the last occurrence wins.
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            // An explicit JSON null for any key fails at once with unexpectedNull, before the rest
            // of the object is read.
            0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                reader)
            1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                reader)
            2 -> httpsRequired = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("httpsRequired",
                "httpsRequired", reader)
            3 -> localAddress = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localAddress",
                "localAddress", reader)
            4 -> localPort = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localPort",
                "localPort", reader)
            5 -> remoteAddress = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remoteAddress",
                "remoteAddress", reader)
            6 -> remotePort = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remotePort",
                "remotePort", reader)
            7 -> authToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authToken",
                "authToken", reader)
            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              // skipValue also consumes any nested object or array under the unknown key.
              reader.skipValue()
            }
          }
        }
    reader.endObject()
        // A key that never appeared leaves its local null and throws missingProperty here, naming
        // the first missing key in constructor order; e.g. an object lacking both remotePort and
        // authToken reports remotePort.
        return ServerEntity(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        httpsRequired = httpsRequired ?: throw Util.missingProperty("httpsRequired", "httpsRequired",
            reader),
        localAddress = localAddress ?: throw Util.missingProperty("localAddress", "localAddress",
            reader),
        localPort = localPort ?: throw Util.missingProperty("localPort", "localPort", reader),
        remoteAddress = remoteAddress ?: throw Util.missingProperty("remoteAddress", "remoteAddress",
            reader),
        remotePort = remotePort ?: throw Util.missingProperty("remotePort", "remotePort", reader),
        authToken = authToken ?: throw Util.missingProperty("authToken", "authToken", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ServerEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in constructor order, and authToken is included in the output.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("httpsRequired")
    booleanAdapter.toJson(writer, value_.httpsRequired)
    writer.name("localAddress")
    stringAdapter.toJson(writer, value_.localAddress)
    writer.name("localPort")
    intAdapter.toJson(writer, value_.localPort)
    writer.name("remoteAddress")
    stringAdapter.toJson(writer, value_.remoteAddress)
    writer.name("remotePort")
    intAdapter.toJson(writer, value_.remotePort)
    writer.name("authToken")
    stringAdapter.toJson(writer, value_.authToken)
    writer.endObject()
  }
}
