// Stands in for the self-hosted QuasiTV sync server: the calls of QuasiTVSyncService (/login with the
// SHA-256 hex of the password, /test, /contentId, info, channels, schedule and schedule/query,
// profiles, profileChannelRelations, shows, shows/{id}/episodes, movies, collections, collection/{id},
// playlists, playlist/{id}, verify) and the WebSocket /updates that SyncSocketConnector reads. Users,
// channels and profiles come from stubs/data/sync.json, the library from library.json; every call
// but /login needs "Authorization: Bearer <token from /login>" (else 401). The schedule plays each
// channel's episodes back to back from the start of yesterday (UTC).
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.install
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import kotlinx.coroutines.runBlocking
import java.security.MessageDigest
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class SyncServerStub(val library: Library = Library(), val data: Map<String, Any?> = Json.load("sync.json")) : StubServer() {
    private var ktor: EmbeddedServer<*, *>? = null
    private val tokens = mutableSetOf<String>()
    private val sockets = CopyOnWriteArrayList<DefaultWebSocketServerSession>()
    private val channels = data["channels"].list().map { it.toMutableMap() }
    private var revision = 1L
    private val anchor = Instant.now().truncatedTo(ChronoUnit.DAYS).minus(1, ChronoUnit.DAYS).toEpochMilli()
    var contentId = data.s("contentId")
    /** The purchase proofs that /verify took (the stand-in can't ask the store whether a signature is Google's). */
    val proofs = CopyOnWriteArrayList<Map<String, Any?>>()

    /** Gives a channel new episodes, so a new schedule, and tells the connected apps SCHEDULE_CHANGED. */
    fun setChannelEpisodes(channelId: Long, episodeIds: List<String>) {
        synchronized(this) {
            channels.first { it.n("id") == channelId }["episodes"] = episodeIds
            revision++
        }
        send("SCHEDULE_CHANGED")
    }

    /** Sends a text message (SCHEDULE_CHANGED, SERVER_CHANGED) to every app connected on /updates. */
    fun send(message: String) = runBlocking { sockets.forEach { it.send(Frame.Text(message)) } }

    /** How many apps are connected on /updates. */
    val connections get() = sockets.size

    override fun start(port: Int): StubServer {
        val server = embeddedServer(Netty, port = port, host = host) {
            install(WebSockets)
            routing {
                webSocket("/updates") {
                    if (call.request.headers["Authorization"]?.removePrefix("Bearer ") !in tokens) {
                        close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "unauthorized"))
                        return@webSocket
                    }
                    sockets += this
                    try { for (frame in incoming) { } } finally { sockets -= this }
                }
                route("{...}") {
                    handle {
                        val req = Req(call.request.httpMethod.value, clean(call.request.path()),
                            call.request.queryParameters.entries().associate { it.key to it.value.first() },
                            call.request.headers.entries().associate { it.key.lowercase() to it.value.first() }, call.receiveText())
                        val reply = try { handle(req) } catch (e: Exception) { Reply(500, mapOf("error" to e.toString())) }
                        call.respondText(reply.json?.let { Json.write(it) } ?: "", ContentType.Application.Json, HttpStatusCode.fromValue(reply.status))
                    }
                }
            }
        }.start(wait = false)
        ktor = server
        this.port = runBlocking { server.engine.resolvedConnectors().first().port }
        return this
    }

    override fun stop() {
        ktor?.stop(0, 1000)
    }

    @Synchronized
    override fun handle(req: Req): Reply {
        val p = req.path.split('/')
        if (req.method == "POST" && req.path == "login") {
            val body = req.json()
            val user = data["users"].list().firstOrNull { it.s("name") == body.s("username") && sha256(it.s("password")) == body.s("password") }
                ?: return unauthorized
            return Reply(200, mapOf("token" to UUID.randomUUID().toString().also { tokens += it },
                "serverType" to data.s("serverType"), "serverId" to library.serverId))
        }
        if (req.header("Authorization")?.removePrefix("Bearer ") !in tokens) return unauthorized
        return when {
            req.path == "test" -> ok
            req.method == "POST" && req.path == "verify" -> req.json().let { proof ->
                if (proof["platform"] != "google" || proof["originalJson"] == null || proof["signature"] == null) Reply(400) else ok.also { proofs += proof }
            }
            req.path == "contentId" -> Reply(200, mapOf("contentId" to contentId))
            req.path == "info" -> Reply(200, mapOf("webAdminPort" to data.n("webAdminPort")))
            req.path == "channels" -> Reply(200, channels.map { it - "episodes" })
            req.path == "schedule" -> Reply(200, schedule(Long.MIN_VALUE, Instant.now().plus(1, ChronoUnit.DAYS).toEpochMilli()))
            req.path == "schedule/query" -> {
                val start = req.query["start"]?.toLongOrNull() ?: return Reply(400)
                Reply(200, schedule(start, req.query["end"]?.toLongOrNull() ?: return Reply(400)))
            }
            req.path == "profiles" -> Reply(200, data["profiles"])
            req.path == "profileChannelRelations" -> Reply(200, data["profileChannelRelations"])
            req.path == "shows" -> {
                val since = req.query["lastUpdatedUtc"]?.toLongOrNull() ?: Long.MIN_VALUE
                Reply(200, library.shows.filter { it.n("updatedAt") * 1000 > since }.map {
                    mapOf("id" to it.s("id"), "name" to it.s("title"), "key" to it.s("id"), "studio" to it.s("studio"),
                        "year" to it.n("year"), "genres" to it.strings("genres"), "thumb" to "/thumb/${it.s("id")}")
                })
            }
            p[0] == "shows" && p.getOrNull(2) == "episodes" -> Reply(200, library.episodesOf(p[1]).map {
                mapOf("id" to it.s("id"), "show" to it.s("showId"), "title" to it.s("title"), "url" to "/media/${it.s("id")}",
                    "thumb" to "/thumb/${it.s("id")}", "seasonNumber" to it.n("season"), "episodeNumber" to it.n("index"),
                    "duration" to it.n("duration"), "videoFormats" to "h264", "audioFormats" to "aac")
            })
            req.path == "movies" -> Reply(200, library.movies.filter { it.n("updatedAt") * 1000 > (req.query["lastUpdatedUtc"]?.toLongOrNull() ?: Long.MIN_VALUE) }.map {
                mapOf("id" to it.s("id"), "name" to it.s("title"), "key" to it.s("id"), "contentRating" to it.s("contentRating"),
                    "year" to it.n("year"), "genres" to it.strings("genres"), "thumb" to "/thumb/${it.s("id")}", "duration" to it.n("duration"),
                    "url" to "/media/${it.s("id")}", "videoFormats" to "h264", "audioFormats" to "aac")
            })
            req.path == "collections" -> Reply(200, library.collections.map { head(it) })
            req.path == "playlists" -> Reply(200, library.playlists.map { head(it) })
            p[0] == "collection" && p.size == 2 -> library.collections.firstOrNull { it.s("id") == p[1] }?.let { c ->
                val byType = c.strings("items").groupBy { id -> library.item(id)?.let { library.type(it) } ?: "unknown" }
                Reply(200, head(c) + ("contents" to Json.write(mapOf("content" to byType))))
            } ?: notFound
            p[0] == "playlist" && p.size == 2 -> library.playlists.firstOrNull { it.s("id") == p[1] }?.let { pl ->
                Reply(200, head(pl) + ("contents" to Json.write(mapOf("contentIds" to pl.strings("items")))))
            } ?: notFound
            else -> notFound
        }
    }

    private fun head(item: Map<String, Any?>) = mapOf("id" to item.s("id"), "title" to item.s("title"), "updatedAt" to item.n("updatedAt"))

    /** Every slot of every channel that overlaps [start, end]; ids are stable until the schedule changes. */
    private fun schedule(start: Long, end: Long) = channels.flatMap { ch ->
        val eps = ch.strings("episodes").mapNotNull { library.item(it) }
        val out = mutableListOf<Map<String, Any?>>()
        var t = anchor
        var slot = 0L
        while (eps.isNotEmpty() && t < end && slot < 100_000) {
            val ep = eps[(slot % eps.size).toInt()]
            val d = ep.n("duration")
            if (t + d > start) out += mapOf("id" to (revision * 100 + ch.n("id")) * 1_000_000 + slot, "channelId" to ch.n("id"),
                "episodeId" to ep.s("id"), "startTime" to t, "startDate" to rfc3339(t), "endDate" to rfc3339(t + d), "duration" to d)
            t += d
            slot++
        }
        out
    }

    /** Dates as the sync client reads them (Moshi's Rfc3339DateJsonAdapter). */
    private fun rfc3339(millis: Long) = Instant.ofEpochMilli(millis).toString()

    private fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
