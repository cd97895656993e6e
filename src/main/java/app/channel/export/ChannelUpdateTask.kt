package app.channel.export

import app.database2.safeRun
import app.channels.ProfileManager
import app.channels.ChannelUpdateTask as UpdateTask

/**
 * Applies the channel update for a profile.
 */
internal class ChannelUpdateTask(private val channelId: Long, private val value: Long) {
    /**
     * Executes the update on the database.
     */
    fun run() {
        val database = ProfileManager.db
        // Uses ProfileManager's shared database, not the admin service instance.
        database.safeRun(UpdateTask(database, channelId, value))
    }
}
