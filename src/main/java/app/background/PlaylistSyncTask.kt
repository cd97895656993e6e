/*
 * Inserts or refreshes one playlist's contents in the local database by checking the already
 * stored entities, which are keyed by playlist id. Contents are fetched from the media repository
 * only when needed and saved as JSON, and a null fetch leaves the database unchanged.
 */
package app.background

import logging.Logger
import app.media.MediaRepository
import g8.AppUtils
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.PlaylistEntity
import prirelor.quasi.tv.data.model.Playlist
import prirelor.quasi.tv.data.model.PlaylistContents
import java.util.LinkedHashMap

class PlaylistSyncTask(
    private val entities: Map<String, PlaylistEntity>,
    private val playlist: Playlist,
    private val provider: MediaRepository,
    private val database: QuasiDatabase
) : Runnable {

    override fun run() {
        val id = playlist.id
        val title = playlist.title
        val lastUpdated = playlist.updatedAt
        if (!entities.containsKey(id)) {
            val contents = provider.getPlaylistContents(playlist)
            if (contents != null) {
                Logger.debug("Adding playlist: $title")
                database.getPlaylistDao()
                    .insertAndReturnId(PlaylistEntity(playlist.id, playlist.title, playlist.updatedAt, AppUtils.jsonAdapter(PlaylistContents::class.java).toJson(contents)))
            }
        } else {
            val entity = entities[playlist.id] ?: return
            val now = AppUtils.currentTimeMillis() / 1000
            // Refresh when the playlist changed, has no timestamp, or the stored copy is a day old
            if (lastUpdated > entity.updatedAt || lastUpdated == 0L
                || now - entity.updatedAt >= 86400
            ) {
                val contents = provider.getPlaylistContents(playlist)
                if (contents != null) {
                    // The new stamp is the server's own value when that is newer, otherwise now,
                    // so a refresh triggered by age restarts the one-day count.
                    val updatedAt = if (lastUpdated > entity.updatedAt) lastUpdated else now

                    Logger.debug("Updating playlist: $title")
                    database.getPlaylistDao()
                        .update(PlaylistEntity(playlist.id, playlist.title, updatedAt, AppUtils.jsonAdapter(PlaylistContents::class.java).toJson(contents)))
                }
            }
        }
    }
}
