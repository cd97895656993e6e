/*
 * Converts PlexLocation to and from a JSON object with the names "id" and "path". Reading records
 * which of the two names appeared in a bitmask, and that mask decides between calling the plain
 * two-argument constructor and the constructor that fills in declared defaults. Writing always
 * emits both names. Unknown names are skipped, and a JSON null for either name raises an error.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlexLocationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlexLocation>() {
    private val options: Options = Options.of("id", "path")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(),
        "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "path")

    @Volatile
    private var constructorRef: Constructor<PlexLocation>? = null

    /**
     * Capacity 34 is the exact length of "GeneratedJsonAdapter(PlexLocation)".
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("PlexLocation").append(')')
    }

    override fun fromJson(reader: JsonReader): PlexLocation {
        var id: Long? = 0L
        var path: String? = null
        // Starts with every bit set: reading id clears bit 0 and reading path clears bit 1, so a
        // bit still set means that name was absent. With only "path" present the mask ends as
        // 0xFFFFFFFD, bit 0 stays set, and id takes its default 0L.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    path = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("path", "path", reader)
                    mask0 = mask0 and 0x2.inv()
                }
            }
        }
        reader.endObject()
        return if (mask0 == 0xFFFFFFFC.toInt()) {
            PlexLocation(
                id = id!!,
                path = path as String
            )
        } else {
            // Looked up once by reflection and cached in the volatile field. The constructor takes
            // the mask plus a null marker, and Kotlin substitutes the declared default for each
            // parameter whose bit is set.
            val localConstructor: Constructor<PlexLocation> = this.constructorRef ?:
                    PlexLocation::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
            }
            localConstructor.newInstance(id, path, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: PlexLocation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)

        writer.name("path")
        stringAdapter.toJson(writer, value.path)

        writer.endObject()
    }
}
