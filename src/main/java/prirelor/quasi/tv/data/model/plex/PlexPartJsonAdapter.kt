/*
 * Converts a PlexPart to and from a JSON object with seven named fields, sharing one String
 * adapter and one Long adapter across them. Reading matches each name against a prebuilt option
 * table and collects values into locals. It then builds a PlexPart with its no-argument
 * constructor and overwrites only the properties that appeared. Writing emits all seven fields in
 * a fixed order.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PlexPartJsonAdapter(moshi: Moshi) : JsonAdapter<PlexPart>() {
    /**
     * selectName returns the index into this list, so the numbered branches in fromJson depend on
     * this order. Reordering names without renumbering would store values in the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "container",
        "duration",
        "key",
        "id",
        "file",
        "size",
        "videoProfile"
    )

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "container")
    /**
     * Requested as the primitive long type and reused for duration, id and size.
     */
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "duration")

    override fun toString() = "GeneratedJsonAdapter(${PlexPart::class.java.simpleName})"

    override fun fromJson(reader: JsonReader): PlexPart {
        reader.beginObject()
        var container: String? = null
        var duration: Long? = null
        var key: String? = null
        var id: Long? = null
        var file: String? = null
        var size: Long? = null
        var videoProfile: String? = null

        // A repeated name overwrites the earlier value, so the last occurrence wins. An explicit
        // JSON null for any known field throws.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> container = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("container", "container", reader)
                1 -> duration = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("duration", "duration", reader)
                2 -> key = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("key", "key", reader)
                3 -> id = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                4 -> file = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("file_", "file", reader)
                5 -> size = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("size", "size", reader)
                6 -> videoProfile = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("videoProfile", "videoProfile", reader)
                -1 -> {
                    // selectName gives -1 for a name not in options. The name and its whole value,
                    // nested objects included, are consumed so the loop stays on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent fields are still null, and the elvis keeps whatever a fresh PlexPart() holds. For
        // example, a body with only "key" and "size" sets those two and leaves the other five at
        // PlexPart's own values.
        PlexPart().let { plexPart ->

            plexPart.container = container ?: plexPart.container
            plexPart.duration = duration ?: plexPart.duration
            plexPart.key = key ?: plexPart.key
            plexPart.id = id ?: plexPart.id
            plexPart.file = file ?: plexPart.file
            plexPart.size = size ?: plexPart.size
            plexPart.videoProfile = videoProfile ?: plexPart.videoProfile
            return plexPart
        }
    }

    /**
     * Passing null throws, so callers that must write null need nullSafe().
     */
    override fun toJson(writer: JsonWriter, plexPart: PlexPart?) {
        plexPart
            ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("container")
        stringAdapter.toJson(writer, plexPart.container)

        writer.name("duration")
        longAdapter.toJson(writer, plexPart.duration)

        writer.name("key")
        stringAdapter.toJson(writer, plexPart.key)

        writer.name("id")
        longAdapter.toJson(writer, plexPart.id)

        writer.name("file")
        stringAdapter.toJson(writer, plexPart.file)

        writer.name("size")
        longAdapter.toJson(writer, plexPart.size)

        writer.name("videoProfile")
        stringAdapter.toJson(writer, plexPart.videoProfile)

        writer.endObject()
    }
}
