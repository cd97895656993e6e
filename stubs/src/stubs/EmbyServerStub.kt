// Stands in for an Emby server (and Jellyfin, which answers the same calls): the calls of
// EmbyService (system info, Users/AuthenticateByName, Users/{id}/Views, Users/{id}/Items,
// Shows/{id}/Episodes, Playlists/{id}/Items, Studios, PlayedItems, Sessions/Playing*,
// Videos/ActiveEncodings, Connect/Exchange). Paths match with or without "emby/", in any case.
// Login checks user and password against stubs/data/library.json; other calls need X-Emby-Token.
package stubs

import java.util.UUID

/**
 * Answers Emby calls from library data held in memory, which is less than a real Emby server does:
 * login compares the data's password as plain text, tokens live only in this object's map, and
 * play counts and playback reports only change maps here.
 */
class EmbyServerStub(val library: Library = Library()) : StubServer() {
    /** Token -> local user id. */
    private val tokens = mutableMapOf<String, String>()
    /** The key Emby Connect hands out for this server; Connect/Exchange takes it as X-Emby-Token. */
    val accessKey = UUID.randomUUID().toString()
    /** Connect user id -> local user id. */
    val linkedConnectUsers = library.data["connectUsers"].list().associate { it.s("id") to it.s("localUser") }
    /** Last playback report per item: event and position in ticks. */
    val playing = mutableMapOf<String, Pair<String, Long>>()
    /** The data's sections as Emby's views (collection types tvshows and movies), then the server's own collections and playlists. */
    private val views = library.data["sections"].list().map { mapOf("Id" to "lib-${it.s("key")}", "Name" to it.s("title"), "CollectionType" to if (it.s("type") == "show") "tvshows" else "movies") } +
        listOf("boxsets" to "Collections", "playlists" to "Playlists").map { (type, name) -> mapOf("Id" to "lib-$type", "Name" to name, "CollectionType" to type) }

    @Synchronized
    override fun handle(req: Req): Reply {
        val path = req.path.removePrefix("emby/").removePrefix("Emby/")
        val p = path.split('/')
        val lp = path.lowercase().split('/')
        val route = req.method + " " + lp.mapIndexed { i, s ->
            if ((i == 1 || i == 3) && lp[0] in setOf("users", "shows", "playlists") && s != "authenticatebyname") "{}" else s
        }.joinToString("/")
        val q = req.query
        when (route) {
            "GET system/info/public" -> return Reply(200, info())
            "POST users/authenticatebyname" -> {
                val body = req.json()
                val user = library.users.firstOrNull { it.s("name").equals(body.s("username"), true) && it.s("password") == body.s("pw") }
                    ?: return unauthorized
                val token = UUID.randomUUID().toString().also { tokens[it] = user.s("id") }
                return Reply(200, mapOf("User" to user(user), "AccessToken" to token, "ServerId" to library.serverId))
            }
            "GET connect/exchange" -> {
                val local = linkedConnectUsers[q["ConnectUserId"]]
                if (req.header("X-Emby-Token") != accessKey || local == null) return unauthorized
                val token = UUID.randomUUID().toString().also { tokens[it] = local }
                return Reply(200, mapOf("LocalUserId" to local, "AccessToken" to token))
            }
        }
        val userId = tokens[req.header("X-Emby-Token")] ?: return unauthorized
        if (lp[0] == "users" && p.getOrNull(1) != userId) return unauthorized
        return when (route) {
            "GET system/info" -> Reply(200, info())
            "GET users/{}/views" -> Reply(200, mapOf("Items" to views, "TotalRecordCount" to views.size))
            "GET users/{}/items" -> {
                // Only ParentId, Ids, IncludeItemTypes, StartIndex and Limit are read from the
                // query; sorting, recursion and the other filters Emby applies are ignored, so
                // items come in data order.
                var items = when (val parent = q["ParentId"]) {
                    null -> library.shows + library.movies + library.episodes
                    "lib-boxsets" -> library.collections
                    "lib-playlists" -> library.playlists
                    else -> views.firstOrNull { it["Id"] == parent }?.let { if (it["CollectionType"] == "tvshows") library.shows else library.movies }
                        ?: (library.collections + library.playlists).firstOrNull { it.s("id") == parent }?.strings("items")?.mapNotNull { library.item(it) }
                        ?: return notFound
                }.map { item(it) }
                q["Ids"]?.split(',')?.let { ids -> items = ids.mapNotNull { library.item(it) }.map { item(it) } }
                q["IncludeItemTypes"]?.split(',')?.let { types -> items = items.filter { it["Type"] in types } }
                result(items, q)
            }
            "GET users/{}/items/{}" -> library.item(p[3])?.let { Reply(200, item(it)) } ?: notFound
            "GET shows/{}/episodes" -> result(library.episodesOf(p[1]).map { item(it) }, q)
            "GET playlists/{}/items" -> library.playlists.firstOrNull { it.s("id") == p[1] }
                ?.let { pl -> result(pl.strings("items").mapNotNull { library.item(it) }.map { item(it) }, q) } ?: notFound
            "GET studios" -> result(library.studios.map { mapOf("Name" to it, "Id" to studioId(it), "Type" to "Studio") }, q)
            "DELETE users/{}/playeditems/{}", "POST users/{}/playeditems/{}" -> {
                val id = p[3]
                if (library.item(id) == null) return notFound
                library.playCounts[id] = if (req.method == "POST") (library.playCounts[id] ?: 0) + 1 else 0
                Reply(200, mapOf("PlayCount" to library.playCounts[id], "Played" to (req.method == "POST")))
            }
            "POST sessions/playing", "POST sessions/playing/progress", "POST sessions/playing/stopped" -> {
                val body = req.json()
                // Only the last report per item is kept, and no session is started or updated as
                // Emby would.
                playing[body.s("ItemId")] = (p.getOrNull(2) ?: "start") to body.n("PositionTicks")
                noContent
            }
            "DELETE videos/activeencodings" -> noContent
            else -> notFound
        }
    }

