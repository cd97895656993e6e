package app.channel.export

import app.channels2.ChannelRunnable
import prirelor.quasi.tv.data.database.entity.ChannelEntity

/**
 * Stores channels imported into a profile: each gets a unique name and a new id, and is linked to
 * the profile.
 */
internal class ChannelImportAction(
    private val channels: List<ChannelEntity>,
    private val server: ExportChannelServer,
    private val profileId: Long
) : Runnable {
    override fun run() = channels.forEach {
        it.id = 0L
        server.localizeChannelName(it)
        ChannelRunnable(it, server, profileId).run()
    }
}
