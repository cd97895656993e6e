/*
 * Robolectric tests that start AdminService with the web admin enabled on a free port and drive it
 * over HTTP with OkHttp. setUp resets the database, registers a PlexServerStub as the media
 * server, sets up a test WorkManager and then creates the service. tearDown destroys the service,
 * stops the stub and resets the database again. Requests go through bytes, which retries until the
 * server answers, and call decodes the body as text. Each test seeds data through the DAOs or raw
 * SQL, then checks status codes, bodies and what the database holds.
 */
package app.channel.export

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.leanback.widget.ListRow
import app.actions.ChannelImportDialogFragment
import app.actions.EnterAddressDialogFragment
import app.channelactions.ChannelAction
import prirelor.quasi.tv.R
import prirelor.quasi.tv.ui.channels.ChannelListActivity
import prirelor.quasi.tv.ui.channels.ChannelListFragment
import prirelor.quasi.tv.ui.editor.ChannelEditorActivity
import prirelor.quasi.tv.ui.editor.ChannelEditorFragment
import androidx.test.core.app.ApplicationProvider
import app.channels.ChannelCreateTask
import app.channels.ChannelUpdateTask
import app.channels.ProfileManager
import app.media.ServerRepository
import app.settings2.AppSettings
import okhttp3.OkHttpClient
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody as toBody
import okhttp3.RequestBody.Companion.toRequestBody
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.ServerEntity
import prirelor.quasi.tv.ui.channels.ChannelListItem
import g8.AppUtils
import prirelor.quasi.tv.service.AdminService
import stubs.PlexServerStub
import testsupport.offMain
import testsupport.resetDatabase
import testsupport.scheduleLibrary
import testsupport.setUpApp
import java.io.IOException
import java.net.ServerSocket

/** The web admin server AdminService starts on the port setting, and a LAN import from it. */
@RunWith(RobolectricTestRunner::class)
class AdminServerTest {
    private lateinit var context: Context
    private lateinit var db: QuasiDatabase
    private lateinit var service: ServiceController<AdminService>
    /**
     * Binding port 0 gives a port that is free at that moment, and the socket is closed at once so
     * the service can bind it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val http = OkHttpClient()
    private val plex = PlexServerStub()

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        // The multicast port gets a second free port, apart from the web port. commit() stores it
        // before the service is created.
        setUpApp(context).edit().putInt("multicast_port", ServerSocket(0).use { it.localPort }).commit()
        resetDatabase(context)
        db = QuasiDatabase.getInstance(context)
        // ProfileManager is pointed at the same database instance the tests query.
        ProfileManager.db = db
        // Both settings are in place before the service is created at the end of setUp.
        AppSettings.webAdminPort = port
        AppSettings.webAdminEnabled = true
        // Both "devices" use one media server; the import lists only devices on the same one.
        plex.start(0)
        ServerRepository.saveServer(ServerEntity(plex.machineIdentifier, "", false, plex.host, plex.port, plex.host, plex.port, plex.token), "plex")
        // Sets up WorkManager for tests, so the reschedule test can query queued work.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        service = Robolectric.buildService(AdminService::class.java).create()
    }

    @After
    fun tearDown() {
        service.destroy()
        plex.stop()
        resetDatabase(context)
    }

    /** Waits for the server to come up, then answers with the status and the body. */
    private fun call(path: String, post: String? = null, method: String = if (post == null) "GET" else "POST"): Pair<Int, String> =
        bytes(path, post?.toRequestBody(), method).let { it.first to it.second.decodeToString() }

    private fun bytes(path: String, body: RequestBody? = null, method: String = if (body == null) "GET" else "POST"): Pair<Int, ByteArray> {
        val request = Request.Builder().url("http://localhost:$port$path").method(method, body).build()
        // Allows up to 100 tries, 100 ms apart, which is about 10 seconds, while the service may
        // still be binding. Only an IOException such as a refused connection is retried, and any
        // HTTP status, errors included, is returned as it is.
        repeat(100) {
            try {
                // The body is read inside use, so the response is closed before the pair is
                // returned.
                return http.newCall(request).execute().use { it.code to it.body!!.bytes() }
            } catch (e: IOException) {
                Thread.sleep(100)
            }
        }
        // Reached only after all 100 tries have failed.
        error("no server on $port")
    }

