/*
 * Adapts a media server's HTTP API to MediaRepository, turning library sections, collections and
 * playlists into the app's Show, Episode, Movie, MediaCollection, Playlist and Library models.
 * Every request goes through one service built from host, port, token and scheme, while stream and
 * image URLs are assembled by hand from baseUrl. Listings page through results 120 items at a time
 * and stop once the offset reaches the server's totalSize. sectionIds feed shows, extraSectionIds
 * feed movies, and both feed collections and the connection check. Several calls catch and log
 * failures and then return whatever they had collected.
 */
package app.media

import android.content.Context
import android.net.Uri
import app.schedule.model.EpisodeDetails
import app.schedule.model.Library
import app.schedule.model.MediaProgress
import g8.CodecSupport
import prirelor.quasi.tv.data.client.ClientHeaders
import prirelor.quasi.tv.data.client.plex.PlexClient
import prirelor.quasi.tv.data.client.plex.PlexService
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.data.model.MediaCollection
import prirelor.quasi.tv.data.model.MediaCollectionContents
import prirelor.quasi.tv.data.model.Movie
import prirelor.quasi.tv.data.model.Playlist
import prirelor.quasi.tv.data.model.PlaylistContents
import prirelor.quasi.tv.data.model.Show
import prirelor.quasi.tv.data.model.plex.PlexMedia
import prirelor.quasi.tv.data.model.plex.PlexMediaContainer
import prirelor.quasi.tv.data.model.plex.PlexMediaContainerResponse
import prirelor.quasi.tv.data.model.plex.PlexMetadata
import prirelor.quasi.tv.data.model.plex.PlexPart
import com.bumptech.glide.load.model.GlideUrl
import io.ktor.http.HttpStatusCode
import logging.Logger
import java.io.File
import java.util.Locale

/**
 * Both section lists are vars read on every call, so reassigning them changes which sections later
 * listings and checks visit.
 */
