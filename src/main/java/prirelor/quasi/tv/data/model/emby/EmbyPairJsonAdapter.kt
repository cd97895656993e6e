/*
 * Maps JSON objects with Name and Id keys to EmbyPair and back through one String adapter.
 * fromJson accepts the keys in any order, ignores unknown keys and throws on a JSON null for
 * either one. Missing keys keep the empty defaults. toJson writes Name, then Id.
 */
package prirelor.quasi.tv.data.model.emby

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class EmbyPairJsonAdapter(moshi: Moshi) : JsonAdapter<EmbyPair>() {
  /**
   * Index 0 is Name and 1 is Id, matching the when branches below; any name not listed yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Name", "Id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "name")

  public override fun fromJson(reader: JsonReader): EmbyPair {
    var name: String? = null
    var id: String? = null
    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "Name",
            reader)
        // If Id appears twice, the later value wins, because each match simply reassigns the
        // local.
        1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "Id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = EmbyPair()
    result.name = name ?: result.name
    result.id = id ?: result.id
    return result
  }

  public override fun toJson(writer: JsonWriter, value: EmbyPair?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Name")
    stringAdapter.toJson(writer, value.name)
    writer.name("Id")
    stringAdapter.toJson(writer, value.id)
    writer.endObject()
  }

  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("EmbyPair").append(')') }
}
