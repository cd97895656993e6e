/*
 * Reads and writes MediaCollectionContents as a JSON object with a single "content" field, whose
 * nested map is handled by an adapter built once per instance. fromJson clears bit 0 of a mask
 * when the key is seen. If the key was seen it calls the primary constructor; if not, it calls the
 * Kotlin default-argument constructor through reflection so the declared empty map applies. That
 * reflected constructor is cached in a volatile field shared by all calls.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class MediaCollectionContentsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MediaCollectionContents>() {
  private val options: JsonReader.Options = JsonReader.Options.of("content")

  private val contentAdapter: JsonAdapter<Map<String, List<String>>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Types.newParameterizedType(List::class.java, String::class.java)), emptySet(), "content")

  @Volatile
  private var constructorRef: Constructor<MediaCollectionContents>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("MediaCollectionContents").append(')') }

  override fun fromJson(reader: JsonReader): MediaCollectionContents {
    var content: Map<String, List<String>>? = null
    // All bits set means no parameter was supplied; clearing bit 0 records that content was given.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          content = contentAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("content", "content", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: with "content" present, mask0 becomes 0xfffffffe (-2) and the direct constructor is
    // used; with the key absent it stays -1.
    return if (mask0 == 0xfffffffe.toInt()) {
      MediaCollectionContents(
          content = content as Map<String, List<String>>
      )
    } else {
      // After the first cache hit the reflective lookup is skipped; two concurrent first calls may
      // both look it up before one is stored.
      val localConstructor: Constructor<MediaCollectionContents> = this.constructorRef ?:
          MediaCollectionContents::class.java.getDeclaredConstructor(Map::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Passing content as null with bit 0 still set makes the synthetic constructor substitute
      // emptyMap().
      localConstructor.newInstance(
          content,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MediaCollectionContents?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    contentAdapter.toJson(writer, value_.content)
    writer.endObject()
  }
}