class PlexMediaSource(
    host: String,
    port: Int,
    authToken: String,
    secure: Boolean,
    var sectionIds: List<String>,
    var extraSectionIds: List<String>
) : MediaRepository {

    private val baseUrl = if (secure) {
        "https://$host:$port"
    } else {
        "http://$host:$port"
    }

    private val serverUrl = baseUrl;
    private val defaultName = ""
    /**
     * Built once per instance, so changing host, port, token or scheme needs a new
     * PlexMediaSource.
     */
    private val service = PlexClient.buildClient(host, port, authToken, secure)
        .create(PlexService::class.java)


    override fun getDefaultServerId(): String {
        return serverUrl
    }

    /**
     * Returns the absolute path of profileImage-<id>.jpg in the app's files directory whenever the
     * profile has a non-empty imageUrl, without checking that the file exists; otherwise it
     * returns an empty string.
     */
    override fun getProfileName(context: Context, profile: ProfileEntity): String {
        return if (profile.imageUrl.isNotEmpty()) {
            File(context.filesDir, "profileImage-${profile.id}.jpg").absolutePath
        } else {
            ""
        }
    }

    override fun getCurrentServerName(): String {
        return defaultName;
    }

    /**
     * Fetches one page of a section's "all" listing. The page size 120 must match the `offset +=
     * 120` steps in the callers, or pages would overlap or be skipped. It returns null when the
     * response has no body, which the callers treat as the end of the listing.
     */
    private fun fetchContainer(offset: Int, section: String): PlexMediaContainer? {
        val query = mapOf(
            "X-Plex-Container-Start" to offset.toString(),
            "X-Plex-Container-Size" to 120.toString()
        )

        val response = service.retrieveCategory(
            section,
            "all", query
        ).execute()

        return response.body()?.mediaContainer
    }

    /**
     * Sections are read one after another. A section without networks keeps each show's studio,
     * while a section with networks first maps shows to network titles. The try wraps the whole
     * loop, so one failure ends all remaining sections and returns the shows gathered so far.
     */
    override fun getShows(): List<Show> {
        val array: ArrayList<Show> = arrayListOf()
        try {
            for (section in sectionIds) {
                val networkMap = fetchNetworks(section)
                if (networkMap.isEmpty()) {
                    var total = -1
                    var offset = 0

                    // Paging loop: total starts at -1 to force the first request. With totalSize
                    // 250, requests go out at offsets 0, 120 and 240, and the loop stops at offset
                    // 360.
                    while (total < 0 || offset < total) {
                        val container = fetchContainer(offset, section)

                        if (container != null) {
                            total = container.totalSize;
                            array.addAll(toShows(container, null, null))
                        } else {
                            // A missing body ends paging for this section instead of retrying
                            // forever.
                            total = 0
                        }

                        offset += 120;
                    }

                    continue
                }

                // Done once per section before paging, so every page reuses the same
                // rating-to-network map.
                val ratings = mapNetworkRatings(section, networkMap)
                var total = -1
                var offset = 0

                while (total < 0 || offset < total) {
                    val container = fetchContainer(offset, section)

                    if (container != null) {
                        total = container.totalSize;
                        array.addAll(toShows(container, networkMap,  ratings))
                    } else {
                        total = 0;
                    }

                    offset += 120
                }

            }
        } catch (e: Throwable) {
            Logger.error("safeRun %s", e, e.message);
        }
        return array
    }

    // Maps each show's rating key to the key of the network it belongs to.
    private fun mapNetworkRatings(
        section: String,
        networkMap: Map<String, String>
    ): Map<String, String> {
        val array = mutableListOf<Pair<String, String>>()

        for ((key, _) in networkMap) {
            val query = mapOf(
                "network" to key
            )

            val response = service.retrieveCategory(
                section,
                "all", query
            ).execute()

            val metadata = response.body()?.mediaContainer?.metadata

            array.addAll(
                metadata?.map { item ->
                    item.ratingKey to key
                } ?: emptyList()
            )
        }

        return array.toMap()
    }

    /**
     * Maps each network directory's key to its title. An empty map, which also results from a
     * missing body, makes getShows fall back to studios.
     */
    private fun fetchNetworks(section: String): Map<String, String> {
        val response = service.retrieveCategory(
            section,
            "network"
        ).execute()

        return response.body()?.mediaContainer?.directories?.associate { e -> e.key to e.title }
            ?: emptyMap()
    }

    /**
     * Reads every leaf episode of the show in one request without paging. Only the first part of
     * the first media supplies the url, so with no parts the url becomes the text "null".
     */
    override fun getEpisodes(show: Show): List<Episode> {
        val response = service.retrievePath("library/metadata/${show.id}/allLeaves").execute()
        return response.body()?.mediaContainer?.let { container ->
            container.metadata.map { metadata ->
                val part1 = metadata.medias?.firstOrNull()?.parts?.firstOrNull()

                Episode(
                    id = metadata.ratingKey,
                    show = metadata.grandparentTitle,
                    title = metadata.title,
                    url = part1?.key.toString(),
                    thumb = metadata.thumb,
                    seasonNumber = metadata.parentIndex,
                    episodeNumber = metadata.index,
                    duration = metadata.duration,
                    audioSupported = metadata.medias?.any { CodecSupport.isAudioFormatSupported(it.audioCodec) } == true,
                    videoSupported = metadata.medias?.any { CodecSupport.isVideoFormatSupported(it.videoCodec) } == true,
                    audioFormats = metadata.medias.filter {
                        // Media with an empty audio codec are left out, so audioFormats holds only
                        // non-empty codecs joined by commas.
                        it.audioCodec.isNotEmpty()
                    }.joinToString(",") { em -> em.audioCodec }
                )
            }
        } ?: listOf()
    }

    companion object {

        /**
         * mapNotNullTo drops any item that lacks a first media or a first part. The audio codec is
         * lowercased with the default locale and trimmed before it is stored.
         */
        private fun toMovies(container: PlexMediaContainer): ArrayList<Movie> {
            return arrayListOf<Movie>().apply {
                container.metadata.mapNotNullTo(this) { em ->
                    getMedia(em)?.let {
                        getPart(em)?.let { part ->
                            Movie(
                                em.ratingKey,
                                em.title,
                                em.key,
                                em.contentRating,
                                em.year,
                                em.genres.map { genre -> genre.tag },
                                em.thumb,
                                em.duration,
                                part.key,
                                CodecSupport.isAudioFormatSupported(it.audioCodec),
                                CodecSupport.isVideoFormatSupported(it.videoCodec),
                                it.audioCodec.lowercase(Locale.getDefault()).trim()
                            )
                        }
                    }
                }
            }
        }

        private fun getMedia(metadata: PlexMetadata): PlexMedia? {
            return metadata.medias?.getOrNull(0);
        }

        private fun getPart(metadata: PlexMetadata): PlexPart? {
            return getMedia(metadata)?.parts?.getOrNull(0);
        }

        private fun toShows(
            container: PlexMediaContainer,
            networkMap: Map<String, String>?,
            networkRatings: Map<String, String>?,
        ): ArrayList<Show> {
            return arrayListOf<Show>().apply {
                // The network name is resolved in two steps, ratingKey to network key and then
                // network key to title. If either lookup misses, or both maps are null, the show
                // keeps em.studio.
                container.metadata.mapTo(this) { em ->
                    Show(
                        em.ratingKey,
                        em.title,
                        em.key,
                        networkRatings?.get(em.ratingKey)
                            ?.let { networkMap?.get(it) }
                            ?: em.studio,
                        em.year,
                        em.genres.map { genre -> genre.tag },
                        em.thumb
                    )
                }
            }
        }
    }

    /**
     * Builds a DASH transcode start URL for the episode. The session comes from buildGlobalId with
     * the client id, so it matches the session sent by updateEpisodeState and removeEpisode.
     * directStream is 1 only when the episode's video is supported, and the client header string
     * is appended last.
     */
    override fun getEpisodeUri(episode: Episode): Uri {
        return Uri.parse(baseUrl + "/video/:/transcode/universal/start.mpd?audioBoost=100&autoAdjustQuality=0&directPlay=0&fastSeek=1&hasMDE=1&location=lan&maxVideoBitrate=200000&mediaBufferSize=157248&mediaIndex=0&partIndex=0&path=%2Flibrary%2Fmetadata%2F" + episode.id + "&protocol=dash&session=" + episode.buildGlobalId(
            ClientHeaders.clientId
        ) + "&subtitleSize=100&videoBitrate=200000&videoQuality=100" + (if (episode.videoSupported) "&directStream=1" else "&directStream=0") + "&" + ClientHeaders.exoplayerHeaderString)
    }

    override fun getItemByKey(path: String): GlideUrl? {
        return null
    }

    /**
     * Returns false without any request when not playing. Otherwise it sends the transcode
     * decision and returns true even if the request fails, because failures are only logged.
     */
    override fun updateEpisodeState(episode: Episode, playing: Boolean): Boolean {
        if (!playing) {
            return false;
        }
        try {
            service.decision(
                mapOf(
                    "audioBoost" to "100",
                    "autoAdjustQuality" to "0",
                    "directPlay" to "0",
                    "directStream" to (if (episode.videoSupported) "1" else "0"),
                    "directStreamAudio" to (if (episode.audioSupported) "1" else "0"),
                    "fastSeek" to "1",
                    "hasMDE" to "1",
                    "location" to "lan",
                    "maxVideoBitrate" to "200000",
                    "mediaBufferSize" to "74944",
                    "partIndex" to "0",
                    "mediaIndex" to "0",
                    "path" to "/library/metadata/${episode.id}",
                    "protocol" to "dash",
                    "session" to episode.buildGlobalId(ClientHeaders.clientId),
                    "videoQuality" to "100",
                    "X-Plex-Client-Profile-Extra" to Uri.decode(ClientHeaders.CLIENT_PROFILE_EXTRA)
                )
            ).execute()
        } catch (e: Throwable) {
            Logger.error("safeRun %s", e, e.message);
        }
        return playing;
    }

    /**
     * Returns a photo-transcode URL at the given size for the episode thumb; the thumb path is
     * appended without encoding.
     */
    override fun formatEpisodeTitle(episode: Episode, newWidth: Int, newHeight: Int): String {
        // <server>/photo/:/transcode?width=580&height=326&minSize=1&upscale=1&url=/library/metadata/57061/thumb/1695649302
        return baseUrl + "/photo/:/transcode?width=" + newWidth + "&height=" + newHeight + "&minSize=1&upscale=1&url=" + episode.thumb
    }

    /**
     * Same photo-transcode URL as above, built from the show thumb; width 300 and height 450 give
     * "...?width=300&height=450&minSize=1&upscale=1&url=" plus the thumb.
     */
    override fun formatShowTitle(show: Show, width: Int, height: Int): String {
        return baseUrl + "/photo/:/transcode?width=" + width + "&height=" + height + "&minSize=1&upscale=1&url=" + show.thumb
    }

    override fun formatMovieTitle(movie: Movie, width: Int, height: Int): String {
        return baseUrl + "/photo/:/transcode?width=" + width + "&height=" + height + "&minSize=1&upscale=1&url=" + movie.thumb
    }

    /**
     * Returns null when the response has no body. Otherwise it reads only the first metadata item
     * and its first media.
     */
    override fun getEpisodeSchedule(ep: Episode): EpisodeDetails? {
        val query = mapOf(
            "includeExtras" to "1",
            "includeExternalMedia" to "1",
        )

        val response =
            service.retrievePath("library/metadata/${ep.id}", query)
                .execute()

        val m = response.body()?.mediaContainer
        return m?.let { media ->
            val metadata = media.metadata.firstOrNull()
            val first = metadata?.medias?.firstOrNull()
            // The item summary wins over the container summary; year is empty text when no item
            // came back.
            val description = metadata?.summary ?: media.summary
            val year = if (metadata == null) "" else "${metadata.year}"
            EpisodeDetails(
                description, year, first?.audioCodec ?: "",
                first?.videoCodec ?: "",
                first?.videoResolution ?: "",
            )
        }
    }

    /**
     * Returns the live extraSectionIds list itself, not a copy.
     */
    override fun getChannelNames(): List<String> {
        return extraSectionIds
    }

    override fun getCurrentProfileName(): String {
        return baseUrl
    }

    /**
     * Returns the live sectionIds list itself, not a copy.
     */
    override fun getSearchHistory(): List<String> {
        return sectionIds
    }

    /**
     * Collections are gathered from both section lists in order. A failure in one section stops
     * the loop, and the list collected up to that point is returned.
     */
    override fun getCollections(): List<MediaCollection> {
        val array = mutableListOf<MediaCollection>()
        try {
            for (id in (sectionIds + extraSectionIds)) {
                val query = mapOf(
                    "includeCollections" to "1"
                )

                val response = service.retrieveCategory(
                    id, "collections",
                    query
                )
                    .execute()

                val metadata =
                    response.body()?.mediaContainer?.metadata

                array.addAll(
                    metadata?.map { collection ->
                        MediaCollection(
                            id = collection.ratingKey,
                            title = collection.title,
                            updatedAt = collection.updatedAt
                        )
                    } ?: mutableListOf()
                )
            }
        } catch (e: Throwable) {
            Logger.error("safeRun %s", e, e.message);
        }
        return array;
    }

    /**
     * Uses the server identity's serverId, or an empty string when there is no body; request
     * failures are not caught here.
     */
    override fun getDisplayName(): String {
        val response = service.identity().execute()

        return response.body()?.mediaContainer?.let { container ->
            container.serverId
        } ?: ""
    }

    /**
     * Returns 200 when the first section's request succeeds and the HTTP status code otherwise. It
     * returns 0 on any exception, including the one thrown by first() when both section lists are
     * empty.
     */
    override fun isValid(): Int {
        return try {
            val response = service.retrieveSection(
                (sectionIds + extraSectionIds).first()
            ).execute()

            val result = response.raw()
            if (result.isSuccessful) {
                HttpStatusCode.OK.value
            } else {
                result.code
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * A failure is logged and not reported to the caller.
     */
    override fun markEpisodeWatched(episode: Episode) {
        try {
            service.markWatched(episode.id).execute()
        } catch (e: Throwable) {
            Logger.error("safeRun %s", e, e.message);
        }
    }

    /**
     * Movies come only from extraSectionIds, using the same 120-item paging as getShows. Items
     * without media or part are dropped by toMovies.
     */
    override fun getMovies(): List<Movie> {
        val array: ArrayList<Movie> = arrayListOf()
        try {
            for (section in extraSectionIds) {

                var total = -1
                var offset = 0

                while (total < 0 || offset < total) {
                    val container = fetchContainer(offset, section)

                    if (container != null) {
                        total = container.totalSize;
                        array.addAll(toMovies(container))
                    } else {
                        total = 0;
                    }

                    offset += 120
                }
            }
        } catch (e: Throwable) {
            Logger.error("safeRun %s", e, e.message);
        }

        return array

    }

    /**
     * Both the path and the session are built from the episode's global id rather than its
     * metadata id; any request failure propagates to the caller.
     */
    override fun removeEpisode(episode: Episode) {
        val clientKey = "/library/metadata/" + episode.buildGlobalId(
            ClientHeaders.clientId
        )
        service.stopTranscode(
            clientKey,
            episode.buildGlobalId(ClientHeaders.clientId)
        ).execute()
    }

    /**
     * Sums viewCount over every metadata item returned for the episode's path and returns 0 when
     * there is no body. For one item with viewCount 3 the result is 3.
     */
    override fun getEpisodeId(episode: Episode): Long {
        val key = "library/metadata/${episode.id}"

        val response = service
            .retrievePath(key)
            .execute()

        return response.body()?.mediaContainer?.let { mc ->
            mc.metadata.fold(0) { acc, e ->
                acc + e.viewCount.toInt()
            }
        }?.toLong() ?: 0L
    }

    /**
     * Groups the collection's children by their type. Seasons are stored as "parentKey;index",
     * e.g. parentKey "/library/metadata/10" and index 2 give "/library/metadata/10;2", while every
     * other type stores its ratingKey. Paging follows the same 120-item loop, and exceptions are
     * not caught.
     */
    override fun getCollectionContents(collection: MediaCollection): MediaCollectionContents {
        val response = mutableMapOf<String, MutableList<String>>()
        var total = -1
        var offset = 0

        while (total < 0 || offset < total) {

            val query = mapOf(
                "X-Plex-Container-Start" to offset.toString(),
                "X-Plex-Container-Size" to 120.toString()
            )

            val c = service.retrievePath("library/collections/${collection.id}/children", query)
                .execute();

            val value = c.body()?.mediaContainer

            val metadata = value?.metadata
            // A body without metadata ends paging just like a missing body.
            if (value != null && metadata != null) {
                total = value.totalSize
                metadata.forEach { me ->
                    if (me.type == "season") {
                        response.getOrPut(me.type) {
                            mutableListOf()
                        }.add(me.parentKey.toString() + ";" + me.index.toString())
                    } else {
                        response.getOrPut(me.type) {
                            mutableListOf()
                        }.add(me.ratingKey)
                    }
                }
            } else {
                total = 0
            }

            offset += 120;
        }

        return MediaCollectionContents(response)
    }

    /**
     * Merges the account's video playlists with shared items of type 15. A missing body on either
     * side counts as empty. distinctBy keeps the first item for each id, so an own playlist wins
     * over a shared one with the same id.
     */
    override fun getPlaylists(): List<Playlist> {
        val array = mutableListOf<Playlist>()
        val query = mapOf(
            "playlistType" to "video"
        )

        val p = service.retrievePath("playlists", query).execute()
        return ((p.body()?.mediaContainer?.metadata?.map { em ->
            Playlist(
                id = em.ratingKey,
                title = em.title,
                updatedAt = em.updatedAt
            )
        } ?: array) + ((service.retrievePath(
            "library/shared/all",
            mapOf("type" to "15")
        ).execute().body())?.mediaContainer?.metadata?.map { em ->
            Playlist(
                id = em.ratingKey,
                title = em.title,
                updatedAt = em.updatedAt
            )
        } ?: array)).distinctBy { it.id }
    }

    /**
     * Collects playlist item ratingKeys in server order, 120 per request, until the offset reaches
     * totalSize or a page comes back without metadata.
     */
    override fun getPlaylistContents(playlist: Playlist): PlaylistContents {
        val out: ArrayList<String> = arrayListOf()
        var total = -1
        var offset = 0

        while (total < 0 || offset < total) {
            val query = mapOf(
                "X-Plex-Container-Start" to offset.toString(),
                "X-Plex-Container-Size" to 120.toString()
            )

            val container = service.retrievePath(
                "playlists/" + playlist.id + "/items",
                query
            )
                .execute()

            val images =
                container.body()?.mediaContainer
            val metadata = images?.metadata

            if (images != null &&
                metadata != null
            ) {
                total = images.totalSize;
                out.addAll(metadata.map { it.ratingKey })
            } else {
                total = 0
            }

            offset += 120
        }

        return PlaylistContents(out)
    }

    /**
     * Sends a timeline update only when the current progress has an episode, using the current
     * progress value for both position arguments. Failures are logged and swallowed.
     */
    override fun replaceSchedule(
        currentProgress: MediaProgress,
        lastProgress: MediaProgress?
    ) {
        try {
            val episode = currentProgress.episode
            episode?.let {
                val id = episode.id
                val state = currentProgress.state
                val progress = currentProgress.progress
                service.timeline(
                    id,
                    state,
                    progress,
                    progress,
                    currentProgress.duration,
                    "/library/metadata/" + id
                ).execute()
            }
        } catch (t: Throwable) {
            Logger.error("safeRun %s", t, t.message);
        }
    }

    /**
     * Maps each library section to a Library and parses its key as the numeric id. A non-numeric
     * key throws inside the try, so the error is logged and an empty list is returned.
     */
    override fun getTimeSlots(): List<Library> {
        try {
            val response = service.retrieveSections().execute()

            return response.body()?.mediaContainer?.directories?.map { sect ->
                Library(
                    sect.key,
                    sect.title,
                    sect.key.toLong(),
                    sect.type
                )
            } ?: emptyList()
        } catch (e: Exception) {
            Logger.exception(e)
        }

        return emptyList()
    }
}