    @Test
    fun channelsAreListedAndTheChannelLimitHolds() {
        offMain { ChannelCreateTask("News", db, null).run() }
        val (code, json) = call("/channels")
        assertEquals(200, code)
        assertTrue(json, "\"News\"" in json)
        // Without the unlimited-channels upgrade an import may not go past 10 channels.
        val eleven = (1..11).joinToString(",", "[", "]") { """{"name":"C$it","rules":"{}","custom":true}""" }
        assertEquals(403, call("/channels", eleven).first)
        // This device's own list, posted back, adds its channels again under new ids and names.
        assertEquals(201, call("/channels", json).first)
        assertEquals(listOf("News", "News 2"), offMain { db.getChannelDao().getChannelList().map { it.name } })
        assertEquals(200, call("/admin/").first)
        // Rescheduling a channel queues its scheduler work; a body that is no channel is not found.
        val news = offMain { db.getChannelDao().getChannelByName("News")!! }
        // The body is the channel serialized with the app's own serializer.
        assertEquals(200, call("/reschedule", AppUtils.serializerFor<ChannelEntity>().toJson(news)).first)
        assertTrue(offMain { androidx.work.WorkManager.getInstance(context).getWorkInfosByTag("quasitv_channelScheduler").get() }.isNotEmpty())
        // The JSON literal null is no channel, which gives 404.
        assertEquals(404, call("/reschedule", "null").first)
    }

    /**
     * Polls for up to 20 seconds.
     */
    private fun waitFor(done: () -> Boolean) = testsupport.waitFor(20_000, done)

