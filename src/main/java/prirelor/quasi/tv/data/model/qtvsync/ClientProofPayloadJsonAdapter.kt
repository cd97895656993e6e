/*
 * Converts ClientProofPayload to and from JSON with Moshi. platform is required and null-checked,
 * while the four other keys go through a nullable adapter and each clears its own bit in a mask as
 * it is read. After endObject, a full mask of seen keys calls the constructor directly, and any
 * other mask goes through the cached default-arguments constructor so that absent keys take their
 * declared defaults. toJson always writes all five names in declaration order.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ClientProofPayloadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ClientProofPayload>() {
  private val options: JsonReader.Options = JsonReader.Options.of("platform", "originalJson",
      "signature", "receiptId", "amazonUserId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "platform")

  /**
   * Unlike stringAdapter, its results are not null-checked, so a JSON null for an optional key is
   * accepted and stored.
   */
  private val optionalStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "originalJson")

  @Volatile
  private var constructorRef: Constructor<ClientProofPayload>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"ClientProofPayload"})"

  override fun fromJson(reader: JsonReader): ClientProofPayload {
    var platform: String? = null
    var originalJson: String? = null
    var signature: String? = null
    var receiptId: String? = null
    var amazonUserId: String? = null
    // Bits 1 to 4 (0x2, 0x4, 0x8, 0x10) track the four optional parameters in declaration order,
    // and bit 0 for platform is never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          platform = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("platform", "platform", reader)
        }
        1 -> {
          // An explicit null still clears the bit, so the value is passed as null instead of being
          // defaulted; both give null for this field.
          originalJson = optionalStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          signature = optionalStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          receiptId = optionalStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          amazonUserId = optionalStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is -1 with bits 1 to 4 cleared, meaning every optional key appeared. If only
    // platform and signature are present, the mask is 0xfffffffb, the reflective path runs, and
    // the other three fields take their null defaults.
    if (mask0 == 0xffffffe1.toInt()) {
      return ClientProofPayload(
        platform = platform ?: throw Util.missingProperty("platform", "platform", reader),
        originalJson = originalJson,
        signature = signature,
        receiptId = receiptId,
        amazonUserId = amazonUserId
      )
    } else {
      // Stored in constructorRef for later calls, and the trailing null passed to newInstance
      // fills the marker parameter.
      val localConstructor: Constructor<ClientProofPayload> = this.constructorRef ?:
          ClientProofPayload::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
              it }
      return localConstructor.newInstance(
          platform ?: throw Util.missingProperty("platform", "platform", reader),
          originalJson,
          signature,
          receiptId,
          amazonUserId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ClientProofPayload?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("platform")
    stringAdapter.toJson(writer, value.platform)
    writer.name("originalJson")
    // When originalJson is null, whether its name is emitted depends on the writer's
    // serializeNulls setting.
    optionalStringAdapter.toJson(writer, value.originalJson)
    writer.name("signature")
    optionalStringAdapter.toJson(writer, value.signature)
    writer.name("receiptId")
    optionalStringAdapter.toJson(writer, value.receiptId)
    writer.name("amazonUserId")
    optionalStringAdapter.toJson(writer, value.amazonUserId)
    writer.endObject()
  }
}
