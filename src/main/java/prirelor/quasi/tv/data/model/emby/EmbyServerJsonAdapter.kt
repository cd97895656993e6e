/*
 * Converts EmbyServer to and from a JSON object with keys Id, Url, LocalAddress, Name and
 * AccessKey. Reading fills local variables, then copies each one onto a new EmbyServer only if its
 * key was seen, so absent keys keep the class defaults. Url is the one nullable value, so a
 * separate flag records whether its key appeared.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

@Suppress("DEPRECATION")
class EmbyServerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmbyServer>() {

    private val options: JsonReader.Options = JsonReader.Options.of("Id", "Url", "LocalAddress",
            "Name", "AccessKey")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "serverId")
    /**
     * Used only for Url, whose branch keeps a null result instead of throwing as the other keys
     * do.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "publicAddress")

    override fun toString(): String = buildString(32) { append("GeneratedJsonAdapter(EmbyServer)") }

    /**
     * Throws for a null value; all five keys are written, and Url is written as JSON null when
     * publicAddress is null.
     */
    override fun toJson(writer: JsonWriter, value: EmbyServer?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Id")
        stringAdapter.toJson(writer, value.serverId)
        writer.name("Url")
        nullableStringAdapter.toJson(writer, value.publicAddress)
        writer.name("LocalAddress")
        stringAdapter.toJson(writer, value.localAddress)
        writer.name("Name")
        stringAdapter.toJson(writer, value.name)
        writer.name("AccessKey")
        stringAdapter.toJson(writer, value.accessKey)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): EmbyServer? {
        var serverId: String? = null
        var publicAddress: String? = null
        var localAddress: String? = null
        var name: String? = null
        var accessKey: String? = null
        // A null publicAddress alone cannot tell an absent Url from an explicit JSON null; this
        // flag separates the two cases.
        var publicAddress_isPresent = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    serverId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("serverId", "Id", reader)
                }
                1 -> {
                    publicAddress = nullableStringAdapter.fromJson(reader)
                    publicAddress_isPresent = true
                }
                2 -> {
                    localAddress = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("localAddress", "LocalAddress", reader)
                }
                3 -> {
                    name = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("name", "Name", reader)
                }
                4 -> {
                    accessKey = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("accessKey", "AccessKey", reader)
                }
            }
        }
        reader.endObject()
        val result = EmbyServer()
        result.apply {
            this.serverId = serverId ?: this.serverId
            // Example: an object without Url keeps the empty-string default, while {"Url": null}
            // sets publicAddress to null.
            this.publicAddress = if (publicAddress_isPresent) publicAddress else this.publicAddress
            this.localAddress = localAddress ?: this.localAddress
            this.name = name ?: this.name
            this.accessKey = accessKey ?: this.accessKey
        }
        return result
    }
}
