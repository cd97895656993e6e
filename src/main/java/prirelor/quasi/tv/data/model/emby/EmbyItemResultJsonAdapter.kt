/*
 * Converts between JSON objects keyed Items and TotalRecordCount and EmbyItemResult instances,
 * handing each value to an adapter obtained from the Moshi instance passed in. fromJson reads the
 * keys in any order into nullable locals, then copies them onto a new EmbyItemResult, so an absent
 * key leaves that property's own default. toJson writes both keys in a fixed order.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class EmbyItemResultJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyItemResult>() {
  /**
   * The order of these names sets the indices that selectName returns, so it must match the 0 and
   * 1 branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Items", "TotalRecordCount")

  private val itemsAdapter: JsonAdapter<List<EmbyItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EmbyItem::class.java),
      emptySet(), "items")

  private val totalSizeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "totalSize")

  public override fun fromJson(reader: JsonReader): EmbyItemResult {
    var items: List<EmbyItem>? = null
    var totalSize: Int? = null
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for either key throws, naming both the property and the JSON key; a key that
        // is absent only leaves its local null.
        0 -> items = itemsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
            "Items", reader)
        1 -> totalSize = totalSizeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalSize",
            "TotalRecordCount", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = EmbyItemResult()
    result.items = items ?: result.items
    result.totalSize = totalSize ?: result.totalSize
    return result
  }

  public override fun toJson(writer: JsonWriter, value: EmbyItemResult?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Items")
    itemsAdapter.toJson(writer, value.items)
    writer.name("TotalRecordCount")
    totalSizeAdapter.toJson(writer, value.totalSize)
    writer.endObject()
  }

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("EmbyItemResult").append(')') }
}