    private fun info() = mapOf("Id" to library.serverId, "ServerName" to library.data.s("serverName"), "Version" to "4.8.0.0")
    private fun user(u: Map<String, Any?>) = mapOf("Name" to u.s("name"), "Id" to u.s("id"), "ServerName" to library.data.s("serverName"))
    private fun studioId(name: String) = "studio-${library.studios.indexOf(name) + 1}"

    /** Items page per StartIndex/Limit, with TotalRecordCount the count before paging. */
    private fun result(items: List<Map<String, Any?>>, q: Map<String, String>) =
        Reply(200, mapOf("Items" to items.page(q, "StartIndex", "Limit"), "TotalRecordCount" to items.size))

    private fun item(item: Map<String, Any?>): Map<String, Any?> {
        val id = item.s("id")
        val m = mutableMapOf<String, Any?>("Id" to id, "Name" to item.s("title"), "Overview" to item.s("summary"),
            "ImageTags" to mapOf("Primary" to "tag$id"), "UserData" to mapOf("PlayCount" to (library.playCounts[id] ?: 0L)))
        when {
            item in library.collections -> m["Type"] = "BoxSet"
            item in library.playlists -> m["Type"] = "Playlist"
            item in library.episodes -> m += mapOf("Type" to "Episode", "SeriesName" to item.s("showTitle"), "SeriesId" to item.s("showId"),
                "ParentIndexNumber" to item.n("season"), "IndexNumber" to item.n("index"))
            else -> m += mapOf("Type" to if (item in library.shows) "Series" else "Movie", "ProductionYear" to item.n("year"),
                "OfficialRating" to item.s("contentRating"), "Genres" to item.strings("genres"),
                "Studios" to listOf(mapOf("Name" to item.s("studio"), "Id" to studioId(item.s("studio")))))
        }
        // Every episode and movie gets one mp4 source with fixed h264 1080 video and aac audio,
        // not streams read from a media file.
        if (m["Type"] == "Episode" || m["Type"] == "Movie") m += mapOf("RunTimeTicks" to item.n("duration") * 10_000,
            "MediaSources" to listOf(mapOf("Id" to "ms$id", "Container" to "mp4", "MediaStreams" to listOf(
                mapOf("Codec" to "h264", "Type" to "Video", "Height" to "1080"), mapOf("Codec" to "aac", "Type" to "Audio", "Height" to "")))))
        return m
    }
}
