/*
 * These tests sign in to local stub servers through the app's own service clients, then read
 * shows, episodes and movies back through ServerRepository. Each test starts its stubs on free
 * ports and points the settings at them. It then stores a ServerEntity with
 * ServerRepository.saveServer, and getServer builds a repository for the stored type. setUp wires
 * SettingsHolder and AppUtils.resources, which the clients and settings objects read. Stubs
 * started through start are collected so that tearDown stops every one of them, even after a
 * failed assertion.
 */
package app.media

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.background.PlexServerResolver
import com.f2prateek.rx.preferences2.RxSharedPreferences
import g8.AppUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefs.SettingsHolder
import prirelor.quasi.tv.data.client.emby.EmbyClient
import prirelor.quasi.tv.data.client.emby.EmbyLoginInfo
import prirelor.quasi.tv.data.client.emby.EmbyService
import prirelor.quasi.tv.data.client.plex.PlexTvClient
import prirelor.quasi.tv.data.client.plex.PlexTvService
import prirelor.quasi.tv.data.client.qtvsync.QuasiTVSyncClient
import prirelor.quasi.tv.data.client.qtvsync.QuasiTVSyncService
import prirelor.quasi.tv.data.database.entity.ServerEntity
import prirelor.quasi.tv.data.model.qtvsync.QTVLoginRequest
import java.security.MessageDigest
import stubs.EmbyServerStub
import stubs.PlexServerStub
import stubs.PlexTvStub
import stubs.StubServer
import stubs.SyncServerStub

/** Sign-in, server lookup and library reads against the stand-ins, through the settings objects and ServerRepository. */
@RunWith(RobolectricTestRunner::class)
class MediaServerClientsTest {
    /**
     * This list holds every stub started in the current test, and tearDown stops each of them.
     */
    private val stubs = mutableListOf<StubServer>()
    /**
     * Port 0 lets the stub bind any free port, and the stub is returned so callers can read its
     * host, port and token.
     */
    private fun <T : StubServer> start(stub: T) = stub.also { it.start(0); stubs += it }

    @Before
    fun setUp() {
        // What QuasiTVApplication.onCreate sets up.
        val app = ApplicationProvider.getApplicationContext<Application>()
        SettingsHolder.preferences = app.getSharedPreferences("quasitv", Context.MODE_PRIVATE)
        // The Rx wrapper is created over the SharedPreferences stored just above, so both holders
        // read the same "quasitv" file.
        SettingsHolder.instance = RxSharedPreferences.create(SettingsHolder.preferences)
        AppUtils.resources = app.resources
    }

    @After
    fun tearDown() = stubs.forEach { it.stop() }

    @Test
    fun plexPinSignInFindsTheServerAndReadsItsLibrary() {
        val plexTv = start(PlexTvStub())
        val plex = start(PlexServerStub())
        plexTv.addServer(plex)
        // The Plex TV base URL is redirected to the stub, and the section keys choose the
        // libraries read: "1" for shows and "2" for movies. commit writes them synchronously,
        // before any client reads them.
        SettingsHolder.settings.edit().putString("plextv_url", plexTv.baseUrl)
            .putStringSet("server_sectionKeys", setOf("1")).putStringSet("server_movieSectionKeys", setOf("2")).commit()

        // The PIN flow: request a pin, the user links it, the poll returns the account token.
        val plexTvService = PlexTvClient.buildClient(null).create(PlexTvService::class.java)
        val pin = plexTvService.requestPin().execute().body()!!
        // The stub marks the PIN as linked, standing in for the user, and only after that is the
        // token asked for; the !! on authToken depends on it.
        plexTv.linkPin(pin.code)
        PlexServerSettings.authToken = plexTvService.getToken(pin.id).execute().body()!!.authToken!!

        // A token plex.tv refuses (401) finds no server: PlexPinFragment's "no server found" path.
        assertEquals(emptyList<ServerEntity>(), PlexServerResolver().listServers("refused"))
        val server = PlexServerResolver().listServers(PlexServerSettings.authToken).single()
        assertEquals(listOf(plex.machineIdentifier, plex.host, plex.port, plex.token),
            listOf(server.id, server.localAddress, server.localPort, server.authToken))

        // The type "plex" decides which repository getServer builds from the stored entity.
        ServerRepository.saveServer(server, "plex")
        val repo = ServerRepository.getServer()!!
        val shows = repo.getShows()
        assertEquals(listOf("Harbour Lights", "Kitchen Rules", "Orbit"), shows.map { it.name }.sorted())
        val episodes = repo.getEpisodes(shows.first { it.name == "Harbour Lights" })
        // Harbour Lights has two seasons of two episodes each, and they come back ordered by
        // season, then by episode.
        assertEquals(listOf(1L to 1L, 1L to 2L, 2L to 1L, 2L to 2L), episodes.map { it.seasonNumber to it.episodeNumber })
        assertEquals(setOf("Harbour Lights"), episodes.map { it.show }.toSet())
        assertEquals(listOf("Deep Blue Night", "Paper Moon Rising", "The Long Road"), repo.getMovies().map { it.name }.sorted())
    }

