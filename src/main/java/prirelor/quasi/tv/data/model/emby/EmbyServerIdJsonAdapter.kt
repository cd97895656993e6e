/*
 * Converts EmbyServerId to and from a JSON object with the single key Id. Other keys are skipped
 * when reading.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

@Suppress("DEPRECATION")
class EmbyServerIdJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmbyServerId>() {

    private val options: JsonReader.Options = JsonReader.Options.of("Id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "serverId")

    override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(EmbyServerId)") }

    /**
     * A null value throws NullPointerException rather than writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: EmbyServerId?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Id")
        stringAdapter.toJson(writer, value.serverId)
        writer.endObject()
    }

    /**
     * An absent Id leaves serverIdVal null, so the new object keeps its empty-string default. An
     * Id that is present but JSON null throws through Util.unexpectedNull, naming both the
     * property and the key.
     */
    override fun fromJson(reader: JsonReader): EmbyServerId? {
        var serverIdVal: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed: selectName does not consume an unmatched name.
                    reader.skipValue()
                }
                0 -> {
                    serverIdVal = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("serverId", "Id", reader)
                }
            }
        }
        reader.endObject()
        val result = EmbyServerId()
        result.apply {
            this.serverId = serverIdVal ?: this.serverId
        }
        return result
    }
}
