/*
 * Converts EmbyLoginInfo to and from a JSON object with the keys "username" and "pw", both read
 * and written through one String adapter taken from the given Moshi. Reading matches names by
 * index against a fixed options list, skips unknown keys, and fails on a null or absent field.
 */
package prirelor.quasi.tv.data.client.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * GENERATED CODE: EmbyLoginInfo JSON adapter for serialization
 */
@Suppress(
        "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
        "DEPRECATION_ERROR",
        "unused",
        "UNCHECKED_CAST",
        "USELESS_CAST",
        "RedundantVisibilityModifier",
        "PublicApiImplicitType"
)
public class EmbyLoginInfoJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyLoginInfo>() {
    override fun toString(): String = buildString(capacity = 35) {
        append("GeneratedJsonAdapter")
        append('(')
        append("EmbyLoginInfo")
        append(')')
    }

    /**
     * Index order here decides the when branches in fromJson: 0 is username, 1 is pw, and -1 is
     * any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("username", "pw")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "username")

    override public fun fromJson(reader: JsonReader): EmbyLoginInfo? {
        var username: String? = null

        var pw: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a field throws at once, rather than being stored in the local.
                0 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
                        "username", reader)

                1 -> pw = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pw", "pw",
                        reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, which throws missingProperty; a
        // repeated key keeps its last value.
        return EmbyLoginInfo(
                username = username ?: throw Util.missingProperty("username", "username", reader),
                pw = pw ?: throw Util.missingProperty("pw", "pw", reader)
        )
    }

    override public fun toJson(writer: JsonWriter, value_: EmbyLoginInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in fixed order, username then pw, whatever order they were read in.
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("pw")
        stringAdapter.toJson(writer, value_.pw)
        writer.endObject()
    }
}