    @Test
    fun embySignInReadsTheLibraryAndAWrongPasswordIsRefused() {
        val emby = start(EmbyServerStub())
        // The Emby libraries are chosen by id: "lib-1" for shows and "lib-2" for movies.
        SettingsHolder.settings.edit().putStringSet("emby_server_sectionKeys", setOf("lib-1"))
            .putStringSet("emby_server_movieSectionKeys", setOf("lib-2")).commit()
        val auth = EmbyClient.buildAuthClient(emby.host, emby.port).create(EmbyService::class.java)

        // A wrong password: the 401 that EmbyLoginTask turns into its error screen.
        val refused = auth.authenticateByName(EmbyLoginInfo("alice", "wrong")).execute()
        // A wrong password returns a failed response with code 401 instead of throwing, so callers
        // must check isSuccessful.
        assertFalse(refused.isSuccessful)
        assertEquals(401, refused.code())

        val body = auth.authenticateByName(EmbyLoginInfo("alice", "wonderland")).execute().body()!!
        EmbyServerSettings.accessToken = body.accessToken
        EmbyServerSettings.userId = body.user!!.id
        // The stub's host and port fill both address pairs of the entity, and the access token
        // comes last.
        ServerRepository.saveServer(ServerEntity(body.serverId, "", false, emby.host, emby.port, emby.host, emby.port, body.accessToken), "emby")

        val repo = ServerRepository.getServer()!!
        // isValid reports an HTTP status code, and 200 means the stored server answered.
        assertEquals(200, repo.isValid())
        val shows = repo.getShows()
        assertEquals(listOf("Harbour Lights", "Kitchen Rules", "Orbit"), shows.map { it.name }.sorted())
        val episodes = repo.getEpisodes(shows.first { it.name == "Kitchen Rules" })
        assertEquals(listOf(1L to 1L, 1L to 2L, 1L to 3L), episodes.map { it.seasonNumber to it.episodeNumber })
        // The episode schedule carries the resolution as a string.
        assertEquals("1080", repo.getEpisodeSchedule(episodes.first())!!.resolution)
        assertEquals(listOf("Deep Blue Night", "Paper Moon Rising", "The Long Road"), repo.getMovies().map { it.name }.sorted())
    }

    @Test
    fun syncServerInFrontOfPlexServesTheLibrary() {
        val plex = start(PlexServerStub())
        val sync = start(SyncServerStub())
        // Plex is stored first with its own token, so that the sync server has a Plex library to
        // serve.
        ServerRepository.saveServer(ServerEntity("plex", "", false, plex.host, plex.port, "", 0, plex.token), "plex")

        // As QuasiTvLoginTask signs in: the password's SHA-256 hex, then the token on every call.
        val password = MessageDigest.getInstance("SHA-256").digest("letmein".toByteArray()).joinToString("") { "%02x".format(it) }
        // The token is empty because the login call is what produces one.
        val login = QuasiTVSyncClient.buildClient(sync.host, sync.port, "").create(QuasiTVSyncService::class.java)
            .login(QTVLoginRequest("admin", password, "QuasiTV/3.0.0", "test")).execute().body()!!
        ServerRepository.saveServer(ServerEntity("QuasiTVSync", "QuasiTVSync", false, sync.host, sync.port, sync.host, sync.port, login.token), "quasiTVSync")

        val repo = ServerRepository.getServer()!!
        assertEquals(QuasiTvSyncServer::class.java, repo.javaClass)
        val shows = repo.getShows()
        assertEquals(listOf("Harbour Lights", "Kitchen Rules", "Orbit"), shows.map { it.name }.sorted())
        // Through the sync server, Orbit's episodes come back as numbers 1 and 2.
        assertEquals(listOf(1L, 2L), repo.getEpisodes(shows.first { it.name == "Orbit" }).map { it.episodeNumber })
        assertEquals(3, repo.getMovies().size)
    }
}
