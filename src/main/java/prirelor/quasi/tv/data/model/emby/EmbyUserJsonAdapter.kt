/*
 * Converts EmbyUser to and from a JSON object with keys Name, Id and ServerName. All three hold
 * non-null strings. Reading collects the values, skips other keys, and copies those present onto a
 * new EmbyUser.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

@Suppress("DEPRECATION")
class EmbyUserJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmbyUser>() {

    /**
     * selectName returns 0, 1 or 2 in this order, which must match the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Name", "Id", "ServerName")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "name")

    override fun toString(): String = buildString(30) { append("GeneratedJsonAdapter(EmbyUser)") }

    /**
     * A null value throws NullPointerException rather than writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: EmbyUser?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Name")
        stringAdapter.toJson(writer, value.name)
        writer.name("Id")
        stringAdapter.toJson(writer, value.id)
        writer.name("ServerName")
        stringAdapter.toJson(writer, value.serverName)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): EmbyUser? {
        var name: String? = null
        var id: String? = null
        var serverName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The unknown-name branch (-1) comes last here; this is harmless because when matches
            // on the value, not on position.
            when (reader.selectName(options)) {
                0 -> {
                    // JSON null for any of the three keys throws, naming the Kotlin property and
                    // the JSON key, while a missing key only leaves the default.
                    name = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("name", "Name", reader)
                }
                1 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "Id", reader)
                }
                2 -> {
                    serverName = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("serverName", "ServerName", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = EmbyUser()
        // Example: {"Name": "A"} yields name "A", with id and serverName left as empty strings.
        result.apply {
            this.name = name ?: this.name
            this.id = id ?: this.id
            this.serverName = serverName ?: this.serverName
        }
        return result
    }
}
