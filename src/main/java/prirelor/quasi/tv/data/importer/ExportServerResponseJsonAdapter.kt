/*
 * Reads and writes ExportServerResponse as a JSON object with server and deviceName keys through
 * Moshi. fromJson walks the object, matches each name against options, and records in a bit mask
 * whether deviceName appeared. toJson always writes both keys. When deviceName is absent,
 * construction goes through the Kotlin default-argument constructor, which is looked up by
 * reflection and then cached.
 */
package prirelor.quasi.tv.data.importer

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ExportServerResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ExportServerResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("server", "deviceName")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "server")

  @Volatile
  private var constructorRef: Constructor<ExportServerResponse>? = null

  override fun fromJson(reader: JsonReader): ExportServerResponse {
    var server: String? = null
    var deviceName: String? = null
    // With all bits set, every defaultable parameter takes its default; clearing bit 1
    // (0xfffffffd) marks deviceName as supplied.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> server = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("server", "server", reader)
        1 -> {
          deviceName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceName",
              "deviceName", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xfffffffd only when deviceName was read, so the ordinary constructor can be
    // called directly.
    if (mask == 0xfffffffd.toInt()) {
      return ExportServerResponse(
          server = server ?: throw Util.missingProperty("server", "server", reader),
          deviceName = deviceName as String
      )
    } else {
      // The synthetic constructor takes both strings, the mask and a marker. Caching it in the
      // volatile field avoids repeated reflection, though concurrent first calls may each look it
      // up.
      val localConstructor = constructorRef ?:
          ExportServerResponse::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also{
          constructorRef = it
        }

      return localConstructor.newInstance(
          server ?: throw Util.missingProperty("server", "server", reader),
          deviceName,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ExportServerResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("server")
    stringAdapter.toJson(writer, value.server)
    writer.name("deviceName")
    stringAdapter.toJson(writer, value.deviceName)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ExportServerResponse)"
}