    @Test
    fun anotherDevicesChannelIsListedAndImportedThroughTheImportScreen() {
        offMain { ChannelCreateTask("Harbour", db, null).run() }
        val id = offMain { db.getChannelDao().getChannelByName("Harbour")!!.id }
        val editor = Robolectric.buildActivity(ChannelEditorActivity::class.java).setup().get()
        val rows = editor.supportFragmentManager.fragments.filterIsInstance<ChannelEditorFragment>().single()
        // Waits for the editor's adapter to fill. Row 0 is the action row.
        waitFor { rows.adapter.size() > 0 }
        val actions = rows.adapter.get(0) as ListRow
        // The import action is the one with id 4. The started intent carries the same number as
        // its edit mode below.
        val import = (0 until actions.adapter.size()).map { actions.adapter.get(it) }.first { (it as ChannelAction).id == 4 }
        rows.onItemViewClickedListener.onItemClicked(null, import, null, actions)
        waitFor { rows.childFragmentManager.fragments.any { it is EnterAddressDialogFragment && it.dialog != null } }
        (rows.childFragmentManager.fragments.single { it is EnterAddressDialogFragment } as EnterAddressDialogFragment).dialog!!.let { it as AlertDialog }.apply {
            // Ticking the box selects entering an address by hand, and the address typed is this
            // test's own admin server.
            findViewById<CheckBox>(R.id.enterIpCheckBox)!!.isChecked = true
            findViewById<EditText>(R.id.editText)!!.setText("localhost:$port")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Runs the queued main-thread work, so the editor has started the list activity before
        // nextStartedActivity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(editor).nextStartedActivity
        assertEquals(4, intent.getIntExtra("channelEditActionMode", 0))
        assertEquals("localhost:$port", intent.getStringExtra("server"))
        val screen = Robolectric.buildActivity(ChannelListActivity::class.java, intent).setup()
        val list = screen.get().supportFragmentManager.fragments.filterIsInstance<ChannelListFragment>().single()
        // The other device is this machine's own server: once its list is read, the channel goes
        // here, so it is new to this device and offered for import.
        waitFor { list.presenter!!.repository.channelsByGroup.value.orEmpty().isNotEmpty() }
        offMain { ChannelUpdateTask(db, id, null).run() }
        fun listed() = list.adapter?.let { a -> (0 until a.size()).map { a.get(it) as ChannelListItem } }.orEmpty()
        // Waits until Harbour is the only listed channel and it has its entities.
        waitFor { listed().map { it.friendlyName } == listOf("Harbour") && listed().single().entities.isNotEmpty() }
        list.onItemViewClickedListener.onItemClicked(null, listed().single(), null, null)
        waitFor { list.childFragmentManager.fragments.any { it is ChannelImportDialogFragment && it.dialog != null } }
        ((list.childFragmentManager.fragments.single { it is ChannelImportDialogFragment } as DialogFragment).dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { offMain { db.getChannelDao().getChannelList().map { it.name } } == listOf("Harbour") }
        // Takes the list screen through pause, stop and destroy before tearDown resets the
        // database.
        screen.pause().stop().destroy()
    }

    @Test
    fun aBackupIsRestoredOnlyOnTheServerItWasMadeFor() {
        offMain { ChannelCreateTask("News", db, null).run() }
        val (code, zip) = bytes("/backup")
        assertEquals(200, code)
        offMain { db.getChannelDao().deleteAllChannels() }
        // Builds a new multipart form, with the zip as its file part, on every call.
        val restore = { MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "b.zip", zip.toBody()).build() }
        val serverId = AppSettings.contentServerId
        // Under a different content server id the restore is refused with 404. The id is put back
        // before the second restore, which succeeds.
        AppSettings.contentServerId = "another server"
        assertEquals(404, bytes("/restore", restore()).first)
        AppSettings.contentServerId = serverId
        assertEquals(200, bytes("/restore", restore()).first)
        assertEquals(listOf("News"), offMain { db.getChannelDao().getChannelList().map { it.name } })
    }

    /**
     * On a scheduled library: GET /channel/{id} lists the channel's shows and movies; /restore of a fresh /backup brings the channels
     * back scheduled; DELETE /channel/{id} removes the channel with its schedule.
     */
    @Test
    fun aScheduledChannelIsListedRestoredAndRemoved() {
        val ids = offMain { scheduleLibrary(context, listOf("One", "Two")).map { it.id } }
        offMain {
            // Inserts the movie row raw, in column order, and its last value comes back as the
            // thumb in the listing below. The movie then joins the first channel.
            db.openHelper.writableDatabase.execSQL("INSERT INTO movie VALUES ('m', 'Harbour Movie', 'k', 2001, '', 't')")
            db.getChannelDao().addMovieToChannel(ids[0], "m")
        }
        // The exact JSON also fixes the order, show before movie, and each item's id, name, key,
        // year and thumb.
        assertEquals(200 to """[{"id":"a","name":"Show a","key":"k","year":2000,"thumb":""},{"id":"m","name":"Harbour Movie","key":"k","year":2001,"thumb":"t"}]""",
            call("/channel/${ids[0]}"))

        // Maps each channel's name to its number of scheduled entries.
        fun scheduled() = offMain { db.getChannelDao().getChannelList().associate { it.name to db.getScheduledEpisodeDao().getForChannel(it.id).size } }
        val (code, zip) = bytes("/backup")
        assertEquals(200, code)
        assertEquals(200, bytes("/restore", MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "b.zip", zip.toBody()).build()).first)
        // Waits until both channels are back and every one has scheduled entries, since scheduling
        // need not be finished when the restore responds.
        waitFor { scheduled().let { it.keys == setOf("One", "Two") && it.values.all { n -> n > 0 } } }

        val two = offMain { db.getChannelDao().getChannelByName("Two")!!.id }
        assertEquals(200, call("/channel/$two", method = "DELETE").first)
        // Deleting Two leaves only One, and Two's schedule rows are gone as well.
        assertEquals(listOf("One"), scheduled().keys.toList())
        assertEquals(0, offMain { db.getScheduledEpisodeDao().getForChannel(two).size })
    }

