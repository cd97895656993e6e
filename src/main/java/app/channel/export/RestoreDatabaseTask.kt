/*
 * Writes restored profiles, channels and profile-channel relations into the database that the
 * server's admin service yields.
 */
package app.channel.export

import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity
import prirelor.quasi.tv.data.database.entity.ProfileEntity

/**
 * Commits restored channel data back into the local database.
 */
class RestoreDatabaseTask(
    private val server: ExportChannelServer,
    private val profiles: List<ProfileEntity>,
    private val channels: List<ChannelEntity>,
    private val profileRelations: List<ProfileChannelRelationEntity>
) {
    /**
     * Persists the restored entities.
     */
    fun run() {
        val database = QuasiDatabase.getInstance(server.adminService)
        // All three lists go to ClientSettings with the same database instance fetched above, and
        // the wrapped result is handed to that database's p method.
        database.p(io.ktor.client.plugins.observer.a_2(ClientSettings(database, profiles, channels, profileRelations), 5))
    }
}
