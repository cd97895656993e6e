/*
 * Tests the home-screen channel update against an in-memory TV provider registered under
 * TvContract's authority, so each row the worker or the player writes lands in that provider's
 * tables map. Every test sets up the app, registers the provider and schedules a library. It then
 * either enqueues the update worker or starts playback, and asserts on the stored rows. The first
 * test checks that a second run updates the channel instead of adding another. The second follows
 * a programme's poster URI back to a Plex server stub's image bytes. The third polls until the
 * player's watch-next update writes its row.
 */
package prirelor.quasi.tv.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.media.tv.TvContract
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.After
import android.os.Bundle
import android.os.Looper
import app.media.ServerRepository
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import prirelor.quasi.tv.data.database.entity.ServerEntity
import prirelor.quasi.tv.ui.player.PlayerPresenter
import stubs.PlexServerStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.model.ChannelRules
import prirelor.quasi.tv.work.ChannelSchedulerWorker
import testsupport.offMain
import testsupport.resetDatabase
import testsupport.scheduleLibrary
import testsupport.setUpApp

/** The home-screen channel update, as the startup enqueues it, on a scheduled library. */
@RunWith(RobolectricTestRunner::class)
class TvChannelUpdateTest {

    /** The launcher's TV provider: rows per table (path segment), as ContentValues with their _id. */
    class TvProvider : ContentProvider() {
        /**
         * Tables are keyed by the URI's first path segment, such as "channel" or
         * "preview_program", and are public so the tests can read rows without a cursor.
         */
        val tables = mutableMapOf<String, MutableList<ContentValues>>()
        /**
         * getOrPut creates an empty list the first time a table is touched, so a query on a table
         * nothing wrote returns an empty cursor.
         */
        private fun rows(uri: Uri) = tables.getOrPut(uri.pathSegments[0]) { mutableListOf() }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Ids are the list size plus one, so rows inserted into an empty table get 1, 2, 3 in
            // order.
            val id = rows(uri).size + 1L
            // The caller's values are copied into a new ContentValues before _id is added, so the
            // stored row is not the object the caller passed in.
            rows(uri).add(ContentValues(values).apply { put("_id", id) })
            // The returned row URI ends with the new id, which update later reads back with
            // ContentUris.parseId.
            return ContentUris.withAppendedId(uri, id)
        }
        /**
         * The selection is ignored; only rows whose _id equals the id at the end of the URI are
         * merged with putAll, and their count is returned.
         */
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?): Int =
            rows(uri).filter { it.getAsLong("_id") == ContentUris.parseId(uri) }.onEach { it.putAll(values) }.size
        /**
         * The selection string is ignored. With args, rows whose channel id, read as a string,
         * equals the first arg are removed. With null args, the whole table is cleared.
         */
        override fun delete(uri: Uri, s: String?, a: Array<out String>?): Int {
            val gone = rows(uri).filter { a == null || it.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID) == a[0] }
            rows(uri).removeAll(gone)
            return gone.size
        }
        /**
         * The selection and order are ignored, and columns come out in projection order; a null
         * projection fails at p!!.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(p).apply { rows(uri).forEach { row -> addRow(p!!.map { row.get(it) }) } }
    }

    /** One channel of one show, scheduled; the test WorkManager runs work on the thread that enqueues it. */
    private fun scheduledLibrary(context: Context): WorkManager = scheduleLibrary(context, listOf("One")).let { WorkManager.getInstance(context) }

    /**
     * Resetting after each test keeps one test's schedule and channels out of the next.
     */
    @After
    fun tearDown() = resetDatabase(ApplicationProvider.getApplicationContext())

    @Test
    fun writesOneHomeScreenChannelWithItsProgrammesAndASecondRunUpdatesIt() = offMain {
        val context = ApplicationProvider.getApplicationContext<Context>()
        setUpApp(context)
        resetDatabase(context)
        val tv = Robolectric.setupContentProvider(TvProvider::class.java, TvContract.AUTHORITY)
        val work = scheduledLibrary(context)

        // The first run's programme count is captured here, because the second run must leave
        // exactly that many rows.
        work.enqueue(OneTimeWorkRequest.from(TvChannelUpdateWorker::class.java))
        val programmes = tv.tables["preview_program"]!!.size
        work.enqueue(OneTimeWorkRequest.from(TvChannelUpdateWorker::class.java))

        assertEquals(1, tv.tables["channel"]!!.size)
        assertEquals("One", tv.tables["channel"]!![0].getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME))
        assertEquals(programmes, tv.tables["preview_program"]!!.size)
        // This rules out the first two checks passing only because both runs wrote no programmes.
        assertEquals(true, programmes > 0)
    }

    @Test
    fun theLauncherReadsAProgrammesPosterFromTheMediaServerThroughThePosterProvider() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        setUpApp(context)
        val tv = Robolectric.setupContentProvider(TvProvider::class.java, TvContract.AUTHORITY)
        val plex = PlexServerStub().apply { start(0) }
        // The finally block stops the server stub even when reading the poster fails.
        try {
            val poster = offMain {
                resetDatabase(context)
                ServerRepository.saveServer(ServerEntity(plex.machineIdentifier, "", false, plex.host, plex.port, plex.host, plex.port, plex.token), "plex")
                scheduledLibrary(context).enqueue(OneTimeWorkRequest.from(TvChannelUpdateWorker::class.java))
                // The poster URI comes from the first stored programme and is opened through the
                // app's content resolver, as the launcher would open it.
                val uri = Uri.parse(tv.tables["preview_program"]!![0].getAsString(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI))
                context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            }
            assertArrayEquals(plex.image, poster)
        } finally {
            plex.stop()
        }
    }

    @Test
    fun thePlayersWatchNextUpdateWritesTheProgrammeBeingWatched() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        setUpApp(context)
        val tv = Robolectric.setupContentProvider(TvProvider::class.java, TvContract.AUTHORITY)
        val work = offMain { resetDatabase(context); scheduledLibrary(context) }
        val presenter = PlayerPresenter(context, Bundle())

        presenter.startPlayback()
        var watched: ContentValues? = null
        // This polls up to 100 times, 50 ms apart. Each pass idles the main looper so posted
        // playback callbacks run, then blocks on the query for the unique watch-next work.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            offMain { work.getWorkInfosForUniqueWork("quasitv_watch_next_single_update_work").get() }
            // singleOrNull gives null both when the table does not exist yet and when it holds
            // more than one row, so either case keeps the loop going.
            watched = tv.tables["watch_next_program"]?.singleOrNull()
            if (watched != null && presenter.currentEpisode != null) break
            Thread.sleep(50)
        }

        // The row's internal provider id must be the id of the episode the presenter is playing.
        assertEquals(presenter.currentEpisode!!.id, watched!!.getAsString(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID))
    }
}
