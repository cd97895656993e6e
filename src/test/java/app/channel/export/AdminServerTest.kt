package app.channel.export

import android.content.Context
import android.os.Looper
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
import testsupport.setUpApp
import java.io.IOException
import java.net.ServerSocket

/** J20 and J17: the web admin server AdminService starts on the port setting, and a LAN import from it. */
@RunWith(RobolectricTestRunner::class)
class AdminServerTest {
    private lateinit var context: Context
    private lateinit var db: QuasiDatabase
    private lateinit var service: ServiceController<AdminService>
    private val port = ServerSocket(0).use { it.localPort }
    private val http = OkHttpClient()
    private val plex = PlexServerStub()

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        setUpApp(context).edit().putInt("multicast_port", ServerSocket(0).use { it.localPort }).commit()
        resetDatabase(context)
        db = QuasiDatabase.getInstance(context)
        ProfileManager.db = db
        AppSettings.webAdminPort = port
        AppSettings.webAdminEnabled = true
        // Both "devices" use one media server; the import lists only devices on the same one.
        plex.start(0)
        ServerRepository.saveServer(ServerEntity(plex.machineIdentifier, "", false, plex.host, plex.port, plex.host, plex.port, plex.token), "plex")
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
        repeat(100) {
            try {
                return http.newCall(request).execute().use { it.code to it.body!!.bytes() }
            } catch (e: IOException) {
                Thread.sleep(100)
            }
        }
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
        assertEquals(200, call("/admin/").first)
    }

    @Test
    fun anotherDevicesChannelIsListedAndImported() {
        offMain { ChannelCreateTask("Harbour", db, null).run() }
        val id = offMain { db.getChannelDao().getChannelByName("Harbour")!!.id }
        // The other device is this machine's own server: once its list is read, the channel goes
        // here, so it is new to this device and offered for import.
        assertEquals(200, call("/import/start?address=127.0.0.1:$port").first)
        val session = service.get().exportServer.getSessionForProfile(null)
        for (i in 1..100) if (session.channelsByGroup.value.orEmpty().isEmpty()) Thread.sleep(100) else break
        offMain { ChannelUpdateTask(db, id, null).run() }
        var listed = emptyList<ChannelListItem>()
        for (i in 1..100) {
            shadowOf(Looper.getMainLooper()).idle()
            listed = AppUtils.listSerializerFor<ChannelListItem>().fromJson(call("/import").second)!!
            if (listed.isNotEmpty()) break
            Thread.sleep(100)
        }
        assertEquals(listOf("Harbour"), listed.map { it.friendlyName })
        val channel = AppUtils.serializerFor<ChannelEntity>().toJson(listed.single().entities.single())
        assertEquals(201, call("/channel", channel).first)
        assertEquals(listOf("Harbour"), offMain { db.getChannelDao().getChannelList().map { it.name } })
        call("/import/stop")
    }

    @Test
    fun aBackupIsRestoredOnlyOnTheServerItWasMadeFor() {
        offMain { ChannelCreateTask("News", db, null).run() }
        val (code, zip) = bytes("/backup")
        assertEquals(200, code)
        offMain { db.getChannelDao().deleteAllChannels() }
        val restore = { MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "b.zip", zip.toBody()).build() }
        val serverId = AppSettings.contentServerId
        AppSettings.contentServerId = "another server"
        assertEquals(404, bytes("/restore", restore()).first)
        AppSettings.contentServerId = serverId
        assertEquals(200, bytes("/restore", restore()).first)
        assertEquals(listOf("News"), offMain { db.getChannelDao().getChannelList().map { it.name } })
    }

    @Test
    fun profilesAreCreatedEditedAndDeletedButNotTheOwner() {
        val profile = { name: String, id: Long -> """{"id":$id,"name":"$name","permissions":"","imageUrl":"","pin":null}""" }
        assertEquals(201, call("/profile", profile("Ann", 0)).first)
        assertEquals(201, call("/profile", profile("Bob", 0)).first)
        val ids = offMain { db.getProfileDao().getAll().associate { it.name to it.id } }
        assertEquals(ids["Ann"], AppSettings.ownerProfileId)
        assertEquals(200, call("/profile/${ids["Bob"]}", profile("Rob", ids["Bob"]!!), "PUT").first)
        assertEquals(setOf("Ann", "Rob"), offMain { db.getProfileDao().getAll().map { it.name }.toSet() })
        assertEquals(403, call("/profile/${ids["Ann"]}", method = "DELETE").first)
        assertEquals(200, call("/profile/${ids["Bob"]}", method = "DELETE").first)
        assertEquals(listOf("Ann"), offMain { db.getProfileDao().getAll().map { it.name } })
    }

    @Test
    fun theLibraryIsListedWithThumbnailsFromTheMediaServer() {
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
        val (code, image) = bytes("/thumb/a")
        assertEquals(200, code)
        assertArrayEquals(plex.image, image)
    }

    @Test
    fun settingsRoundTripAndTheTierGatesHold() {
        AppSettings.deviceName = "Box"
        val json = call("/settings").second
        assertEquals(200, call("/settings", json.replace("\"Box\"", "\"Den\"")).first)
        assertEquals("Den", AppSettings.deviceName)
        // Unpaid: no upgrade, and a built-in channel can't be changed without a profile or the sync server.
        assertEquals("none", call("/upgrades").second)
        val built = offMain {
            QuasiDatabase.getInstance(context).openHelper.writableDatabase.execSQL("INSERT INTO channel (name, rules, custom, hidden) VALUES ('Built', '{}', 0, 0)")
            db.getChannelDao().getChannelByName("Built")!!
        }
        assertEquals(426, call("/channel/${built.id}", AppUtils.serializerFor<ChannelEntity>().toJson(built), "PUT").first)
    }

}
