/*
 * Creates a channel under a deduplicated name with default rules stored as JSON, and inserts it.
 * When a profile is given, that profile becomes the owner and is linked to the channel.
 */
package app.channels

import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity
import prirelor.quasi.tv.data.model.ChannelRules

class ChannelCreateTask(
  private val name: String,
  private val database: QuasiDatabase,
  private val profileId: Long?
) : Runnable {
  override fun run() {
    val quasiDb = ProfileManager.db

    val uniqueName = quasiDb.getChannelDao().uniqueChannelName(name, null)

    val channel = ChannelEntity(
      uniqueName,
      ChannelRules().toJson2(),
      true,
      ownerId = profileId
    )

    // The id returned by this insert goes into the relation row. With a null profileId the channel
    // has no owner and no link.
    val channelId = database.getChannelDao().insert(channel)

    if (profileId != null) {
      database.getProfileChannelRelationDao().insert(
        ProfileChannelRelationEntity(
          profileId,
          channelId
        )
      )
    }
  }
}
