package x8

import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.ui.player.PlayerPresenter

/**
 * Switches channel from [lastId]: down ([down], the key's forceRemote) to the previous channel, up to the next,
 * wrapping round; an unknown id starts at the first channel. What is on there now is played.
 */
class j_2(val down: Boolean, val presenter: PlayerPresenter, val lastId: Long) : Runnable {
    override fun run() {
        val channels = channels(presenter)
        if (channels.isEmpty()) return
        val index = channels.indexOfFirst { it.id == lastId }
        val next = if (index < 0) 0 else (index + (if (down) -1 else 1) + channels.size) % channels.size
        g_2(presenter, channels[next].id).run()
    }

    companion object {
        /** The active profile's channels, or all of them, in the guide's order. */
        fun channels(presenter: PlayerPresenter) = QuasiDatabase.getInstance(presenter.context).getChannelDao().let { dao ->
            AppSettings.getActiveProfileId()?.let { dao.getChannelsForProfile(it).orEmpty() } ?: dao.getChannelList()
        }
    }
}
