/*
 * Converts EmbyPlayStatus objects to and from JSON objects keyed by the capitalised names in
 * options. toJson writes all eleven keys in a fixed order through three shared value adapters.
 * fromJson reads each known key into a local nullable variable and skips unknown keys. It then
 * builds the object with the plain constructor, or with a cached reflective constructor when
 * IsPaused or EventName is absent. The five remaining properties are assigned afterwards, and only
 * when their keys appeared.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class EmbyPlayStatusJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmbyPlayStatus>() {

    /**
     * selectName returns the position of the matched name in this list, so this order must match
     * the branch numbers 0 to 10 in fromJson; a name not listed yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ItemId",
        "MediaSourceId",
        "PlaySessionId",
        "PositionTicks",
        "IsPaused",
        "EventName",
        "CanSeek",
        "IsMuted",
        "PlayMethod",
        "PlaylistIndex",
        "PlaylistLength",
    )
    /**
     * One adapter per value type is shared by every property of that type, so this one also serves
     * MediaSourceId, PlaySessionId, EventName and PlayMethod.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "playingId")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "positionTicks")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "isPaused")
    /**
     * Filled on the first read that lacks IsPaused or EventName; two threads racing here would
     * only repeat the same lookup.
     */
    @Volatile
    private var cachedConstructor: Constructor<EmbyPlayStatus>? = null

    /**
     * The capacity of 36 equals the label's length.
     */
    override fun toString(): String = buildString(36) { append("GeneratedJsonAdapter(EmbyPlayStatus)") }

    /**
     * A null value throws NullPointerException instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: EmbyPlayStatus?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ItemId")
        stringAdapter.toJson(writer, value.playingId)
        writer.name("MediaSourceId")
        stringAdapter.toJson(writer, value.mediaSourceId)
        writer.name("PlaySessionId")
        stringAdapter.toJson(writer, value.playSessionId)
        writer.name("PositionTicks")
        longAdapter.toJson(writer, value.positionTicks)
        writer.name("IsPaused")
        booleanAdapter.toJson(writer, value.isPaused)
        writer.name("EventName")
        stringAdapter.toJson(writer, value.eventName)
        writer.name("CanSeek")
        booleanAdapter.toJson(writer, value.canSeek)
        writer.name("IsMuted")
        booleanAdapter.toJson(writer, value.isMuted)
        writer.name("PlayMethod")
        stringAdapter.toJson(writer, value.playMethod)
        writer.name("PlaylistIndex")
        longAdapter.toJson(writer, value.playlistIndex)
        writer.name("PlaylistLength")
        longAdapter.toJson(writer, value.playlistLength)
        writer.endObject()
    }

    /**
     * A key holding JSON null throws through Util.unexpectedNull. An absent key leaves its local
     * null, so the property keeps its default, except ItemId, MediaSourceId, PlaySessionId and
     * PositionTicks, whose absence throws through Util.missingProperty.
     */
    override fun fromJson(reader: JsonReader): EmbyPlayStatus? {
        var playingId: String? = null
        var mediaSourceId: String? = null
        var playSessionId: String? = null
        var positionTicks: Long? = null
        // Starts as false rather than null because the reflective path passes it to a primitive
        // boolean parameter, which cannot take null; when IsPaused is absent, bit 0x10 stays set
        // and this false is ignored.
        var isPaused: Boolean? = false
        var eventName: String? = null
        var canSeek: Boolean? = null
        var isMuted: Boolean? = null
        var playMethod: String? = null
        var playlistIndex: Long? = null
        var playlistLength: Long? = null
        // A set bit marks a constructor parameter that takes its default; only bit 4 (0x10,
        // isPaused) and bit 5 (0x20, eventName) are cleared, when their keys are read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unconsumed, so skipName must run before
                    // skipValue to pass both the key and its value.
                    reader.skipValue()
                }
                0 -> {
                    playingId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("playingId", "ItemId", reader)
                }
                1 -> {
                    mediaSourceId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("mediaSourceId", "MediaSourceId", reader)
                }
                2 -> {
                    playSessionId = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("playSessionId", "PlaySessionId", reader)
                }
                3 -> {
                    positionTicks = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("positionTicks", "PositionTicks", reader)
                }
                4 -> {
                    isPaused = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isPaused", "IsPaused", reader)
                    // Clearing bit 4 makes the defaults constructor use the parsed isPaused.
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    eventName = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("eventName", "EventName", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    canSeek = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("canSeek", "CanSeek", reader)
                }
                7 -> {
                    isMuted = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isMuted", "IsMuted", reader)
                }
                8 -> {
                    playMethod = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("playMethod", "PlayMethod", reader)
                }
                9 -> {
                    playlistIndex = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("playlistIndex", "PlaylistIndex", reader)
                }
                10 -> {
                    playlistLength = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("playlistLength", "PlaylistLength", reader)
                }
            }
        }
        reader.endObject()
        val result: EmbyPlayStatus
        // -0x31 is -1 with bits 0x10 and 0x20 cleared, so this matches only when both keys were
        // read; reading just IsPaused gives -17 and takes the reflective branch.
        if (mask0 == -0x31) {
            // All parameters are present
            result = EmbyPlayStatus(
                    playingId = playingId ?: throw Util.missingProperty("playingId", "ItemId", reader),
                    mediaSourceId = mediaSourceId ?: throw Util.missingProperty("mediaSourceId", "MediaSourceId", reader),
                    playSessionId = playSessionId ?: throw Util.missingProperty("playSessionId", "PlaySessionId", reader),
                    positionTicks = positionTicks ?: throw Util.missingProperty("positionTicks", "PositionTicks", reader),
                    isPaused = isPaused!!,
                    eventName = eventName as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = cachedConstructor ?: EmbyPlayStatus::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, java.lang.Long.TYPE,
                    java.lang.Boolean.TYPE, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { cachedConstructor = it }
            // mask0 chooses defaults per parameter and the final null fills the marker parameter;
            // eventName may be null here, which is harmless while its bit is set.
            result = localConstructor.newInstance(
                playingId ?: throw Util.missingProperty("playingId", "ItemId", reader),
                mediaSourceId ?: throw Util.missingProperty("mediaSourceId", "MediaSourceId", reader),
                playSessionId ?: throw Util.missingProperty("playSessionId", "PlaySessionId", reader),
                positionTicks ?: throw Util.missingProperty("positionTicks", "PositionTicks", reader),
                isPaused,
                eventName,
                mask0,
                null
            )
        }
        // These five are not constructor parameters, so each is assigned here and keeps its
        // constructed value when its key was absent.
        result.apply {
            this.canSeek = canSeek ?: this.canSeek
            this.isMuted = isMuted ?: this.isMuted
            this.playMethod = playMethod ?: this.playMethod
            this.playlistIndex = playlistIndex ?: this.playlistIndex
            this.playlistLength = playlistLength ?: this.playlistLength
        }
        return result
    }
}
