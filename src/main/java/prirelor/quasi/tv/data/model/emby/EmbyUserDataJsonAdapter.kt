/*
 * Converts EmbyUserData to and from a JSON object whose only recognised key is PlayCount, read and
 * written as a long. Other keys are skipped.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

@Suppress("DEPRECATION")
class EmbyUserDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmbyUserData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("PlayCount")
    /**
     * Adapter for the primitive long type; the read below throws if PlayCount is JSON null.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType!!,
            emptySet(), "playcount")

    override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(EmbyUserData)") }

    /**
     * A null value throws NullPointerException rather than writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: EmbyUserData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("PlayCount")
        longAdapter.toJson(writer, value.playcount)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): EmbyUserData? {
        var playcount: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    playcount = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("playcount", "PlayCount", reader)
                }
            }
        }
        reader.endObject()
        val result = EmbyUserData()
        result.apply {
            // An absent PlayCount keeps the class default of 0, and a present one replaces it; for
            // example, {"PlayCount": 3} yields 3.
            this.playcount = playcount ?: this.playcount
        }
        return result
    }
}
