/*
 * Reads and writes PlaylistContents as a JSON object holding one "contentIds" array, with the same
 * default handling as the map-based contents adapter. A missing key leaves bit 0 of mask0 set.
 * Construction then goes through a cached, reflected Kotlin default constructor, so contentIds
 * becomes emptyList(). A present key clears the bit and the primary constructor is called
 * directly.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PlaylistContentsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PlaylistContents>() {
  private val options: JsonReader.Options = JsonReader.Options.of("contentIds")

  private val listAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "contentIds")

  @Volatile
  private var constructorRef: Constructor<PlaylistContents>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PlaylistContents").append(')') }

  override fun fromJson(reader: JsonReader): PlaylistContents {
    var contentIds: List<String>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null is an error rather than a fallback to the empty default; only an
          // absent key yields the default.
          contentIds = listAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("contentIds", "contentIds", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"contentIds":["a"]} clears bit 0, giving -2 and the direct path, while {} leaves
    // -1.
    return if (mask0 == 0xfffffffe.toInt()) {
      PlaylistContents(
          contentIds = contentIds as List<String>
      )
    } else {
      val localConstructor: Constructor<PlaylistContents> = this.constructorRef ?:
          PlaylistContents::class.java.getDeclaredConstructor(List::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the DefaultConstructorMarker parameter that the synthetic
      // constructor requires.
      localConstructor.newInstance(
          contentIds,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PlaylistContents?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The key is always written, even when the list is empty.
    writer.name("contentIds")
    listAdapter.toJson(writer, value_.contentIds)
    writer.endObject()
  }
}
