/*
 * Converts Show objects to and from JSON objects through Moshi. fromJson reads seven keys in any
 * order: five strings, a Long year and a list of genre strings, each through its own shared
 * adapter. It skips unknown keys, and it throws when any of the seven is missing or explicitly
 * null. toJson writes the same seven keys back in a fixed order, and a null Show is refused.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * This class can be used to convert [Show] instances from and to JSON strings.
 */
class ShowJsonAdapter(moshi: Moshi) : JsonAdapter<Show>() {
    /**
     * The position of each name sets the index that selectName returns: id is 0 and thumb is 6; -1
     * marks an unknown key.
     */
    private val options =
        JsonReader.Options.of("id", "name", "key", "studio", "year", "genres", "thumb")

    /**
     * The same instance handles id, name, key, studio and thumb.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * year is parsed as a JSON number into a primitive long.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "year")

    /**
     * This adapter is requested for the parameterized type List<String>, so that Moshi builds an
     * element-by-element list adapter over String values.
     */
    private val listOfStringAdapter = moshi.adapter<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "genres")

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): Show {
        // Every local starts as null so that, after the loop, absence can be told apart from a
        // value that was read.
        var id: String? = null
        var name: String? = null
        var key: String? = null
        var studio: String? = null
        var year: Long? = null
        var genres: List<String>? = null
        var thumb: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value; an unrecognised key is consumed
            // together with its value so that parsing continues at the next name.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                }
                2 -> {
                    key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key",
                        "key", reader)
                }
                3 -> {
                    studio = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("studio",
                        "studio", reader)
                }
                4 -> {
                    year = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("year",
                        "year", reader)
                }
                5 -> {
                    // An empty array is accepted and gives an empty genres list; only JSON null is
                    // rejected here.
                    genres = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genres",
                        "genres", reader)
                }
                6 -> {
                    thumb = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("thumb",
                        "thumb", reader)
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in declaration order, so an object without both studio and
        // thumb fails on studio first.
        return Show(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            key = key ?: throw Util.missingProperty("key", "key", reader),
            studio = studio ?: throw Util.missingProperty("studio", "studio", reader),
            year = year ?: throw Util.missingProperty("year", "year", reader),
            genres = genres ?: throw Util.missingProperty("genres", "genres", reader),
            thumb = thumb ?: throw Util.missingProperty("thumb", "thumb", reader)
        )
    }

    /**
     * The key order written is id, name, key, studio, year, genres, thumb; genres is written as a
     * JSON array through the list adapter.
     */
    override fun toJson(writer: JsonWriter, value_: Show?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.name("studio")
        stringAdapter.toJson(writer, value_.studio)
        writer.name("year")
        longAdapter.toJson(writer, value_.year)
        writer.name("genres")
        listOfStringAdapter.toJson(writer, value_.genres)
        writer.name("thumb")
        stringAdapter.toJson(writer, value_.thumb)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Show)"
    }
}
