/*
 * Reads and writes PlexPinResponse JSON while honouring the data class's default values. fromJson
 * records which of the nine known fields appeared in a bitmask. When all nine appear, it calls the
 * ordinary constructor. Otherwise it calls Kotlin's default-arguments constructor through
 * reflection, so missing fields take their declared defaults. That constructor is cached in a
 * volatile field shared by later calls.
 */
package prirelor.quasi.tv.data.model.plex

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlexPinResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PlexPinResponse>() {
    override fun toString(): String {
        val modelName = PlexPinResponse::class.java.simpleName
        return "GeneratedJsonAdapter($modelName)"
    }

    /**
     * The name at index i is handled by branch i, and that branch clears bit 1 shl i in the mask,
     * so this order ties all three together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "authToken", "clientIdentifier", "code",
        "createdAt", "expiresAt", "expiresIn",
        "id", "product", "trusted"
    )
    /**
     * This is kept apart from stringAdapter because authToken is the only property where a JSON
     * null is stored rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "authToken")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "clientIdentifier")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "expiresIn")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "trusted")

    /**
     * This is filled on the first read that lacks a field. Concurrent first reads may each do the
     * lookup, and they store equivalent constructors.
     */
    @Volatile
    private var constructorRef: Constructor<PlexPinResponse>? = null

    override fun fromJson(reader: JsonReader): PlexPinResponse {
        // All bits start set. Each field that is read clears its own bit, so a bit still set means
        // that field is absent and gets its default.
        var mask0 = -1
        var authToken: String? = null
        var clientIdentifier: String? = null
        var code: String? = null
        var createdAt: String? = null
        var expiresAt: String? = null
        // Primitive locals start at 0 or false because they are passed to the reflective
        // constructor even when absent, and null cannot fill an int or boolean parameter. The mask
        // then makes the constructor ignore them.
        var expiresIn: Int? = 0
        var id: Int? = 0
        var product: String? = null
        var trusted: Boolean? = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null is kept, so {"authToken":null} gives a null token, while a
                    // missing key gives the default.
                    authToken = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    clientIdentifier = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("clientIdentifier", "clientIdentifier", reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    code = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("code", "code", reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    createdAt = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("createdAt", "createdAt", reader)
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    expiresAt = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("expiresAt", "expiresAt", reader)
                    mask0 = mask0 and 16.inv()
                }

                5 -> {
                    expiresIn = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("expiresIn", "expiresIn", reader)
                    mask0 = mask0 and 32.inv()
                }

                6 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 64.inv()
                }

                7 -> {
                    product = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "product", "product", reader
                    )
                    mask0 = mask0 and 128.inv()
                }

                8 -> {
                    trusted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "trusted",
                        "trusted",
                        reader
                    )
                    mask0 = mask0 and 256.inv()
                }

                -1 -> {
                    // Unknown names and their values are skipped, so the mask reflects only the
                    // nine known fields.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffe00 is -1 with the low nine bits cleared, meaning every field was read. The casts
        // then hold because each branch stored a non-null value, with authToken free to stay null.
        return if (mask0 == 0xfffffe00.toInt()) {
            @Suppress("UNCHECKED_CAST")
            PlexPinResponse(
                authToken = authToken,
                clientIdentifier = clientIdentifier as String,
                code = code as String,
                createdAt = createdAt as String,
                expiresAt = expiresAt as String,
                expiresIn = expiresIn as Int,
                id = id as Int,
                product = product as String,
                trusted = trusted as Boolean
            )
        } else {
            // For example, a body with only "code" and "id" leaves mask0 = 0xffffffbb, so this
            // path runs and the other seven parameters take their defaults. The signature is the
            // nine properties, then the mask, then the marker type.
            val localConstructor: Constructor<PlexPinResponse> =
                this.constructorRef ?: PlexPinResponse::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    String::class.java, Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }

            // The trailing null fills the marker parameter, whose type only sets this
            // constructor's signature apart.
            localConstructor.newInstance(
                authToken,
                clientIdentifier,
                code,
                createdAt,
                expiresAt,
                expiresIn,
                id,
                product,
                trusted,
                mask0,
                null
            )
        }
    }

    /**
     * Writing a null value throws, so callers must wrap the adapter with nullSafe() to allow it.
     */
    override fun toJson(writer: JsonWriter, plexPinResponse: PlexPinResponse?) {
        plexPinResponse
            ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("authToken")
        nullableStringAdapter.toJson(writer, plexPinResponse.authToken)
        writer.name("clientIdentifier")
        stringAdapter.toJson(writer, plexPinResponse.clientIdentifier)
        writer.name("code")
        stringAdapter.toJson(writer, plexPinResponse.code)
        writer.name("createdAt")
        stringAdapter.toJson(writer, plexPinResponse.createdAt)
        writer.name("expiresAt")
        stringAdapter.toJson(writer, plexPinResponse.expiresAt)
        writer.name("expiresIn")
        intAdapter.toJson(writer, plexPinResponse.expiresIn)
        writer.name("id")
        intAdapter.toJson(writer, plexPinResponse.id)
        writer.name("product")
        stringAdapter.toJson(writer, plexPinResponse.product)
        writer.name("trusted")
        booleanAdapter.toJson(writer, plexPinResponse.trusted)
        writer.endObject()
    }
}
