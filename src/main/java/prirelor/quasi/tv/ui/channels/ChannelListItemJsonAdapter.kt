/*
 * A Moshi adapter that reads and writes ChannelListItem as a JSON object with friendlyName and
 * entities keys. The field values are passed to String and List<ChannelEntity> adapters obtained
 * from the given Moshi instance.
 */
package prirelor.quasi.tv.ui.channels

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import prirelor.quasi.tv.data.database.entity.ChannelEntity

public class ChannelListItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChannelListItem>() {
  /**
   * The index order here matches the when branches below: 0 is friendlyName and 1 is entities.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("friendlyName", "entities")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "friendlyName")

  private val listOfChannelEntityAdapter:
      JsonAdapter<List<ChannelEntity>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      ChannelEntity::class.java), emptySet(), "entities")

  /**
   * The capacity of 37 is the exact length of the built string.
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ChannelListItem").append(')') }

  public override fun fromJson(reader: JsonReader): ChannelListItem {
    var friendlyName: String? = null
    var entities: List<ChannelEntity>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key repeats, the later value overwrites the earlier one; an explicit JSON null for
      // either field throws unexpectedNull.
      when (reader.selectName(options)) {
        0 -> friendlyName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("friendlyName",
            "friendlyName", reader)
        1 -> entities = listOfChannelEntityAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "entities", "entities", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appears throws missingProperty, so both fields are required.
    return ChannelListItem(
        friendlyName = friendlyName ?: throw Util.missingProperty("friendlyName", "friendlyName", reader),
        entities = entities ?: throw Util.missingProperty("entities", "entities", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: ChannelListItem?) {
    if (value == null) {
      // A null item is rejected here; nullable output needs the adapter wrapped with nullSafe.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("friendlyName")
    stringAdapter.toJson(writer, value.friendlyName)
    writer.name("entities")
    listOfChannelEntityAdapter.toJson(writer, value.entities)
    writer.endObject()
  }
}
