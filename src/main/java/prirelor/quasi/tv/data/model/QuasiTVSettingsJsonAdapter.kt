/*
 * Converts QuasiTVSettings objects to and from JSON objects through Moshi. fromJson reads three
 * booleans and two strings by key, in any order, through two shared adapters. It skips unknown
 * keys, and it throws if any of the five keys is missing or explicitly null, because the data
 * class gives no defaults. toJson writes the five keys in a fixed order, and a null settings
 * object is refused.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * This class can be used to convert [QuasiTVSettings] instances from and to JSON strings.
 */
class QuasiTVSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<QuasiTVSettings>() {
    /**
     * selectName maps these names to indexes 0 to 4 in this order, and to -1 for anything else;
     * the when cases below depend on this order.
     */
    private val options =
        JsonReader.Options.of("publishPlayStatus", "alwaysDirectPlay", "enabledAudioFormats", "guideOnStart",
            "deviceName")

    /**
     * This adapter reads and writes publishPlayStatus, alwaysDirectPlay and guideOnStart.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "publishPlayStatus")

    /**
     * This adapter reads and writes both enabledAudioFormats and deviceName.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "enabledAudioFormats")

    override fun fromJson(reader: JsonReader): QuasiTVSettings {
        // A null left after the loop means the key was never seen, which is reported as a missing
        // property.
        var publishPlayStatus: Boolean? = null
        var alwaysDirectPlay: Boolean? = null
        var enabledAudioFormats: String? = null
        var guideOnStart: Boolean? = null
        var deviceName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value replaces the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    publishPlayStatus = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "publishPlayStatus",
                        "publishPlayStatus", reader
                    )
                }
                1 -> {
                    alwaysDirectPlay = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "alwaysDirectPlay",
                        "alwaysDirectPlay", reader
                    )
                }
                2 -> {
                    // An explicit JSON null is rejected here, as it is for every property, instead
                    // of being stored.
                    enabledAudioFormats = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "enabledAudioFormats", "enabledAudioFormats", reader)
                }
                3 -> {
                    guideOnStart = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("guideOnStart",
                        "guideOnStart", reader)
                }
                4 -> {
                    deviceName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceName",
                        "deviceName", reader)
                }
            }
        }
        reader.endObject()
        // The checks run in declaration order, so with several keys absent, the exception names
        // the first of them, for example publishPlayStatus before deviceName.
        return QuasiTVSettings(
            publishPlayStatus = publishPlayStatus ?: throw Util.missingProperty("publishPlayStatus", "publishPlayStatus", reader),
            alwaysDirectPlay = alwaysDirectPlay ?: throw Util.missingProperty("alwaysDirectPlay", "alwaysDirectPlay", reader),
            enabledAudioFormats = enabledAudioFormats ?: throw Util.missingProperty("enabledAudioFormats", "enabledAudioFormats", reader),
            guideOnStart = guideOnStart ?: throw Util.missingProperty("guideOnStart", "guideOnStart", reader),
            deviceName = deviceName ?: throw Util.missingProperty("deviceName", "deviceName", reader)
        )
    }

    /**
     * Output order is fixed as publishPlayStatus, alwaysDirectPlay, enabledAudioFormats,
     * guideOnStart, deviceName, whatever order the input had.
     */
    override fun toJson(writer: JsonWriter, value_: QuasiTVSettings?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("publishPlayStatus")
        booleanAdapter.toJson(writer, value_.publishPlayStatus)
        writer.name("alwaysDirectPlay")
        booleanAdapter.toJson(writer, value_.alwaysDirectPlay)
        writer.name("enabledAudioFormats")
        stringAdapter.toJson(writer, value_.enabledAudioFormats)
        writer.name("guideOnStart")
        booleanAdapter.toJson(writer, value_.guideOnStart)
        writer.name("deviceName")
        stringAdapter.toJson(writer, value_.deviceName)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(QuasiTVSettings)"
    }
}
