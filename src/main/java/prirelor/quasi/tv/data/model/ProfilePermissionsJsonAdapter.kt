/*
 * Converts ProfilePermissions objects to and from JSON objects of seven boolean keys through
 * Moshi. fromJson records which keys it saw in a bitmask. If all seven were present, it calls the
 * normal constructor. Otherwise it calls, by reflection, the Kotlin constructor that takes a mask,
 * so that absent keys get the data class defaults (for example, true for menuSettings). That
 * reflective constructor is looked up on first need and cached in a field shared across calls.
 * toJson always writes all seven keys.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * This class can be used to convert [ProfilePermissions] instances from and to JSON strings.
 */
class ProfilePermissionsJsonAdapter(moshi: Moshi) : JsonAdapter<ProfilePermissions>() {
    /**
     * The index of each name in this list matches the mask bit its case clears: index n clears bit
     * 1 shl n.
     */
    private val options =
        JsonReader.Options.of(
            "isAdmin", "editChannels", "createChannels", "menuSettings", "menuChannelEditor",
            "menuHelp", "menuGuide"
        )

    /**
     * A single boolean adapter serves all seven properties.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
        "isAdmin")

    @Volatile
    private var constructorRef: Constructor<ProfilePermissions>? = null

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): ProfilePermissions {
        // All bits start set, meaning "use the default". Each key that is read clears its own bit,
        // and clearing a bit twice for a repeated key has no further effect.
        var mask0 = -1
        // The false placeholders are passed for absent keys but ignored, because their mask bits
        // stay set and the Kotlin default-argument constructor then uses the declared defaults
        // instead.
        var isAdmin: Boolean? = false
        var editChannels: Boolean? = false
        var createChannels: Boolean? = false
        var menuSettings: Boolean? = false
        var menuChannelEditor: Boolean? = false
        var menuHelp: Boolean? = false
        var menuGuide: Boolean? = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    isAdmin = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isAdmin",
                        "isAdmin", reader)
                    // For example, reading only isAdmin and menuHelp gives -1 and ~0x1 and ~0x20,
                    // which is 0xffffffde.
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    editChannels = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("editChannels",
                        "editChannels", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    createChannels = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createChannels",
                        "createChannels", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    menuSettings = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("menuSettings",
                        "menuSettings", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    menuChannelEditor = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("menuChannelEditor",
                        "menuChannelEditor", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    menuHelp = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("menuHelp",
                        "menuHelp", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    menuGuide = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("menuGuide",
                        "menuGuide", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
            }
        }
        reader.endObject()
        // All seven properties present: no defaults needed.
        if (mask0 == 0xffffff80.toInt()) {
            return ProfilePermissions(
                isAdmin = isAdmin!!,
                editChannels = editChannels!!,
                createChannels = createChannels!!,
                menuSettings = menuSettings!!,
                menuChannelEditor = menuChannelEditor!!,
                menuHelp = menuHelp!!,
                menuGuide = menuGuide!!
            )
        } else {
            // The looked-up signature is the seven booleans, then an Int mask, then the marker
            // parameter, matching the Kotlin default-argument constructor of the data class.
            val localConstructorRef = this.constructorRef
            val constructorRef: Constructor<ProfilePermissions> =
                localConstructorRef ?:
                ProfilePermissions::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).apply {
                    this@ProfilePermissionsJsonAdapter.constructorRef = this
                }
            // With the mask 0xffffffde from the example above, isAdmin and menuHelp keep their
            // JSON values, while editChannels and createChannels become false and the other three
            // menu flags become true. The trailing null fills the marker parameter.
            return constructorRef.newInstance(
                isAdmin,
                editChannels,
                createChannels,
                menuSettings,
                menuChannelEditor,
                menuHelp,
                menuGuide,
                mask0,
                null
            )
        }
    }

    /**
     * Keys are written in declaration order; a null value throws instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: ProfilePermissions?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isAdmin")
        booleanAdapter.toJson(writer, value_.isAdmin)
        writer.name("editChannels")
        booleanAdapter.toJson(writer, value_.editChannels)
        writer.name("createChannels")
        booleanAdapter.toJson(writer, value_.createChannels)
        writer.name("menuSettings")
        booleanAdapter.toJson(writer, value_.menuSettings)
        writer.name("menuChannelEditor")
        booleanAdapter.toJson(writer, value_.menuChannelEditor)
        writer.name("menuHelp")
        booleanAdapter.toJson(writer, value_.menuHelp)
        writer.name("menuGuide")
        booleanAdapter.toJson(writer, value_.menuGuide)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProfilePermissions)"
    }
}
