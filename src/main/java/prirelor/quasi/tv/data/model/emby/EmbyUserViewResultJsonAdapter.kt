/*
 * Reads and writes EmbyUserViewResult with Moshi. fromJson matches each object key against a
 * one-entry Options table, decodes Items through a list adapter taken from the Moshi instance,
 * skips every other key, and copies the result onto a new EmbyUserViewResult; toJson writes the
 * single Items key back.
 */
package prirelor.quasi.tv.data.model.emby

import app.media.stringWithCapacity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class EmbyUserViewResultJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyUserViewResult>() {

    private val options: JsonReader.Options = JsonReader.Options.of("Items")

    /**
     * Resolved once per adapter and reused on every call; the "items" string only labels error
     * messages from the delegate.
     */
    private val listOfEmbyUserViewAdapter: JsonAdapter<List<EmbyUserView>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, EmbyUserView::class.java),
            emptySet(), "items")

    override fun fromJson(reader: JsonReader): EmbyUserViewResult {
        var items: List<EmbyUserView>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for Items throws instead of being stored, and a repeated Items
                    // key overwrites the earlier list.
                    items = listOfEmbyUserViewAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items", "Items",
                            reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EmbyUserViewResult().apply {
            // If Items never appeared, whatever EmbyUserViewResult's constructor set is kept.
            this.items = items ?: this.items
        }
    }

    override fun toJson(writer: JsonWriter, value_: EmbyUserViewResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Items")
        listOfEmbyUserViewAdapter.toJson(writer, value_.items)
        writer.endObject()
    }

    override fun toString(): String =
            40.stringWithCapacity("GeneratedJsonAdapter(EmbyUserViewResult)")
}
