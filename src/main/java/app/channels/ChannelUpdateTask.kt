/*
 * Runs one of two channel changes, picked by the constructor that built the task. Both
 * constructors fill the same loosely typed fields, and run casts them back according to task, so
 * each cast only holds for the pairing its constructor sets.
 */
package app.channels

import app.database.dao.ChannelDao
import logging.Logger
import prirelor.quasi.tv.data.database.QuasiDatabase

/**
 * Task 0 removes a channel from a profile (or from all profiles when no profile is given),
 * task 1 renames a channel to a unique name.
 */
class ChannelUpdateTask : Runnable {
  private val dao: Any
  private val channelId: Long
  /**
   * Holds the profile id for task 0 and the new channel name for task 1.
   */
  private val profileId: Any?
  private val task: Int

  constructor(database: QuasiDatabase, channelId: Long, profileId: Long?) {
    dao = database
    this.channelId = channelId
    this.profileId = profileId
    task = 0
  }

  constructor(channelDao: ChannelDao, name: String, channelId: Long) {
    dao = channelDao
    this.profileId = name
    this.channelId = channelId
    task = 1
  }

  override fun run() {
    when (task) {
      0 -> {
        val dao = dao as QuasiDatabase
        val profileId = profileId as Long?

        val channel = dao.getChannelDao().getChannelById(channelId) ?: return

        if (profileId != null) {
          // The link is removed before counting, so the count leaves out this profile. For a
          // channel linked to profiles 1 and 2, removing 1 leaves a count of 1 and the channel
          // stays.
          dao.getProfileChannelRelationDao().deleteRelation(profileId, channelId)
          if (channel.custom) {
            val profileCount = dao.getChannelDao().countProfiles(channelId)
            if (profileCount == 0L) {
              Logger.d(
                "Deleting channelId: $channelId due to no associated profiles"
              )
              // Profile rows and the schedule for the channel go before the channel itself.
              dao.getProfileChannelRelationDao().deleteByChannelId(channelId)
              dao.getScheduledEpisodeDao().deleteAllForChannel(channelId)
              dao.getChannelDao().deleteChannel(channelId)
            } else {
              // The channel is read again so the owner check uses the stored row. Ownership is
              // cleared only if the removed profile owned it.
              val remainingChannel = dao.getChannelDao().getChannelById(channelId)
              if (
                remainingChannel != null &&
                  remainingChannel.ownerId == profileId
              ) {
                Logger.d("Removing profileId $profileId as owner of channelId: $channelId")
                remainingChannel.ownerId = null;
                dao.getChannelDao().update(arrayOf(remainingChannel))
              }
            }
          }
        } else {
          // With no profile, custom channels are deleted outright, while other channels are only
          // marked hidden through a copy.
          if (channel.custom) {
            dao.getProfileChannelRelationDao().deleteByChannelId(channelId)
            dao.getScheduledEpisodeDao().deleteAllForChannel(channelId)
            dao.getChannelDao().deleteChannel(channelId)
          } else {
            val copy = channel.deepCopy(hidden = true)
            dao.getChannelDao().update(arrayOf(copy))
          }
        }
      }

      else -> {
        val dao = dao as ChannelDao
        val name = profileId as String

        // The unique name is computed before the lookup, and nothing is written if the channel no
        // longer exists.
        val uniqueName = dao.uniqueChannelName(name, channelId)
        val channel = dao.getChannelById(channelId) ?: return
        channel.name = uniqueName
        dao.update(arrayOf(channel))
      }
    }
  }
}
