package app.background

import android.content.Context
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.model.Show
import app.media.MediaRepository

/**
 * A helper class to filter the results used when syncing TV shows.
 */
open class ShowSyncHelper(context: Context) {
    var retryCount: Int = 0
    var enabled: Boolean = false
    val database = QuasiDatabase.getInstance(context)

    /**
     * Filter shows if needed.
     */
    open fun filterShows(source: MediaRepository, shows: List<Show>): List<Show> = shows

    /**
     * Sync interval duration in milliseconds.
     */
    open fun getSyncInterval(): Int = 3600000
}
