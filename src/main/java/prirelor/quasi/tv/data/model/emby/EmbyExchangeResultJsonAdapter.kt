/*
 * Converts EmbyExchangeResult to and from a JSON object whose LocalUserId and AccessToken keys map
 * to localUserId and accessToken. fromJson gathers values into nullable locals, then copies each
 * non-null one onto a fresh instance, while toJson emits both keys every time.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EmbyExchangeResultJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyExchangeResult>() {

    private val options: JsonReader.Options = JsonReader.Options.of("LocalUserId", "AccessToken")

    /**
     * A single String adapter is reused for both keys.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "localUserId")

    override fun fromJson(reader: JsonReader): EmbyExchangeResult {
        reader.beginObject()
        var localUserId: String? = null
        var accessToken: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unmatched names are not consumed by selectName, so skipName must come before
                    // skipValue.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is rejected with JsonDataException instead of falling
                    // back to the empty default.
                    localUserId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("localUserId", "LocalUserId", reader)
                }
                1 -> {
                    accessToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("accessToken", "AccessToken", reader)
                }
            }
        }
        reader.endObject()
        val newInstance = EmbyExchangeResult()
        // Missing keys keep the "" default; for example, an empty object {} yields both properties
        // as empty strings.
        newInstance.localUserId = localUserId ?: newInstance.localUserId
        newInstance.accessToken = accessToken ?: newInstance.accessToken
        return newInstance
    }

    override fun toJson(writer: JsonWriter, value_: EmbyExchangeResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("LocalUserId")
        stringAdapter.toJson(writer, value_.localUserId)
        writer.name("AccessToken")
        stringAdapter.toJson(writer, value_.accessToken)
        // endObject must follow the last value to close the object opened by beginObject.
        writer.endObject()
    }

    override fun toString(): String =
        buildString(40) { append("GeneratedJsonAdapter(").append("EmbyExchangeResult").append(')') }
}
