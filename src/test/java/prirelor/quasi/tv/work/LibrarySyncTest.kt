/*
 * Runs the library sync end to end, twice, against a local Plex stub that serves a JSON library.
 * The test then checks what lands in the database. serve starts a stub and saves it as the app's
 * server. The first InitTask run fills shows, episodes, movies, playlists and collections, and
 * runs the fixChannels work. The test then serves an edited copy of the same JSON, clears the
 * last-sync times and runs InitTask again. It checks that removed and renamed items follow the
 * server. WorkManager uses a SynchronousExecutor, so the sync chain finishes inside each
 * InitTask.run.
 */
package prirelor.quasi.tv.work

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.background.InitTask
import app.background.SyncScheduler2
import app.media.ServerRepository
import app.settings2.AppSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.setUpApp
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ServerEntity
import stubs.Json
import stubs.Library
import stubs.PlexServerStub
import stubs.list
import stubs.obj
import java.util.concurrent.Executors

/** The library sync as the startup runs it (InitTask -> SyncScheduler2's chain -> SyncWorker) against the Plex stand-in. */
@RunWith(RobolectricTestRunner::class)
class LibrarySyncTest {
    private lateinit var context: Context
    /**
     * Every stub started by serve, kept so tearDown can stop them all, including the first one
     * after it has been replaced.
     */
    private val stubs = mutableListOf<PlexServerStub>()

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        val prefs = setUpApp(context)
        // The libraries chosen in LibraryChooserFragment.
        prefs.edit().putStringSet("server_sectionKeys", setOf("1")).putStringSet("server_movieSectionKeys", setOf("2")).commit()
        // Synchronous execution makes the chained sync work run inside InitTask.run on the calling
        // thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    /**
     * Stops the stubs and then closes and clears the database singleton through reflection, so the
     * next test's getInstance opens a new one.
     */
    @After
    fun tearDown() {
        stubs.forEach { it.stop() }
        val instance = QuasiDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as QuasiDatabase?)?.close()
        instance.set(null, null)
    }

    private fun serve(library: Library) {
        // Starts the stub with 0; the host, port and token it then reports are the ones saved as
        // the server.
        val plex = PlexServerStub(library).also { it.start(0); stubs += it }
        // Each call saves under the same "plex" key, so the second serve points the app at the new
        // stub.
        ServerRepository.saveServer(ServerEntity("plex", "", false, plex.host, plex.port, "", 0, plex.token), "plex")
    }

    @Test
    fun syncFillsTheLibraryAndASecondSyncFollowsTheServer() {
        val data = Json.load("library.json")
        serve(Library(data))
        val db = QuasiDatabase.getInstance(context)
        // The test runs on a worker thread because Room refuses the main thread; get() waits for
        // it and rethrows any failed assertion, so the test fails.
        Executors.newSingleThreadExecutor().submit {
            InitTask(SyncScheduler2(), context, false).run()
            assertEquals(listOf("Harbour Lights", "Kitchen Rules", "Orbit"), db.getShowDao().getAllShows().map { it.name }.sorted())
            assertEquals(listOf("1001", "1002", "1003", "1004"), db.getEpisodeDao().getAllForShow("101").map { it.id }.sorted())
            assertEquals(9L + 3L, db.getEpisodeDao().count()) // episodes, and one per movie
            assertEquals(listOf("Deep Blue Night", "Paper Moon Rising", "The Long Road"), db.getMovieDao().getAll().map { it.name }.sorted())
            assertEquals(listOf("Weekend Binge"), db.getPlaylistDao().getAll().map { it.title })
            assertEquals(listOf("Sea Stories"), db.getCollectionDao().getAllMediaCollections().map { it.title })
            // The work tagged quasitv_fixChannels ran once after the sync and succeeded.
            val fix = WorkManager.getInstance(context).getWorkInfosByTag("quasitv_fixChannels").get()
            assertEquals(listOf(WorkInfo.State.SUCCEEDED), fix.map { it.state })

            // On the server: Orbit and The Long Road are gone, an episode is renamed and one removed,
            // a movie renamed, the playlist and the collection removed. An hour later the app syncs again.
            val shows = data["shows"].list().filter { it["id"] != "103" }.map { show ->
                if (show["id"] != "101") show else show + ("seasons" to show["seasons"].list().map { season ->
                    season + ("episodes" to season["episodes"].list().filter { it["id"] != "1004" }
                        .map { if (it["id"] == "1001") it + ("title" to "The Keeper Returns") else it })
                })
            }
            // Drops movie 201 and retitles 202 to "Paper Moon"; the playlists and collections are
            // replaced with empty lists below.
            val movies = data["movies"].list().filter { it["id"] != "201" }
                .map { if (it["id"] == "202") it + ("title" to "Paper Moon") else it }
            serve(Library(data + mapOf("shows" to shows, "movies" to movies, "playlists" to emptyList<Any>(), "collections" to emptyList<Any>())))
            // The four last-sync times are zeroed, standing in for the hour that has passed, so
            // the second run syncs each kind again.
            AppSettings.lastTvSync = 0; AppSettings.lastMovieSync = 0
            AppSettings.lastPlaylistSync = 0; AppSettings.lastCollectionSync = 0
            InitTask(SyncScheduler2(), context, false).run()

            assertEquals(listOf("Harbour Lights", "Kitchen Rules"), db.getShowDao().getAllShows().map { it.name }.sorted())
            val episodes = db.getEpisodeDao().getAllForShow("101").sortedBy { it.id }
            assertEquals(listOf("1001", "1002", "1003"), episodes.map { it.id })
            assertEquals("The Keeper Returns", episodes[0].title)
            // The removed show's episodes are deleted along with it.
            assertEquals(0, db.getEpisodeDao().getAllForShow("103").size)
            assertEquals(listOf("Deep Blue Night", "Paper Moon"), db.getMovieDao().getAll().map { it.name }.sorted())
            assertEquals(emptyList<Any>(), db.getPlaylistDao().getAll())
            assertEquals(emptyList<Any>(), db.getCollectionDao().getAllMediaCollections())
        }.get()
    }
}
