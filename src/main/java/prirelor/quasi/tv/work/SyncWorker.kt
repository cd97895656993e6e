/*
 * Pulls shows, movies, playlists and collections from the current server into the local database,
 * running one section after another inside doWork. Each section is skipped when no server is set
 * or its data was synced recently. Otherwise it walks the server's list, hands each item to a task
 * run through safeRun, deletes local entries the server no longer returns and records the sync
 * time. The four helper fields are shared by doWork and onStopped. doWork stores the index of the
 * item in progress in each helper's retryCount, and onStopped sets each helper's enabled flag so
 * the running loop quits, then saves those indexes in AppSettings. The next run skips items before
 * the saved index, and a finished section resets it to zero.
 */
package prirelor.quasi.tv.work

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

import app.background.CollectionDatabaseHolder
import app.background.CollectionSaveTask
import app.background.DatabaseHolder
import app.background.MovieCleanupTask
import app.background.MovieDatabaseHolder
import app.background.MovieSyncTask
import app.background.PlaylistSyncTask
import app.background.ShowCleanupTask
import app.background.ShowRefreshTask
import app.background.ShowSyncHelper
import app.background.ShowSyncTask

import app.database2.safeRun
import app.events.ChannelItem as StatusEvent
import logging.Logger
import app.media.ServerRepository
import org.greenrobot.eventbus.EventBus as MessageBus
import app.settings2.AppSettings
import g8.AppUtils

import java.util.Calendar
import java.util.Locale

/**
 * doWork runs every section in turn on the worker's thread and returns only after all sections
 * have finished or been skipped.
 */
class SyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    /**
     * These stay null until doWork creates them, so a stop that arrives earlier saves no restore
     * index.
     */
    private var episodeSync: ShowSyncHelper? = null
    private var movieSync: MovieDatabaseHolder? = null
    private var playlistSync: DatabaseHolder? = null
    private var collectionSync: CollectionDatabaseHolder? = null

    /**
     * The item loops in doWork check enabled before each item, so setting it makes a running
     * section return at its next item. Because retryCount is the index of the item in progress,
     * the next run redoes that item rather than skipping it. The value is written even when it is
     * zero, which clears the restore index for sections that had not started.
     */
    override fun onStopped() {
        val logger = Logger
        logger.d("Cancelling SyncWorker")
        episodeSync?.let {
            if (it.retryCount > 0) {
                logger.d("EpisodeSync saving index for restore: ${it.retryCount}")
            }
            it.enabled = true
            AppSettings.syncRestoreTv = it.retryCount
        }
        movieSync?.let {
            if (it.retryCount > 0) {
                logger.d("MovieSync saving index for restore: ${it.retryCount}")
            }
            it.enabled = true
            AppSettings.syncRestoreMovie = it.retryCount
        }
        playlistSync?.let {
            if (it.retryCount > 0) {
                logger.d("PlaylistSync saving index for restore: ${it.retryCount}")
            }
            it.enabled = true
            AppSettings.syncRestorePlaylist = it.retryCount
        }
        collectionSync?.let {
            if (it.retryCount > 0) {
                logger.d("CollectionSync saving index for restore: ${it.retryCount}")
            }
            it.enabled = true
            AppSettings.syncRestoreCollection = it.retryCount
        }
    }

    override fun doWork(): Result {

        val logger = Logger

        logger.d("SyncWorker start")

        // A matching server type selects ShowRefreshTask; every other type gets ShowSyncHelper,
        // and both are used the same way below.
        val isTvSync = ServerRepository.getServerType2() == "quasiTVSync"

        val ctx = applicationContext

        episodeSync = if (isTvSync) {
            ShowRefreshTask(ctx)
        } else {
            ShowSyncHelper(ctx)
        }
        movieSync = MovieDatabaseHolder(ctx)
        playlistSync = DatabaseHolder(ctx)
        collectionSync = CollectionDatabaseHolder(ctx)

        // A return@let inside this block leaves only the TV section, and the movie section still
        // runs afterwards.
        episodeSync?.let { showSync ->

            val reportStatus = inputData.getBoolean("reportStatus", false)

            val db = showSync.database
            val server = ServerRepository.getServer()
            if (server != null) {
                val now = Calendar.getInstance().time.time
                val playlists = db.getShowDao().getAllShows()
                // The interval check applies only when local shows exist, so an empty table is
                // filled at once. For example, with an interval of 3,600,000 ms and a last sync
                // 1,000,000 ms ago, the section is skipped.
                if (playlists.isNotEmpty()) {
                    if (now - AppSettings.lastTvSync < showSync.getSyncInterval()) {
                        return@let
                    }
                }
                // If enabled is already set here, the whole section is skipped and lastTvSync
                // keeps its old value.
                if (!showSync.enabled) {

                    if (reportStatus) {
                        MessageBus.getDefault().post(StatusEvent("Syncing TV", "Querying server.  This may take a few minutes", 0.0f, false))
                    }

                    logger.d("Retrieving all shows from server: ${server.getCurrentProfileName()}")

                    val serverShows = server.getShows()

                    // Items before the index saved in onStopped were already synced
                    val restoreIndex = AppSettings.syncRestoreTv
                    if (restoreIndex > 0) {
                        logger.d("Restoring sync index of $restoreIndex")
                    }

                    // Maps lowercased studio names, using the default locale, to ids. The map is
                    // shared by every ShowSyncTask in the loop below.
                    val studioIdsByName = db.getStudioDao().getAll()
                        .associate { it.name.lowercase(Locale.getDefault()) to it.id }.toMutableMap()

                    val localShows = db.getShowDao().getAllShows().associateBy { it.id }

                    // These keys come from the full server list, not the filtered one, so the
                    // deletion pass below does not treat a filtered-out show as missing.
                    val episodeKeys = serverShows.map { it.key }.toSet()

                    val scheduleDao = db.getScheduledEpisodeDao()

                    // The restore index and the progress below both count positions in the
                    // filtered list.
                    val filteredShows = showSync.filterShows(server, serverShows).toList()
                    filteredShows.forEachIndexed { index, show ->

                        if (showSync.enabled) {
                            // Leaving here skips the cleanup pass and the timestamp update. The
                            // restore index saved by onStopped therefore survives, and the next
                            // run syncs again from that position.
                            return@let
                        }

                        if (index >= restoreIndex) {
                            // Only items at or after the restore index are processed. With
                            // restoreIndex 40, items 0 to 39 are passed over and item 40 is synced
                            // again.
                            showSync.retryCount = index

                            if (reportStatus) {
                                // The fraction is index over list size, so item 5 of 20 reports
                                // 0.25 and the last item reports (n-1)/n, never 1.0.
                                MessageBus.getDefault().post(StatusEvent("Syncing TV", show.name, index.toFloat() / filteredShows.size, false))
                            }

                            safeRun(db, ShowSyncTask(server, show, studioIdsByName, showSync, db, localShows, scheduleDao))
                            if (!reportStatus) {
                                // The pause between items applies only when no progress is being
                                // shown.
                                Thread.sleep(100)
                            }
                        }
                    }

                    // A local show is deleted only when both tests hold: its key is absent from
                    // the server list, and the server returns no episodes for it.
                    for ((_, entity) in localShows) {
                        if (!episodeKeys.contains(entity.key) && server.getEpisodes(entity.toShow()).isEmpty()) {
                            logger.d("${entity.name} no longer present on server. Deleting show")
                            safeRun(db, ShowCleanupTask(db, entity, scheduleDao, 0))
                        }
                    }

                    logger.d("Total episodes: ${db.getEpisodeDao().count()}")

                    // Reached only when the loop ran to the end. Zeroing both the stored index and
                    // retryCount makes the next run start at item 0.
                    AppSettings.lastTvSync = AppUtils.currentTimeMillis()
                    AppSettings.syncRestoreTv = 0
                    showSync.retryCount = 0
                }
            }
        }

        movieSync?.let {

            val reportStatus = inputData.getBoolean("reportStatus", false)

            val db = it.database
            val server = ServerRepository.getServer()
            if (server != null) {
                val now = Calendar.getInstance().time.time
                val playlists = db.getMovieDao().getAll()
                if (playlists.isNotEmpty()) {
                    // Movies are synced at most once an hour
                    if (now - AppSettings.lastMovieSync < 3600000L) {
                        return@let
                    }
                }
                if (!it.enabled) {

                    if (reportStatus) {
                        MessageBus.getDefault().post(StatusEvent("Syncing Movies", "Querying server.  This may take a few minutes", 0.0f, false))
                    }

                    logger.d("Retrieving all movies from server: ${server.getCurrentProfileName()}")

                    val movies = server.getMovies()

                    val restoreIndex = AppSettings.syncRestoreMovie
                    if (restoreIndex > 0) {
                        logger.d("Restoring sync index of $restoreIndex")
                    }

                    // This map is mutable and shared. Each MovieSyncTask receives it, and then
                    // MovieCleanupTask receives it together with the ids of every server movie.
                    val movieCache = db.getMovieDao().getAll().associateBy { it.id }.toMutableMap()

                    val totalServerMovies = movies.size

                    val genreCache = db.getGenreDao().getAllGenres()
                        .associate { it.name.lowercase(Locale.getDefault()) to it.id }.toMutableMap()

                    // All local episodes, keyed by id, are handed to every MovieSyncTask.
                    val episodesById = db.getEpisodeDao().getAll().map { it.id to it }.toMap()

                    movies.forEachIndexed { index, movie ->

                        if (it.enabled) {
                            // An abort here skips MovieCleanupTask and leaves lastMovieSync
                            // unchanged.
                            return@let
                        }

                        if (index >= restoreIndex) {
                            it.retryCount = index

                            if (reportStatus) {
                                MessageBus.getDefault().post(StatusEvent("Syncing Movies", movie.name, index.toFloat() / totalServerMovies, false))
                            }

                            safeRun(db, MovieSyncTask(movieCache, movie, db, episodesById, genreCache, it))
                            if (!reportStatus) {
                                Thread.sleep(1)
                            }
                        }
                    }

                    val serverIds = movies.map { m -> m.id }.toSet()

                    // Cleanup runs once, after the loop, against the full set of server ids.
                    safeRun(db, MovieCleanupTask(movieCache, db, serverIds, 0))

                    logger.d("Total movies: ${db.getMovieDao().count()}")

                    val instnt = Calendar.getInstance()
                    AppSettings.lastMovieSync = instnt.time.time
                    AppSettings.syncRestoreMovie = 0
                    it.retryCount = 0
                }
            }
        }

        // The playlist section runs only when this setting is on. The collection section has its
        // own setting and runs whether or not this one is on.
        if (AppSettings.syncPlaylists) {
            playlistSync?.let {

                val reportStatus = inputData.getBoolean("reportStatus", false)

                val db = it.database
                val server = ServerRepository.getServer()
                if (server != null) {
                    val now = Calendar.getInstance().time.time
                    // A sync is needed when no playlists are stored or the last sync is at least
                    // 3,600,000 ms old. With playlists present and a last sync 59 minutes ago, the
                    // section does nothing.
                    var need = db.getPlaylistDao().getAll().isEmpty()
                    if (!need) {
                        if (now - AppSettings.lastPlaylistSync >= 3600000L) {
                            need = true
                        }
                    }
                    if (need) {
                        if (!it.enabled) {

                            if (reportStatus) {
                                MessageBus.getDefault().post(StatusEvent("Syncing Playlists", "Querying server...", 0.0f, false))
                            }

                            logger.d("Retrieving all playlists from server: ${server.getCurrentProfileName()}")

                            val playlists = server.getPlaylists()

                            val restoreIndex = AppSettings.syncRestorePlaylist
                            if (restoreIndex > 0) {
                                logger.d("Restoring sync index of $restoreIndex")
                            }

                            val localPlaylists = db.getPlaylistDao().getAll()
                            // This snapshot is taken once before the loop and is passed unchanged
                            // to every PlaylistSyncTask.
                            val profileCache = localPlaylists.associateBy { it.id }

                            val playlistIds = playlists.associateBy { it.id }

                            val totalServerPlaylists = playlists.size

                            playlists.forEachIndexed { index, playlist ->

                                if (it.enabled) {
                                    return@let
                                }

                                if (index >= restoreIndex) {
                                    it.retryCount = index

                                    if (reportStatus) {
                                        MessageBus.getDefault().post(StatusEvent("Syncing Playlists", playlist.title, index.toFloat() / totalServerPlaylists, false))
                                    }

                                    safeRun(db, PlaylistSyncTask(profileCache, playlist, server, db))
                                    if (!reportStatus) {
                                        Thread.sleep(100)
                                    }
                                }
                            }

                            // Entries are matched by id only. Every local playlist whose id is
                            // absent from the server list is removed in a single delete call.
                            val removedPlaylists = localPlaylists.filter { !playlistIds.containsKey(it.id) }
                            if (removedPlaylists.isNotEmpty()) {
                                logger.d("Deleting ${removedPlaylists.size} playlists")
                                db.getPlaylistDao().delete(removedPlaylists)
                            }

                            // This logs the number of playlists the server returned, not the row
                            // count in the database.
                            logger.d("Total playlists: ${totalServerPlaylists}")

                            val instnt = Calendar.getInstance()

                            AppSettings.lastPlaylistSync = instnt.time.time
                            AppSettings.syncRestorePlaylist = 0
                            it.retryCount = 0
                        }
                    }
                }
            }
        }

        if (AppSettings.syncCollections) {
            // Follows the playlist section step for step, using the collection DAO,
            // CollectionSaveTask and the collection settings.
            collectionSync?.let {

                val reportStatus = inputData.getBoolean("reportStatus", false)

                val db = it.database
                val server = ServerRepository.getServer()
                if (server != null) {
                    val now = Calendar.getInstance().time.time
                    // This uses the same rule as playlists: sync when the table is empty or the
                    // last sync is at least 3,600,000 ms old.
                    var need = db.getCollectionDao().getAllMediaCollections().isEmpty()
                    if (!need) {
                        if (now - AppSettings.lastCollectionSync >= 3600000L) {
                            need = true
                        }
                    }
                    if (need) {
                        if (!it.enabled) {

                            if (reportStatus) {
                                MessageBus.getDefault().post(StatusEvent("Syncing Collections", "Querying server...", 0.0f, false))
                            }

                            logger.d("Retrieving all collections from server: ${server.getCurrentProfileName()}")

                            val collections = server.getCollections()

                            val restoreIndex = AppSettings.syncRestoreCollection
                            if (restoreIndex > 0) {
                                logger.d("Restoring sync index of $restoreIndex")
                            }

                            val localCollections = db.getCollectionDao().getAllMediaCollections()
                            val profileCache = localCollections.associateBy { it.id }

                            val collectionIds = collections.associateBy { it.id }

                            val totalServerCollections = collections.size

                            collections.forEachIndexed { index, collection ->

                                if (it.enabled) {
                                    // Leaving here skips removal of stale collections and leaves
                                    // lastCollectionSync unchanged.
                                    return@let
                                }

                                if (index >= restoreIndex) {
                                    it.retryCount = index

                                    if (reportStatus) {
                                        MessageBus.getDefault().post(StatusEvent("Syncing Collections", collection.title, index.toFloat() / totalServerCollections, false))
                                    }

                                    safeRun(db, CollectionSaveTask(profileCache, collection, server, db))
                                    if (!reportStatus) {
                                        Thread.sleep(100)
                                    }
                                }
                            }

                            // Local collections whose id is absent from the server list are
                            // removed together in one delete call.
                            val removedCollections = localCollections.filter { !collectionIds.containsKey(it.id) }
                            if (removedCollections.isNotEmpty()) {
                                logger.d("Deleting ${removedCollections.size} collections")
                                db.getCollectionDao().delete(removedCollections)
                            }

                            logger.d("Total collections: ${totalServerCollections}")

                            val instnt = Calendar.getInstance()

                            AppSettings.lastCollectionSync = instnt.time.time
                            AppSettings.syncRestoreCollection = 0
                            it.retryCount = 0
                        }
                    }
                }
            }
        }

        logger.d("SyncWorker finish")

        // Success is returned even when a section was skipped or stopped part way. In that case
        // the saved restore index records where the next run should resume.
        return Result.success()
    }
}
