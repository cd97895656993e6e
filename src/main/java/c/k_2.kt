package c

import app.channels.ProfileManager
import prefs.SettingsHolder
import prirelor.quasi.tv.ui.player.PlayerPresenter
import x8.g_2
import x8.j_2

/** Plays what is on now on the last watched channel, or on the first channel when that one is gone. */
class k_2(val presenter: PlayerPresenter, val kind: Int) : Runnable {
    override fun run() {
        val lastId = SettingsHolder.settings.getLong(ProfileManager.getLastChannelKey(), -1L)
        val channels = j_2.channels(presenter)
        val channel = channels.firstOrNull { it.id == lastId } ?: channels.firstOrNull() ?: return
        g_2(presenter, channel.id).run()
    }
}
