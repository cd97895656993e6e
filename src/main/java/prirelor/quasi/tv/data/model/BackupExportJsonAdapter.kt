/*
 * Converts BackupExport to and from a JSON object with five keys, handing each field to a Moshi
 * adapter that is resolved once at construction. fromJson collects values into nullable locals as
 * keys arrive in any order, then builds the object, so every key must be present and non-null or
 * Util raises an error naming it. toJson writes the keys in a fixed declaration order. No field
 * has a default, so no mask or reflective constructor is involved.
 */
package prirelor.quasi.tv.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity
import prirelor.quasi.tv.data.database.entity.ProfileEntity

internal class BackupExportJsonAdapter(moshi: Moshi) : JsonAdapter<BackupExport>() {
  private val options: JsonReader.Options = JsonReader.Options.of("serverId", "ownerId", "channels", "profiles",
      "profileChannelRelations")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "serverId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "ownerId")

  /**
   * Types.newParameterizedType builds List<ChannelEntity>, so Moshi chooses an adapter that knows
   * the element class instead of treating the value as a raw List.
   */
  private val channelsAdapter: JsonAdapter<List<ChannelEntity>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ChannelEntity::class.java),
      emptySet(), "channels")

  private val profilesAdapter: JsonAdapter<List<ProfileEntity>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ProfileEntity::class.java),
      emptySet(), "profiles")

  private val profileChannelRelationsAdapter: JsonAdapter<List<ProfileChannelRelationEntity>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ProfileChannelRelationEntity::class.java), emptySet(), "profileChannelRelations")

  override fun fromJson(reader: JsonReader): BackupExport {
    var serverId: String? = null
    var ownerId: Long? = null
    var channels: List<ChannelEntity>? = null
    var profiles: List<ProfileEntity>? = null
    var profileChannelRelations: List<ProfileChannelRelationEntity>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index in options of a matched key, or -1 for an unknown key, which
      // is skipped together with its value. A repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here, separately from a missing key, which is caught
        // after the loop.
        0 -> serverId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("serverId", "serverId", reader)

        1 -> ownerId = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("ownerId", "ownerId", reader)

        2 -> channels = channelsAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("channels", "channels", reader)

        3 -> profiles = profilesAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("profiles", "profiles", reader)

        4 -> profileChannelRelations = profileChannelRelationsAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("profileChannelRelations", "profileChannelRelations", reader)

        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in parameter order, so when several keys are absent the error names the first
    // one. For example, if serverId and channels are both missing, the error reports serverId.
    return BackupExport(
        serverId = serverId ?: throw Util.missingProperty("serverId", "serverId", reader),
        ownerId = ownerId ?: throw Util.missingProperty("ownerId", "ownerId", reader),
        channels = channels ?: throw Util.missingProperty("channels", "channels", reader),
        profiles = profiles ?: throw Util.missingProperty("profiles", "profiles", reader),
        profileChannelRelations = profileChannelRelations ?:
            throw Util.missingProperty("profileChannelRelations", "profileChannelRelations", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: BackupExport?) {
    // A null value is refused; callers that need to write null must wrap the adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("serverId")
    stringAdapter.toJson(writer, value.serverId)
    writer.name("ownerId")
    longAdapter.toJson(writer, value.ownerId)
    writer.name("channels")
    channelsAdapter.toJson(writer, value.channels)
    writer.name("profiles")
    profilesAdapter.toJson(writer, value.profiles)
    writer.name("profileChannelRelations")
    profileChannelRelationsAdapter.toJson(writer, value.profileChannelRelations)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(BackupExport)"
}
