/*
 * Maps ChannelCreationRules to and from JSON with minShows and maxShows, both optional. fromJson
 * clears one mask bit for each key it reads. If both keys appear, the public constructor is used.
 * Otherwise the synthetic default-argument constructor is found by reflection, cached, and given
 * the mask so absent fields take their declared defaults.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ChannelCreationRulesJsonAdapter(moshi: Moshi) :
    JsonAdapter<ChannelCreationRules>() {
  private val options: JsonReader.Options = JsonReader.Options.of("minShows", "maxShows")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "minShows")

  @Volatile
  private var constructorRef: Constructor<ChannelCreationRules>? = null

  override fun fromJson(reader: JsonReader): ChannelCreationRules {
    // These zero placeholders are passed on only while their mask bit stays set, and in that case
    // the constructor ignores them and applies the declared default.
    var minShows: Int? = 0
    var maxShows: Int? = 0
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          minShows = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("minShows", "minShows", reader)

          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          maxShows = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("maxShows", "maxShows", reader)

          mask = mask and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc has bits 0 and 1 cleared. For example, JSON {"minShows":2} leaves the mask at
    // 0xfffffffe, so the reflective path produces maxShows = Int.MAX_VALUE.
    if (mask == 0xfffffffc.toInt()) {
      return ChannelCreationRules(
          minShows = minShows!!,
          maxShows = maxShows!!
      )
    } else {
      // The lookup signature is two ints, then the mask int, then Util.DEFAULT_CONSTRUCTOR_MARKER;
      // null is passed for the marker argument.
      val localConstructor = constructorRef ?:
          ChannelCreationRules::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also{ constructorRef = it
        }

      return localConstructor.newInstance(
          minShows,
          maxShows,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ChannelCreationRules?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("minShows")
    intAdapter.toJson(writer, value.minShows)
    writer.name("maxShows")
    intAdapter.toJson(writer, value.maxShows)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ChannelCreationRules)"
}
