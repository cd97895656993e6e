/*
 * Suspending loader that returns getAll from the server's channel group DAO.
 */
package app.channel.export

class BackupRelationsLoader(private val server: ExportChannelServer) {
    suspend operator fun invoke() = server.channelGroupDao.getAll()
}
