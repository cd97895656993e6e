/*
 * Supplies the channel stream for the active profile, or all channels in order when no profile is
 * active.
 */
package app.channels

import app.database.dao.ChannelDao
import app.settings2.AppSettings

class ChannelRepository(private val channelDao: ChannelDao) {

    fun getChannels() = AppSettings.getActiveProfileId().let { profileId ->
        if (profileId != null) {
            channelDao.observeChannelsByOwner(profileId)
        } else {
            channelDao.observeChannelsOrdered()
        }
    }
}
