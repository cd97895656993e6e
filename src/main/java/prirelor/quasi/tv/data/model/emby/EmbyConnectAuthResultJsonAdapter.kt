/*
 * Converts EmbyConnectAuthResult to and from a JSON object with UserId and AccessToken keys,
 * ignoring any other keys on read. Both values are non-null strings: a missing key leaves the
 * empty default, while an explicit null fails the parse.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EmbyConnectAuthResultJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyConnectAuthResult>() {

    /**
     * Position in this list is the case number matched in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("UserId", "AccessToken")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "userId")

    override fun fromJson(reader: JsonReader): EmbyConnectAuthResult {
        reader.beginObject()
        var userId: String? = null
        var accessToken: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Null here throws JsonDataException naming both the property and the JSON
                    // key.
                    userId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userId", "UserId", reader)
                }
                1 -> {
                    accessToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("accessToken", "AccessToken", reader)
                }
            }
        }
        reader.endObject()
        val newInstance = EmbyConnectAuthResult()
        // Example: {"UserId":"u1"} gives userId u1 and keeps accessToken at its "" default.
        newInstance.userId = userId ?: newInstance.userId
        newInstance.accessToken = accessToken ?: newInstance.accessToken
        return newInstance
    }

    override fun toJson(writer: JsonWriter, value_: EmbyConnectAuthResult?) {
        if (value_ == null) {
            // Callers needing null output must wrap this adapter with nullSafe(), which handles
            // null before this method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("UserId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("AccessToken")
        stringAdapter.toJson(writer, value_.accessToken)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(43) { append("GeneratedJsonAdapter(").append("EmbyConnectAuthResult").append(')') }
}
