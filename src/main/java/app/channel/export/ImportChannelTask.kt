package app.channel.export

import app.channels2.ChannelRunnable
import app.database2.safeRun
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity

/**
 * Stores an imported channel in the database.
 */
internal class ImportChannelTask(
    private val server: ExportChannelServer,
    private val channel: ChannelEntity,
    private val channelId: Long
) {
    /**
     * Runs the channel import on the database.
     */
    fun run() {
        // Stores through safeRun on the admin service's database, passing the profile id to
        // ChannelRunnable.
        QuasiDatabase.getInstance(server.adminService).safeRun(ChannelRunnable(channel, server, channelId))
    }
}
