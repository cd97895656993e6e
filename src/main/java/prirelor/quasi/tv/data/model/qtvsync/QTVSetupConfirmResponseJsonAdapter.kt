/*
 * Reads and writes QTVSetupConfirmResponse as a JSON object with Moshi. Keys are matched against a
 * fixed option list, and values are delegated to shared boolean and string adapters. fromJson
 * collects the fields and records in a bitmask whether contentServerId was seen. It then calls the
 * primary constructor directly, or calls the synthetic defaults constructor by reflection so the
 * Kotlin default applies.
 */
package prirelor.quasi.tv.data.model.qtvsync

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class QTVSetupConfirmResponseJsonAdapter(moshi: Moshi) : JsonAdapter<QTVSetupConfirmResponse>() {
  /**
   * selectName returns indices into this list, so the when branches 0, 1 and 2 rely on this exact
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "isConfirmed",
      "serverType", "contentServerId")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "isConfirmed")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(kotlin.String::class.java,
      emptySet(), "serverType")

  @Volatile
  private var constructor: Constructor<QTVSetupConfirmResponse>? = null

  public override fun fromJson(reader: JsonReader): QTVSetupConfirmResponse {
    var isConfirmed: Boolean? = null
    var serverType: String? = null
    var contentServerId: String? = null
    // A set bit 2 tells the synthetic constructor to use contentServerId's default; starting at -1
    // marks it defaulted until the key is read.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null fails here instead of falling back, because the property is
          // non-null.
          isConfirmed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isConfirmed",
                  "isConfirmed", reader)
        }
        1 -> {
          serverType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverType",
                  "serverType", reader)
        }
        2 -> {
          contentServerId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentServerId",
                  "contentServerId", reader)
          // 0xfffffffB is -1 with bit 2 (value 4) cleared, so the default is no longer requested;
          // for example, {"isConfirmed":true,"serverType":"a","contentServerId":"7"} ends with
          // this mask.
          mask = 0xfffffffB.toInt()
        }
      }
    }
    reader.endObject()

    // Constructor with all 3 parameters
    return if (mask == 0xfffffffB.toInt()) {
      QTVSetupConfirmResponse(
        isConfirmed = isConfirmed ?: throw Util.missingProperty("isConfirmed", "isConfirmed",
            reader),
        serverType = serverType ?: throw Util.missingProperty("serverType", "serverType", reader),
        contentServerId = contentServerId as String
      )
    } else {
      // Ignore other constructors because the default value behavior is not preserved otherwise
      val localConstructor: Constructor<QTVSetupConfirmResponse> = this.constructor ?:
          QTVSetupConfirmResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructor = it }
      // Reached when contentServerId was absent: null is passed for it, and mask -1 makes the
      // constructor substitute the empty-string default; missing required fields still throw
      // missingProperty.
      localConstructor.newInstance(
          isConfirmed ?: throw Util.missingProperty("isConfirmed", "isConfirmed", reader),
          serverType ?: throw Util.missingProperty("serverType", "serverType", reader),
          contentServerId,
          mask,
          /* DefaultConstructorMarker */ null)
    }
  }

  /**
   * Null values are rejected, and all three keys are written every time, including an empty
   * contentServerId.
   */
  public override fun toJson(writer: JsonWriter, value_: QTVSetupConfirmResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("isConfirmed")
    booleanAdapter.toJson(writer, value_.isConfirmed)
    writer.name("serverType")
    stringAdapter.toJson(writer, value_.serverType)
    writer.name("contentServerId")
    stringAdapter.toJson(writer, value_.contentServerId)
    writer.endObject()
  }

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("QTVSetupConfirmResponse").append(')')
    }
}
