/*
 * Converts AmazonPayload to and from a JSON object with Moshi. fromJson reads the object in one
 * pass, matching each key to a position in options and keeping values in locals, then checks the
 * required fields after endObject. A bitmask records whether requestTime appeared, and that picks
 * either the plain constructor or the reflective default-arguments constructor cached in
 * constructorRef. toJson writes all five properties in a fixed order through the same string and
 * long adapters.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AmazonPayloadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AmazonPayload>() {
  /**
   * Order matters because selectName returns the position in this list, and each when branch below
   * is keyed to that position.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("receiptId", "userId",
      "productId", "packageName", "requestTime")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "receiptId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "requestTime")

  @Volatile
  private var constructorRef: Constructor<AmazonPayload>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"AmazonPayload"})"

  override fun fromJson(reader: JsonReader): AmazonPayload {
    var receiptId: String? = null
    var userId: String? = null
    var productId: String? = null
    var packageName: String? = null
    var requestTime: Long = 0L
    // Every bit starts set, and bit 4 (0x10) stands for requestTime, the only parameter with a
    // default; it is cleared once that key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null fails here with unexpectedNull, while a missing key is caught only after
          // endObject by missingProperty; a repeated key overwrites the earlier value.
          receiptId = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("receiptId", "receiptId", reader)
        }
        1 -> {
          userId = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("userId", "userId", reader)
        }
        2 -> {
          productId = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("productId", "productId", reader)
        }
        3 -> {
          packageName = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("packageName", "packageName", reader)
        }
        4 -> {
          requestTime = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("requestTime", "requestTime", reader)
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
    // With all five keys present the mask is -1 with 0x10 cleared, which is 0xffffffef, so the
    // ordinary constructor runs; without requestTime it stays -1 and the reflective path is taken.
    if (mask0 == 0xffffffef.toInt()) {
      return AmazonPayload(
        receiptId = receiptId ?: throw Util.missingProperty("receiptId", "receiptId", reader),
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        productId = productId ?: throw Util.missingProperty("productId", "productId", reader),
        packageName = packageName ?: throw Util.missingProperty("packageName", "packageName",
            reader),
        requestTime = requestTime
      )
    } else {
      // The default-arguments constructor takes the five values, the mask and a marker; because
      // bit 4 is still set, it ignores the 0L and uses the declared default.
      val localConstructor: Constructor<AmazonPayload> = this.constructorRef ?:
          AmazonPayload::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          receiptId ?: throw Util.missingProperty("receiptId", "receiptId", reader),
          userId ?: throw Util.missingProperty("userId", "userId", reader),
          productId ?: throw Util.missingProperty("productId", "productId", reader),
          packageName ?: throw Util.missingProperty("packageName", "packageName", reader),
          requestTime,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: AmazonPayload?) {
    // Only non-null values can be written, and Moshi's nullSafe() wrapper is how callers accept
    // null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("receiptId")
    stringAdapter.toJson(writer, value.receiptId)
    writer.name("userId")
    stringAdapter.toJson(writer, value.userId)
    writer.name("productId")
    stringAdapter.toJson(writer, value.productId)
    writer.name("packageName")
    stringAdapter.toJson(writer, value.packageName)
    writer.name("requestTime")
    longAdapter.toJson(writer, value.requestTime)
    writer.endObject()
  }
}
