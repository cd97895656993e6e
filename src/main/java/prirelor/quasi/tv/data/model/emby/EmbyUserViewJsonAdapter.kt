/*
 * Converts EmbyUserView to and from a JSON object with keys Name, Id and CollectionType, all
 * non-null strings. Reading collects the values, skips other keys, and copies those present onto a
 * new EmbyUserView.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

@Suppress("DEPRECATION")
class EmbyUserViewJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmbyUserView>() {

    /**
     * Indices 0, 1 and 2 from selectName follow this order and must match the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Name", "Id", "CollectionType")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "name")

    override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(EmbyUserView)") }

    /**
     * A null value throws NullPointerException rather than writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: EmbyUserView?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Name")
        stringAdapter.toJson(writer, value.name)
        writer.name("Id")
        stringAdapter.toJson(writer, value.id)
        writer.name("CollectionType")
        stringAdapter.toJson(writer, value.collectType)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): EmbyUserView? {
        var name: String? = null
        var id: String? = null
        var collectType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The -1 branch sits last, which does not matter since when compares values.
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("name", "Name", reader)
                }
                1 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "Id", reader)
                }
                2 -> {
                    // CollectionType is stored in collectType, and both names appear in the error
                    // raised for JSON null.
                    collectType = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("collectType", "CollectionType", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = EmbyUserView()
        // Keys that were absent keep the empty-string defaults; for example, {"Id": "x"} yields id
        // "x" and empty name and collectType.
        result.apply {
            this.name = name ?: this.name
            this.id = id ?: this.id
            this.collectType = collectType ?: this.collectType
        }
        return result
    }
}
