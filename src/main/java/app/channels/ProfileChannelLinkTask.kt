/*
 * Gives the profile a relation row for each channel in a snapshot read at run time, and inserts
 * all the rows in one batch. Channels created afterwards are not covered.
 */
package app.channels

import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity

/** Links every channel to the given profile. */
class ProfileChannelLinkTask(private val profileId: Long) : Runnable {
  override fun run() {
    val quasiDb = ProfileManager.db
    quasiDb.getChannelDao().countChannels(profileId)
    val channels = quasiDb.getChannelDao().getChannelsSnapshot()

    quasiDb.getProfileChannelRelationDao().insertAll(channels.map { channel ->
      ProfileChannelRelationEntity(
        profileId = profileId,
        channelId = channel.id
      )
    })
  }
}
