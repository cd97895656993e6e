package app.tasks

import app.channels.ChannelCreateTask
import app.channels.ProfileManager
import app.settings2.AppSettings

/** Kind 2 (the only one called, from the channel name dialog): creates a custom channel of that name for the active profile. */
class ShowMessageTask(private val text: String, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 2) ChannelCreateTask(text, ProfileManager.db, AppSettings.activeProfileId).run()
    }
}
