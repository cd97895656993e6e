/*
 * Converts PlexTag to and from JSON with Moshi and allows the "tag" key to be absent. fromJson
 * records in a bit mask whether the key was read and chooses a constructor from that mask. When
 * the key is present it calls the plain constructor; otherwise it uses a defaults constructor
 * found by reflection once and cached in constructorRef.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlexTagJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PlexTag>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tag")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "tag")

  /**
   * Volatile makes the cached constructor visible to other threads, and concurrent first calls can
   * only repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PlexTag>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("PlexTag").append(')')
  }

  override fun fromJson(reader: JsonReader): PlexTag {
    var tag: String? = null
    // Bit mask of the properties that were read; a cleared bit means "present".
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          tag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tag",
              "tag", reader)
          // -2 is -1 with bit 0 cleared, which marks the only property as supplied.
          mask0 = -2
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"tag":"x"} leaves the mask at -2 and uses the plain constructor, while {}
    // keeps it at -1 and takes the else branch.
    if (mask0 == -2) {
      return PlexTag(
          tag = tag as String
      )
    } else {
      // Fall back to the synthetic defaults constructor so missing properties get their default values.
      val localConstructor: Constructor<PlexTag> = this.constructorRef
          ?: PlexTag::class.java.getDeclaredConstructor(String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      // The set bit 0 tells this constructor to use the declared default for tag, so the null
      // passed in its place is not used.
      return localConstructor.newInstance(
          tag,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PlexTag?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tag")
    stringAdapter.toJson(writer, value_.tag)
    writer.endObject()
  }
}
