/*
 * Reads only the Primary key of a JSON object into EmbyImageTag.tag and skips every other key, so
 * other image kinds are dropped. Writing emits an object that holds just Primary.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EmbyImageTagJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyImageTag>() {

    private val options: JsonReader.Options = JsonReader.Options.of("Primary")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "tag")

    override fun fromJson(reader: JsonReader): EmbyImageTag {
        reader.beginObject()
        var tag: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null Primary throws JsonDataException, while an absent one leaves tag as
                    // ""; for example, {"Backdrop":"x"} gives tag "".
                    tag = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tag", "Primary", reader)
                }
            }
        }
        reader.endObject()
        val newInstance = EmbyImageTag()
        newInstance.tag = tag ?: newInstance.tag
        return newInstance
    }

    override fun toJson(writer: JsonWriter, value_: EmbyImageTag?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Primary")
        stringAdapter.toJson(writer, value_.tag)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(34) { append("GeneratedJsonAdapter(").append("EmbyImageTag").append(')') }
}
