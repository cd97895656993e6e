package channel

import app.channels.ProfileManager

/** The channel table of the app's database (ProfileManager.db, set up when the app starts). */
object channelHelper {
    val channelDao get() = ProfileManager.db.getChannelDao()
}