    @Test
    fun profilesAreCreatedEditedAndDeletedButNotTheOwner() {
        // Creates are sent with id 0, and the real ids are read back from the database.
        val profile = { name: String, id: Long -> """{"id":$id,"name":"$name","permissions":"","imageUrl":"","pin":null}""" }
        assertEquals(201, call("/profile", profile("Ann", 0)).first)
        assertEquals(201, call("/profile", profile("Bob", 0)).first)
        val ids = offMain { db.getProfileDao().getAll().associate { it.name to it.id } }
        // The first profile created becomes the owner, which is why deleting Ann below is refused
        // with 403.
        assertEquals(ids["Ann"], AppSettings.ownerProfileId)
        // The PUT renames Bob to Rob under the same id, so ids["Bob"] still points at that
        // profile.
        assertEquals(200, call("/profile/${ids["Bob"]}", profile("Rob", ids["Bob"]!!), "PUT").first)
        assertEquals(setOf("Ann", "Rob"), offMain { db.getProfileDao().getAll().map { it.name }.toSet() })
        assertEquals(403, call("/profile/${ids["Ann"]}", method = "DELETE").first)
        assertEquals(200, call("/profile/${ids["Bob"]}", method = "DELETE").first)
        assertEquals(listOf("Ann"), offMain { db.getProfileDao().getAll().map { it.name } })
    }

    @Test
    fun theLibraryIsListedWithThumbnailsFromTheMediaServer() {
        // Rows go straight into the tables, and the show's thumb is a path on the media server.
        val sql = QuasiDatabase.getInstance(context).openHelper.writableDatabase
        offMain {
            sql.execSQL("INSERT INTO studio (name) VALUES ('Studio')")
            sql.execSQL("INSERT INTO show VALUES ('a', 'Harbour Show', 'k', 1, 2000, '/library/metadata/a/thumb')")
            sql.execSQL("INSERT INTO movie VALUES ('m', 'Harbour Movie', 'k', 2000, '', '')")
            sql.execSQL("INSERT INTO collection VALUES ('c', 'Boats', 1, '[]')")
            sql.execSQL("INSERT INTO playlist VALUES ('p', 'Tides', 1, '{}')")
        }
        assertTrue("Harbour Show" in call("/shows/all").second)
        assertTrue("Harbour Movie" in call("/movies/all").second)
        assertTrue("Boats" in call("/collections").second)
        assertTrue("Boats" in call("/collection/c").second)
        assertTrue("Tides" in call("/playlists").second)
        assertTrue("Tides" in call("/playlist/p").second)
        // The thumbnail is fetched from the stub server and must come back byte for byte.
        val (code, image) = bytes("/thumb/a")
        assertEquals(200, code)
        assertArrayEquals(plex.image, image)
    }

    @Test
    fun settingsRoundTripAndTheTierGatesHold() {
        AppSettings.deviceName = "Box"
        val json = call("/settings").second
        // The settings JSON is posted back with only the device name changed, and the new name
        // must be stored.
        assertEquals(200, call("/settings", json.replace("\"Box\"", "\"Den\"")).first)
        assertEquals("Den", AppSettings.deviceName)
        // Unpaid: no upgrade, and a built-in channel can't be changed without a profile or the sync server.
        assertEquals("none", call("/upgrades").second)
        val built = offMain {
            // custom 0 makes this a built-in channel, inserted with raw SQL.
            QuasiDatabase.getInstance(context).openHelper.writableDatabase.execSQL("INSERT INTO channel (name, rules, custom, hidden) VALUES ('Built', '{}', 0, 0)")
            db.getChannelDao().getChannelByName("Built")!!
        }
        // 426 is HTTP Upgrade Required, the gate's answer to a change that needs a paid tier.
        assertEquals(426, call("/channel/${built.id}", AppUtils.serializerFor<ChannelEntity>().toJson(built), "PUT").first)
    }

}
