/*
 * Refreshes shows every 15 minutes. For a QuasiTvSyncServer source it ignores the given shows and
 * fetches those reported since 60000 before the last TV sync, giving an empty list when the body
 * is null.
 */
package app.background

import android.content.Context
import app.media.MediaRepository
import app.media.QuasiTvSyncServer
import app.settings2.AppSettings
import prirelor.quasi.tv.data.model.Show

class ShowRefreshTask(
    context: Context
) : ShowSyncHelper(context) {

    override fun getSyncInterval(): Int {
        return 15 * 60 * 1000 // 15 minutes in milliseconds
    }

    override fun filterShows(source: MediaRepository, shows: List<Show>): List<Show> {
        return if (source is QuasiTvSyncServer) {
            val lastSync = AppSettings.lastTvSync
            source.service.retrieveShows(lastSync - 60000).execute().body().orEmpty()
        } else {
            shows
        }
    }
}
