/*
 * Converts PlexDirectory to and from JSON through Moshi. fromJson walks the object once, routes
 * each key by its index in options to a shared boolean, string or long adapter, and holds the
 * results in nullable locals. It then builds a PlexDirectory and copies over only the values it
 * saw. toJson writes all eight keys in a fixed order. The three delegate adapters are looked up
 * once in the constructor and reused for every call.
 */
package prirelor.quasi.tv.data.model.plex

import app.media.stringWithCapacity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PlexDirectoryJsonAdapter(moshi: Moshi) : JsonAdapter<PlexDirectory>() {

    /**
     * This order fixes the indices selectName returns, so the when branches in fromJson must
     * follow it; for example "updatedAt" is index 4.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("content", "directory", "key", "language", "updatedAt", "thumb", "title", "type")

    /**
     * Shared by both boolean fields, as stringAdapter is shared by the five string fields; the
     * name passed only labels error messages.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "content")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "key")

    private val longAdapter: JsonAdapter<Long> =
            moshi.adapter(Long::class.java, emptySet(), "updatedAt")

    override fun toString(): String =
            35.stringWithCapacity("GeneratedJsonAdapter(PlexDirectory)")

    override fun fromJson(reader: JsonReader): PlexDirectory {
        // Each local stays null until its key is read, which lets the apply block tell an absent
        // key from a present one.
        var content: Boolean? = null
        var directory: Boolean? = null
        var key: String? = null
        var language: String? = null
        var updatedAt: Long? = null
        var thumb: String? = null
        var title: String? = null
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws from Util.unexpectedNull instead of falling
                    // back to the default, so null and missing are handled differently.
                    content = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("content", "content", reader)
                }
                1 -> {
                    directory = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("directory", "directory", reader)
                }
                2 -> {
                    key = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("key", "key", reader)
                }
                3 -> {
                    language = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("language", "language", reader)
                }
                4 -> {
                    updatedAt = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                }
                5 -> {
                    thumb = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("thumb", "thumb", reader)
                }
                6 -> {
                    title = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("title", "title", reader)
                }
                7 -> {
                    type = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("type", "type", reader)
                }
                -1 -> {
                    // Unknown keys are skipped name first, then value, so the reader stays aligned
                    // on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys keep the class defaults, so {"title":"Movies"} yields a directory with title
        // Movies, key "" and updatedAt 0.
        return PlexDirectory().apply {
            this.content = content ?: this.content
            this.directory = directory ?: this.directory
            this.key = key ?: this.key
            this.language = language ?: this.language
            this.updatedAt = updatedAt ?: this.updatedAt
            this.thumb = thumb ?: this.thumb
            this.title = title ?: this.title
            this.type = type ?: this.type
        }
    }

    override fun toJson(writer: JsonWriter, value_: PlexDirectory?) {
        // toJson rejects null itself; callers that need null output must use the nullSafe wrapper
        // named in the message.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        booleanAdapter.toJson(writer, value_.content)
        writer.name("directory")
        booleanAdapter.toJson(writer, value_.directory)
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.name("updatedAt")
        longAdapter.toJson(writer, value_.updatedAt)
        writer.name("thumb")
        stringAdapter.toJson(writer, value_.thumb)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
