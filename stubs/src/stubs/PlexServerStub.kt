// Stands in for a Plex Media Server: the calls of PlexService (identity, test, library sections and
// their contents, metadata, collections, playlists, timeline, scrobble, transcode decision/stop).
// Every call but /identity needs the X-Plex-Token header equal to the server's token (else 401).
package stubs

/**
 * Answers Plex Media Server calls from library data held in memory; the token is one fixed value
 * from the data, and watch state and timeline reports only change maps here.
 */
class PlexServerStub(val library: Library = Library()) : StubServer() {
    val token = library.data.s("plexToken")
    val machineIdentifier = library.serverId
    /** Last timeline report per ratingKey: state and time. */
    val timelines = mutableMapOf<String, Pair<String, Long>>()
    private val sections = library.data["sections"].list()
    /** What every artwork URL (photo transcode) answers: a 1x1 PNG. */
    val image: ByteArray = java.io.ByteArrayOutputStream().also {
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    override fun handle(req: Req): Reply {
        val p = req.path.split('/')
        if (req.path == "identity") return container(mapOf("machineIdentifier" to machineIdentifier, "size" to 0))
        if (req.header("X-Plex-Token") != token) return unauthorized
        val q = req.query
        return when {
            req.path == "" -> container(mapOf("machineIdentifier" to machineIdentifier, "friendlyName" to library.data.s("serverName")))
            req.path == "library/sections" -> container(mapOf("size" to sections.size, "Directory" to sections.map {
                mapOf("key" to it.s("key"), "title" to it.s("title"), "type" to it.s("type"), "directory" to true, "content" to true)
            }))
            p[0] == "library" && p[1] == "sections" && p.size >= 3 -> {
                val section = sections.firstOrNull { it.s("key") == p[2] } ?: return notFound
                val items = if (section.s("type") == "show") library.shows else library.movies
                when (p.getOrNull(3)) {
                    null -> container(mapOf("size" to 2, "Directory" to listOf("all", "collections").map { mapOf("key" to it, "title" to it) }))
                    "all" -> {
                        val network = q["network"]?.let { networks(items).getOrNull(it.removePrefix("n").toInt() - 1) }
                        paged(items.filter { network == null || it.s("studio") == network }, q)
                    }
                    "network" -> container(mapOf("Directory" to
                        if (section.s("type") != "show") emptyList() else networks(items).mapIndexed { i, n -> mapOf("key" to "n${i + 1}", "title" to n) }))
                    "collections" -> paged(library.collections.filter { c -> items.any { it.s("id") in c.strings("items") } }.map {
                        mapOf("ratingKey" to it.s("id"), "title" to it.s("title"), "type" to "collection", "updatedAt" to it.n("updatedAt"),
                            "childCount" to it.strings("items").size)
                    }, q, raw = true)
                    else -> notFound
                }
            }
            p[0] == "library" && p[1] == "metadata" && p.size >= 3 -> {
                val item = library.item(p[2]) ?: return notFound
                when (p.getOrNull(3)) {
                    null -> paged(listOf(item), q)
                    "allLeaves" -> paged(library.episodesOf(p[2]), q)
                    else -> notFound
                }
            }
            req.path.matches(Regex("library/collections/[^/]+/children")) -> {
                val c = library.collections.firstOrNull { it.s("id") == p[2] } ?: return notFound
                paged(c.strings("items").mapNotNull { library.item(it) }, q)
            }
            // Shared content is always empty here.
            req.path == "library/shared/all" -> container(mapOf("size" to 0, "totalSize" to 0))
            req.path == "playlists" -> paged(library.playlists.map {
                mapOf("ratingKey" to it.s("id"), "key" to "/playlists/${it.s("id")}/items", "title" to it.s("title"), "type" to "playlist",
                    "playlistType" to "video", "updatedAt" to it.n("updatedAt"), "leafCount" to it.strings("items").size)
            }, q, raw = true)
            req.path.matches(Regex("playlists/[^/]+/items")) -> {
                val pl = library.playlists.firstOrNull { it.s("id") == p[1] } ?: return notFound
                paged(pl.strings("items").mapNotNull { library.item(it) }, q)
            }
            req.path == ":/timeline" -> {
                timelines[q["ratingKey"] ?: ""] = (q["state"] ?: "") to (q["time"]?.toLongOrNull() ?: 0)
                ok
            }
            req.path == ":/scrobble" || req.path == ":/unscrobble" -> {
                val id = q["key"] ?: ""
                if (library.item(id) == null) return notFound
                library.playCounts[id] = if (req.path == ":/scrobble") (library.playCounts[id] ?: 0) + 1 else 0
                ok
            }
            // Always answers direct play with code 1000, whatever the media or query, where Plex
            // decides per request.
            req.path == "video/:/transcode/universal/decision" ->
                container(mapOf("generalDecisionCode" to 1000, "generalDecisionText" to "Direct play OK."))
            req.path == "video/:/transcode/universal/stop" -> ok
            // Every artwork request gets the same 1x1 PNG, whatever size or source the query asks
            // for, where Plex scales the requested image.
            req.path == "photo/:/transcode" -> Reply(200, image)
            else -> notFound
        }
    }

    private fun networks(items: List<Map<String, Any?>>) = items.map { it.s("studio") }.distinct().sorted()

    private fun container(fields: Map<String, Any?>) = Reply(200, mapOf("MediaContainer" to fields))

    /** Metadata page per X-Plex-Container-Start/Size, with totalSize the count before paging. */
    private fun paged(items: List<Map<String, Any?>>, q: Map<String, String>, raw: Boolean = false): Reply {
        val page = items.page(q, "X-Plex-Container-Start", "X-Plex-Container-Size")
        return container(mapOf("size" to page.size, "totalSize" to items.size, "machineIdentifier" to machineIdentifier,
            "Metadata" to if (raw) page else page.map { metadata(it) }))
    }

    private fun metadata(item: Map<String, Any?>): Map<String, Any?> {
        val id = item.s("id")
        val type = library.type(item)
        val m = mutableMapOf<String, Any?>(
            "ratingKey" to id, "key" to "/library/metadata/$id" + (if (type == "show") "/children" else ""),
            "title" to item.s("title"), "type" to type, "summary" to item.s("summary"), "thumb" to "/library/metadata/$id/thumb",
            "updatedAt" to item.n("updatedAt"), "viewCount" to (library.playCounts[id] ?: 0L),
        )
        if (type == "episode") {
            val show = library.item(item.s("showId"))!!
            m += mapOf("grandparentTitle" to item.s("showTitle"), "parentIndex" to item.n("season"), "index" to item.n("index"),
                "parentKey" to "/library/metadata/${item.s("showId")}", "year" to show.n("year"), "contentRating" to show.s("contentRating"))
        } else {
            m += mapOf("studio" to item.s("studio"), "year" to item.n("year"), "contentRating" to item.s("contentRating"),
                "Genre" to item.strings("genres").map { mapOf("tag" to it) })
        }
        // The media info is the same for every item (mp4, h264 and aac, 1920x1080, two audio
        // channels, bitrate 4000), not read from a file.
        if (type != "show") m += mapOf("duration" to item.n("duration"), "Media" to listOf(mapOf(
            "id" to id.toLong(), "duration" to item.n("duration"), "container" to "mp4", "videoCodec" to "h264", "audioCodec" to "aac",
            "videoResolution" to "1080", "width" to 1920, "height" to 1080, "audioChannels" to 2, "bitrate" to 4000,
            "Part" to listOf(mapOf("id" to id.toLong(), "key" to "/library/parts/$id/file.mp4", "duration" to item.n("duration"),
                "container" to "mp4", "file" to "/media/$id.mp4")))))
        return m
    }
}
