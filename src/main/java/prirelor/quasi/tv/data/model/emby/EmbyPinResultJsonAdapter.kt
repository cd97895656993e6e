/*
 * Reads and writes EmbyPinResult as a JSON object with Pin, AccessToken and IsConfirmed. Pin and
 * IsConfirmed reject a JSON null and fall back to the class defaults when absent. AccessToken is
 * nullable and tracked by a presence flag. fromJson fills the locals first and only then builds
 * the result; toJson emits all three keys in order.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class EmbyPinResultJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyPinResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Pin", "AccessToken",
      "IsConfirmed")

  private val pinAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "pin")

  /**
   * Typed String? because the model property is nullable, so no null check follows its reads.
   */
  private val accessTokenAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "accessToken")

  private val isConfirmedAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isConfirmed")

  public override fun fromJson(reader: JsonReader): EmbyPinResult {
    var pin: String? = null
    var accessToken: String? = null
    // The flag is needed because null is a valid token value. An absent AccessToken keeps the
    // default empty string, while "AccessToken": null overwrites it with null.
    var accessToken_isSet = false
    var isConfirmed: Boolean? = null
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null Pin throws instead of falling back to the empty default.
        0 -> pin = pinAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pin", "Pin", reader)
        1 -> {
          accessToken = accessTokenAdapter.fromJson(reader)
          accessToken_isSet = true
        }
        2 -> isConfirmed = isConfirmedAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isConfirmed",
            "IsConfirmed", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = EmbyPinResult()
    result.pin = pin ?: result.pin
    if (accessToken_isSet) {
      result.accessToken = accessToken
    }
    // A missing IsConfirmed leaves false, while "IsConfirmed": true sets true.
    result.isConfirmed = isConfirmed ?: result.isConfirmed
    return result
  }

  public override fun toJson(writer: JsonWriter, value: EmbyPinResult?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Pin")
    pinAdapter.toJson(writer, value.pin)
    writer.name("AccessToken")
    accessTokenAdapter.toJson(writer, value.accessToken)
    writer.name("IsConfirmed")
    isConfirmedAdapter.toJson(writer, value.isConfirmed)
    writer.endObject()
  }

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("EmbyPinResult").append(')') }
}
