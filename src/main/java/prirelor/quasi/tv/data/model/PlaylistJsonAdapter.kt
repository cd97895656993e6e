/*
 * Converts Playlist objects to and from JSON objects through Moshi. fromJson matches each key
 * against a fixed options table and hands its value to a shared String or Long adapter. toJson
 * writes the three keys back in a fixed order. Both directions expect a non-null Playlist, and
 * reading expects all three keys to be present.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * This class can be used to convert [Playlist] instances from and to JSON strings.
 */
class PlaylistJsonAdapter(moshi: Moshi) : JsonAdapter<Playlist>() {
    /**
     * The order here sets the indexes that selectName returns: 0 is id, 1 is title, 2 is
     * updatedAt, and -1 is any other key.
     */
    private val options = JsonReader.Options.of("id", "title", "updatedAt")

    /**
     * The same instance reads and writes both String properties, id and title.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "updatedAt")

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): Playlist {
        // These start as null so that a null after the loop means the key never appeared, which is
        // reported with missingProperty rather than unexpectedNull.
        var id: String? = null
        var title: String? = null
        var updatedAt: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one; an unknown key is
            // consumed with its value so the reader lands on the next name.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id",
                        "id", reader
                    )
                }
                1 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "title",
                        "title", reader
                    )
                }
                2 -> {
                    updatedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "updatedAt",
                        "updatedAt", reader
                    )
                }
            }
        }
        reader.endObject()
        // The check runs once the whole object is read; for example {"id":"a","title":"b"} fails
        // here on updatedAt.
        return Playlist(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader)
        )
    }

    /**
     * Keys come out as id, title, updatedAt whatever order they were read in.
     */
    override fun toJson(writer: JsonWriter, value_: Playlist?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("updatedAt")
        longAdapter.toJson(writer, value_.updatedAt)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Playlist)"
    }
}
