/*
 * Syncs one show and its episodes. It fetches the episode list first and resolves or creates the
 * studio id. A new show is then inserted along with all its episodes. For a known show, the row is
 * updated when shouldUpdate says so, and episodes are diffed by id into inserts, updates and
 * deletes. The studio id map is shared and filled as studios are created, keyed by lowercase name.
 */
package app.background

import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.EpisodeEntity
import prirelor.quasi.tv.data.database.entity.ShowEntity
import prirelor.quasi.tv.data.database.entity.StudioEntity
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.data.model.Show
import app.media.MediaRepository
import logging.Logger
import app.database.dao.ScheduledEpisodeDao
import java.util.LinkedHashMap
import java.util.Locale

internal class ShowSyncTask(
    private val source: MediaRepository,
    private val show: Show,
    private val studioIds: MutableMap<String, Long>,
    private val helper: ShowSyncHelper,
    private val database: QuasiDatabase,
    private val existingShows: Map<String, ShowEntity>,
    private val artworkCleaner: ScheduledEpisodeDao
) : Runnable {

    override fun run() {
        val episodes: List<Episode> = source.getEpisodes(show)
        val showId = show.id

        // A studio missing from the cache is inserted and cached, so later shows from the same
        // studio reuse its id; e.g. "Studio A" and "studio a" map to one key.
        val studioId: Long = studioIds[show.studio.lowercase(Locale.getDefault())] ?: run {
            Logger.instance.d("Adding studio: ${show.studio}")
            val retVal = database.getStudioDao().insertAndGetId(StudioEntity(show.studio))
            studioIds[show.studio.lowercase(Locale.getDefault())] = retVal
            retVal
        }

        // A new show gets every episode inserted one at a time, with no comparison against the
        // episode table.
        if (!existingShows.containsKey(showId)) {
            database.getShowDao().insertShow(
                ShowEntity(
                    show.id, show.name, show.key, studioId, show.year, show.thumb
                )
            )
            episodes.forEach {
                database.getEpisodeDao().insertAndReturnId(it.toEntity(showId))
            }
        } else {
            if (existingShows[showId]?.shouldUpdate(
                    ShowEntity(
                        show.id, show.name, show.key, studioId, show.year, show.thumb
                    )
                ) == true
            ) {
                Logger.instance.d("Updating show: " + show.name)
                database.getShowDao().update(
                    ShowEntity(
                        show.id, show.name, show.key, studioId, show.year, show.thumb
                    )
                )
            }

            // Stored episodes are read fresh from the database for this show, not taken from any
            // map passed in.
            val existingEpisodes = database.getEpisodeDao()
                .getAllForShow(showId)
                .associateBy(EpisodeEntity::id)
            // Keyed by episode id, so if the source returns a duplicate id the last entry wins.
            val episodesToInsert = episodes
                .associateBy({ it.id }, { it.toEntity(showId) })

            val insertEpisodes = episodesToInsert
                .values
                .filter {
                    !existingEpisodes.containsKey(it.id)
                }
            if (insertEpisodes.isNotEmpty()) {
                Logger.instance.d("Inserting ${insertEpisodes.size} episodes for ${show.name}")
                database.getEpisodeDao().insertAll(insertEpisodes)
            }

            val updateEpisodes = episodesToInsert
                .values
                .filter {
                    // Only ids present on both sides whose entities differ are updated; an id
                    // missing from storage yields false here because it was handled as an insert.
                    existingEpisodes[it.id]?.let { ex -> ex != it } ?: false
                }
            if (updateEpisodes.isNotEmpty()) {
                Logger.instance.d("Updating ${updateEpisodes.size} episodes for ${show.name}")
                database.getEpisodeDao().updateAll(*updateEpisodes.toTypedArray())
            }

            // Stored episodes the source no longer returns are removed, so an empty source list
            // deletes all of this show's episodes.
            val deleteEpisodes = existingEpisodes
                .values
                .filter {
                    !episodesToInsert.containsKey(it.id)
                }
            if (deleteEpisodes.isNotEmpty()) {
                Logger.instance.d("Deleting ${deleteEpisodes.size} episodes for ${show.name}")
                // deleteByEpisodeId runs for each removed episode id before the episode rows
                // themselves are deleted.
                deleteEpisodes.forEach { ep ->
                    artworkCleaner.deleteByEpisodeId(ep.id)
                }
                database.getEpisodeDao().deleteAll(deleteEpisodes)
            }
        }
    }
}
