package app.channel.export

/**
 * Fetches the list of channels available for a profile from the database.
 */
internal class ChannelListLoader(private val server: ExportChannelServer, private val channelId: Long) {
    /**
     * Returns the channels associated with the profile.
     */
    suspend fun load() = server.channelDao.getChannelsForProfile(channelId)
}
