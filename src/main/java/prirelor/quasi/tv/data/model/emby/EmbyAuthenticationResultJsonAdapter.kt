/*
 * Reads and writes EmbyAuthenticationResult as a JSON object with User, AccessToken and ServerId
 * keys. fromJson gathers values into locals, then builds a default instance and overwrites only
 * what the input supplied, while toJson writes all three keys in a fixed order.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EmbyAuthenticationResultJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyAuthenticationResult>() {

    /**
     * Each name's index in this list is the branch number matched in fromJson, so reordering the
     * list means reordering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("User", "AccessToken", "ServerId")

    private val userAdapter: JsonAdapter<EmbyUser?> = moshi.adapter(EmbyUser::class.java, emptySet(), "user")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "accessToken")

    override fun fromJson(reader: JsonReader): EmbyAuthenticationResult {
        reader.beginObject()
        var user: EmbyUser? = null
        var serverId: String? = null
        // Records whether the User key appeared at all, so an explicit JSON null can be told apart
        // from an absent key.
        var user_Set = false
        var accessToken: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    user = userAdapter.fromJson(reader)
                    user_Set = true
                }
                1 -> {
                    // A JSON null here throws a JsonDataException instead of storing null in a
                    // non-null property, and a repeated key keeps its last value.
                    accessToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("accessToken", "AccessToken", reader)
                }
                2 -> {
                    serverId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("serverId", "ServerId", reader)
                }
            }
        }
        reader.endObject()
        val newInstance = EmbyAuthenticationResult()
        if (user_Set) {
            newInstance.user = user
        }
        newInstance.accessToken = accessToken ?: newInstance.accessToken
        newInstance.serverId = serverId ?: newInstance.serverId
        return newInstance
    }

    override fun toJson(writer: JsonWriter, value_: EmbyAuthenticationResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("User")
        userAdapter.toJson(writer, value_.user)
        writer.name("AccessToken")
        stringAdapter.toJson(writer, value_.accessToken)
        writer.name("ServerId")
        stringAdapter.toJson(writer, value_.serverId)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(46) { append("GeneratedJsonAdapter(").append("EmbyAuthenticationResult").append(')') }
}
