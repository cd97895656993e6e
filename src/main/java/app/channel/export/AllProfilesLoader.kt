/*
 * Returns every row from the server's recordingDao only while an active profile id is set;
 * otherwise, or on null, an empty list.
 */
package app.channel.export

import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.entity.ProfileEntity

class AllProfilesLoader(private val exportChannelServer: ExportChannelServer) {
    suspend operator fun invoke(): List<ProfileEntity> {
        return if (AppSettings.getActiveProfileId() != null) {
            exportChannelServer.recordingDao.getAll() ?: emptyList()
        } else emptyList()
    }
}
