/*
 * Suspending loader that returns the channel list from the server's channel DAO.
 */
package app.channel.export

class BackupChannelsLoader(private val server: ExportChannelServer) {
    suspend operator fun invoke() = server.channelDao.getChannelList()
}
