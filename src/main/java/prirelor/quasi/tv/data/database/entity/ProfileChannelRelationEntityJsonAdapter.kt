/*
 * Reads and writes ProfileChannelRelationEntity as a JSON object of three longs, sharing one long
 * adapter. profileId and channelId are required. On input, id is optional because it is not a
 * primary-constructor parameter: it is assigned after construction only when present, and
 * otherwise stays at 0.
 */
package prirelor.quasi.tv.data.database.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

/**
 * Moshi adapter for [ProfileChannelRelationEntity].
 */
class ProfileChannelRelationEntityJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProfileChannelRelationEntity>() {

  /**
   * Index 2 for id must stay matched to its when branch; only the first two options feed the
   * constructor.
   */
  private val options = JsonReader.Options.of(
    "profileId", "channelId", "id"
  )

  private val longAdapter: JsonAdapter<Long> =
    moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "profileId")

  override fun toString() = "GeneratedJsonAdapter(ProfileChannelRelationEntity)"

  override fun fromJson(reader: JsonReader): ProfileChannelRelationEntity {
    var profileId: Long? = null
    var channelId: Long? = null
    var id: Long? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> profileId = longAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("profileId", "profileId", reader)
        1 -> channelId = longAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("channelId", "channelId", reader)
        2 -> id = longAdapter.fromJson(reader)
          ?: throw Util.unexpectedNull("id", "id", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    val entity = ProfileChannelRelationEntity(
      profileId = profileId ?: throw Util.missingProperty("profileId", "profileId", reader),
      channelId = channelId ?: throw Util.missingProperty("channelId", "channelId", reader),
    )
    // Example: {"profileId":3,"channelId":7} yields id 0, while adding "id":12 sets id to 12 after
    // construction.
    id?.let { entity.id = it }
    return entity
  }

  override fun toJson(writer: JsonWriter, value_: ProfileChannelRelationEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.run {
      beginObject()
      name("profileId")
      longAdapter.toJson(writer, value_.profileId)
      name("channelId")
      longAdapter.toJson(writer, value_.channelId)
      name("id")
      // id is always written, so a write followed by a read keeps it, even though equality ignores
      // it.
      longAdapter.toJson(writer, value_.id)
      endObject()
    }
  }

}
