// Shared base of the stand-ins in stubs/: a JDK HttpServer on 127.0.0.1, JSON in and out via Moshi,
// and the library data file (stubs/data/library.json) they all serve from.
package stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class Req(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: String) {
    fun header(name: String) = headers[name.lowercase()]
    fun json(): Map<String, Any?> = Json.parse(body) as? Map<String, Any?> ?: emptyMap()
}

/** json is sent as JSON, or as it is when it is a ByteArray (an image). */
class Reply(val status: Int, val json: Any? = null)

object Json {
    private val adapter = Moshi.Builder().build().adapter(Any::class.java)
    fun write(value: Any?): String = adapter.toJson(value)
    /** Parses JSON, with whole numbers as Long. */
    fun parse(text: String): Any? = if (text.isBlank()) null else norm(adapter.fromJson(text))
    private fun norm(v: Any?): Any? = when (v) {
        is Double -> if (v == Math.floor(v) && !v.isInfinite()) v.toLong() else v
        is Map<*, *> -> v.entries.associate { it.key as String to norm(it.value) }
        is List<*> -> v.map { norm(it) }
        else -> v
    }
    /** Reads a file under stubs/data (or the folder named by -Dstubs.data). */
    fun load(name: String): Map<String, Any?> =
        parse(File(System.getProperty("stubs.data", "stubs/data"), name).readText()) as Map<String, Any?>
}

@Suppress("UNCHECKED_CAST")
fun Any?.obj() = this as Map<String, Any?>
@Suppress("UNCHECKED_CAST")
fun Any?.list() = (this as List<Any?>?).orEmpty().map { it.obj() }
fun Map<String, Any?>.s(key: String) = this[key]?.toString() ?: ""
fun Map<String, Any?>.n(key: String) = (this[key] as Number?)?.toLong() ?: 0L
@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.strings(key: String) = (this[key] as List<String>?).orEmpty()

/** One page of items: start and size come from the named query parameters when the client sends them. */
fun <T> List<T>.page(q: Map<String, String>, startKey: String, sizeKey: String): List<T> {
    val start = q[startKey]?.toIntOrNull() ?: 0
    val size = q[sizeKey]?.toIntOrNull() ?: size
    return drop(start).take(size)
}

abstract class StubServer {
    private var server: HttpServer? = null
    var port = 0
        protected set
    /** What the app's host setting is set to: always this machine. */
    val host = "127.0.0.1"
    open val baseUrl get() = "http://$host:$port"

    /** Answers one request; paths come without their leading slash and with "//" collapsed. */
    abstract fun handle(req: Req): Reply

    open fun start(port: Int = 0): StubServer {
        val s = HttpServer.create(InetSocketAddress(host, port), 0)
        s.createContext("/") { ex ->
            val reply = try {
                val raw = ex.requestURI.rawQuery.orEmpty()
                val query = raw.split('&').filter { it.isNotEmpty() }.associate {
                    val kv = it.split('=', limit = 2)
                    URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
                }
                val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
                handle(Req(ex.requestMethod, clean(ex.requestURI.path), query, headers, ex.requestBody.readBytes().decodeToString()))
            } catch (e: Exception) {
                Reply(500, mapOf("error" to e.toString()))
            }
            val bytes = reply.json as? ByteArray ?: reply.json?.let { Json.write(it).toByteArray() } ?: ByteArray(0)
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        s.start()
        server = s
        this.port = s.address.port
        return this
    }

    open fun stop() {
        server?.stop(0)
    }

    companion object {
        fun clean(path: String) = path.split('/').filter { it.isNotEmpty() }.joinToString("/")
        val ok = Reply(200, emptyMap<String, Any>())
        val noContent = Reply(204)
        val unauthorized = Reply(401, mapOf("error" to "unauthorized"))
        val notFound = Reply(404, mapOf("error" to "not found"))
    }
}

/** The library in stubs/data/library.json, flattened: episodes carry showId, showTitle and season. */
class Library(val data: Map<String, Any?> = Json.load("library.json")) {
    val shows = data["shows"].list()
    val movies = data["movies"].list()
    val episodes = shows.flatMap { show ->
        show["seasons"].list().flatMap { season ->
            season["episodes"].list().mapIndexed { i, ep ->
                ep + mapOf("showId" to show.s("id"), "showTitle" to show.s("title"), "season" to season.n("index"), "index" to (i + 1).toLong())
            }
        }
    }
    val playlists = data["playlists"].list()
    val collections = data["collections"].list()
    val users = data["users"].list()
    val studios = (shows + movies).map { it.s("studio") }.distinct().sorted()
    val serverId = data.s("serverId")
    /** Play counts by item id, changed by the scrobble and played calls. */
    val playCounts = mutableMapOf<String, Long>()

    fun item(id: String) = (shows + movies + episodes).firstOrNull { it.s("id") == id }
    fun type(item: Map<String, Any?>) = when {
        item in episodes -> "episode"
        item in shows -> "show"
        else -> "movie"
    }
    fun episodesOf(showId: String) = episodes.filter { it.s("showId") == showId }
}
