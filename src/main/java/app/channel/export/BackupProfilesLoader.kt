/*
 * Suspending loader that returns getAll from the server's recording DAO.
 */
package app.channel.export

class BackupProfilesLoader(private val server: ExportChannelServer) {
    suspend operator fun invoke() = server.recordingDao.getAll()
}
