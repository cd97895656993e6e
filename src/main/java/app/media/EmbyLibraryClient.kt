/*
 * Adapts an Emby server to the app's MediaRepository interface. It builds one EmbyService from the
 * constructor's host, port, token and security flag, and every fetch goes through that service
 * with blocking execute() calls. Shows, movies, collections and playlists are read in pages of 120
 * with the same loop pattern, keyed by the configured library ids or by the views getTimeSlots
 * returns. Episode and Movie models get their stream paths, durations and codec support flags from
 * the first media source. Playback state goes back to the server through replaceSchedule, and
 * getEpisodeUri turns a stored stream path into an HLS transcode URL.
 */
package app.media

import android.content.Context
import android.net.Uri
import g8.CodecSupport
import logging.Logger
import com.bumptech.glide.load.model.GlideUrl as SubtitleTrack
import app.schedule.model.EpisodeDetails
import app.schedule.model.Library
import app.schedule.model.MediaProgress
import prirelor.quasi.tv.data.client.ClientHeaders
import prirelor.quasi.tv.data.client.emby.EmbyClient
import prirelor.quasi.tv.data.client.emby.EmbyService
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.data.model.MediaCollection
import prirelor.quasi.tv.data.model.MediaCollectionContents
import prirelor.quasi.tv.data.model.Movie
import prirelor.quasi.tv.data.model.Playlist
import prirelor.quasi.tv.data.model.PlaylistContents
import prirelor.quasi.tv.data.model.Show
import prirelor.quasi.tv.data.model.emby.EmbyPlayStatus
import io.ktor.http.HttpStatusCode
import java.io.File
import java.util.Locale

/**
 * The two id lists are mutable, and getShows and getMovies read them on every call, so reassigning
 * them changes what the next fetch covers. userId is passed to the item, view, episode and
 * playlist requests.
 */
class EmbyLibraryClient(
  host: String,
  port: Int,
  authToken: String,
  secure: Boolean,
  private val userId: String,
  var showLibraryIds: List<String>,
  var movieLibraryIds: List<String>
) : MediaRepository {

  /**
   * serverTag is the empty string, so this always returns "".
   */
  override fun getCurrentServerName(): String = serverTag

  override fun getDefaultServerId(): String = serverUrl

  /**
   * Returns baseUrl, the same string getDefaultServerId returns.
   */
  override fun getCurrentProfileName(): String = baseUrl

  /**
   * Returns the absolute path of the profile's image file under the app's files directory, named
   * by the profile id, but only when the profile has an image URL; otherwise it returns "". The
   * file's existence is not checked.
   */
  override fun getProfileName(context: Context, profile: ProfileEntity): String {
    return if (profile.imageUrl.isNotEmpty()) {
      File(context.filesDir,"profileImage-${profile.id}.jpg").absolutePath
    } else {
      ""
    }
  }

  /**
   * All three title builders return an image URL, not text. The URL asks for the item's primary
   * image sized to fit width by height, passes the item's thumb value as tag, and sets quality 90.
   */
  override fun formatMovieTitle(movie: Movie, width: Int, height: Int): String {
    return "${serverUrl}/emby/Items/${movie.id}/Images/Primary?maxHeight=${height}&maxWidth=${width}&tag=${movie.thumb}&quality=90"
  }

  override fun formatShowTitle(show: Show, width: Int, height: Int): String {
    return "${serverUrl}/emby/Items/${show.id}/Images/Primary?maxHeight=${height}&maxWidth=${width}&tag=${show.thumb}&quality=90"
  }

  override fun formatEpisodeTitle(episode: Episode, width: Int, height: Int): String {
    return "${serverUrl}/emby/Items/${episode.id}/Images/Primary?maxHeight=${height}&maxWidth=${width}&tag=${episode.thumb}&quality=90"
  }

  /**
   * Makes no server call and returns the flag it was given.
   */
  override fun updateEpisodeState(episode: Episode, bool: Boolean): Boolean {
    return bool
  }

  /**
   * Returns the configured show library ids unchanged.
   */
  override fun getSearchHistory(): List<String> {
    return showLibraryIds
  }

  /**
   * Always returns null without any lookup.
   */
  override fun getItemByKey(key: String): SubtitleTrack? {
    var data: SubtitleTrack? = null
    return data
  }

  /**
   * Fetches the server's id. A null body or a null serverId both give "", and exceptions from
   * execute() are not caught here.
   */
  override fun getDisplayName(): String {
    val server = embyService.retrieveServerId().execute().body() ?: return ""
    return server.serverId ?: ""
  }

  /**
   * Asks the server to stop transcoding for this device's client id. The episode argument is not
   * used, and the response is ignored.
   */
  override fun removeEpisode(episode: Episode) {
    val clientId = ClientHeaders.clientId
    embyService.stopTranscode(clientId).execute()
  }

  /**
   * Pages through the playlist 120 items at a time and keeps only item ids, in server order.
   * totalRecords starts at -1, so the first request always runs; after that it holds the server's
   * totalSize. Example: a totalSize of 250 gives requests at StartIndex 0, 120 and 240, and then
   * startIndex 360 ends the loop.
   */
  override fun getPlaylistContents(playlist: Playlist): PlaylistContents {
    val items = mutableListOf<String>()
    var totalRecords = -1
    var startIndex = 0
    val batchSize = 120
    while (totalRecords < 0 || startIndex < totalRecords) {
      val response = embyService.retrievePlaylistContents(playlist.id, mapOf(
        "UserId" to userId,
        "StartIndex" to startIndex.toString(),
        "Limit" to batchSize.toString(),
      )).execute().body()
      if (response != null) {
        val mediaWhoKnowsWhat = response.items.map {
            it.id
        }
        totalRecords = response.totalSize
        items.addAll(mediaWhoKnowsWhat)
      } else {
        // A null body sets totalRecords to 0, which ends the loop and keeps the ids already
        // gathered.
        totalRecords = 0
      }
      startIndex += batchSize
    }
    return PlaylistContents(items)
  }

  /**
   * Returns the configured movie library ids unchanged.
   */
  override fun getChannelNames(): List<String> {
    return movieLibraryIds
  }

  /**
   * Groups the collection's children by lower-cased item type, paging like getPlaylistContents. A
   * key appears only for types actually seen, so a type that is absent has no entry rather than an
   * empty list.
   */
  override fun getCollectionContents(collection: MediaCollection): MediaCollectionContents {
    val items = mutableMapOf<String, MutableList<String>>()
    var totalRecords = -1
    var startIndex = 0
    val batchSize = 120
    while (totalRecords < 0 || startIndex < totalRecords) {
      val response = embyService.retrieveItems(userId, mapOf(
        "ParentId" to collection.id,
        "StartIndex" to startIndex.toString(),
        "Limit" to batchSize.toString(),
      )).execute().body()
      if (response != null) {
        val mediaWhoKnowsWhat = response.items
        totalRecords = response.totalSize
        for (mediaMan in mediaWhoKnowsWhat) {
          // Example: "Series" maps to "show" and "Movie" to "movie". A null type gives a null key,
          // and that item is skipped.
          val key = when(mediaMan.type) {
            "Series" -> "show"
            else -> mediaMan.type?.lowercase()
          }
          if (key == null) continue
          // Season entries are stored as "seriesId;episodeNo" instead of their own id, and are
          // dropped when seriesId is null.
          if (key == "season") {
            if (mediaMan.seriesId != null) {
              val list = items.getOrPut(key) { mutableListOf() }
              list.add("${mediaMan.seriesId};${mediaMan.episodeNo}")
            }
          } else {
            val list = items.getOrPut(key) { mutableListOf() }
            list.add(mediaMan.id)
          }
        }
      } else {
        totalRecords = 0
      }
      startIndex += batchSize
    }
    return MediaCollectionContents(items)
  }

  /**
   * Kotlin runs property initializers in declaration order, so serverUrl must stay below baseUrl,
   * which it copies.
   */
  private val serverTag: String = ""
  private val baseUrl: String = "${if (secure) "https://" else "http://"}$host:$port"
  private val serverUrl: String = baseUrl
  /**
   * One service instance is built per client and shared by all methods. Host, port and token are
   * not kept, so changing them needs a new EmbyLibraryClient.
   */
  private val embyService: EmbyService = EmbyClient.buildClient(host, port, userId, authToken, secure)
    .create(EmbyService::class.java)

  /**
   * Returns 200 when the test request succeeds, the HTTP status code when it does not, and 0 when
   * the request throws. A caller can therefore tell a network failure from a server rejection.
   */
  override fun isValid(): Int {
    return try {
      val response = embyService.test().execute()
      val testResponse = response.raw()
      when(testResponse.isSuccessful) {
        true -> HttpStatusCode.OK.value
        else -> testResponse.code
      }
    } catch(e: Exception) {
      0
    }
  }

  /**
   * Fetches all episodes of the show in one unpaged request keyed by show.key, with MediaSources
   * included. A null body gives an empty list.
   */
  override fun getEpisodes(show: Show): List<Episode> {
    val response = embyService.retrieveEpisodes(
      show.key, mapOf(
        "userId" to userId,
        "Fields" to "MediaSources",
      )
    ).execute().body() ?: return listOf()
    val episodes = mutableListOf<Episode>()
    for (embyData in response.items) {
      val source = embyData.mediaSources?.firstOrNull()
      // The stream path comes from the first media source, but if that source's id contains
      // "mediasource_", the item id is used instead. Example: item "42", source "mediasource_42"
      // and container "mkv" give "/emby/videos/42/stream.mkv". With no media source the path is
      // "".
      val url = source?.run {
        when {
          id.contains("mediasource_") -> "/emby/videos/${embyData.id}/stream.${container}"
          else -> "/emby/videos/${id}/stream.${container}"
        }
      } ?: ""

      val mediaStreams = embyData.mediaSources?.firstOrNull()?.mediaStreams?.firstOrNull {
        it.type.lowercase(Locale.getDefault()) == "video"
      }

      val audioStreams = embyData.mediaSources?.firstOrNull()?.mediaStreams?.filter {
        it.type.lowercase(Locale.getDefault()) == "audio"
      }

      // Audio counts as supported when any audio stream's codec passes CodecSupport, and as
      // unsupported when there are no audio streams. A missing video stream counts as supported.
      val supportsOutput = audioStreams?.any { CodecSupport.isAudioFormatSupported(it.codec) } ?: false
      val supportsOverlay = mediaStreams?.let {
        CodecSupport.isVideoFormatSupported(it.codec)
      } ?: true

      // Joins the codecs of all audio streams that have a non-empty codec with commas, for example
      // "aac,ac3".
      val audioStreamsMinimal = audioStreams?.filter {
        it.codec.isNotEmpty()
      }?.joinToString(",") {
        it.codec
      } ?: ""

      // Durations arrive in 100-nanosecond ticks, so dividing by 10000 gives milliseconds:
      // 36,000,000,000 ticks becomes 3,600,000 ms, one hour.
      episodes.add(
        Episode(
          id = embyData.id,
          show = embyData.showName ?: "Unknown",
          title = embyData.name,
          url = url,
          thumb = embyData.imageTag?.tag ?: "",
          seasonNumber = embyData.seasonNo ?: 0,
          episodeNumber = embyData.episodeNo ?: 0,
          duration = (embyData.durationTicks ?: 0) / 10000,
          audioSupported = supportsOutput,
          videoSupported = supportsOverlay,
          audioFormats = audioStreamsMinimal
        )
      )
    }
    return episodes
  }

  /**
   * Looks the episode up by id and returns the user's play count from its user data. It returns 0
   * when the body, the item or the user data is missing.
   */
  override fun getEpisodeId(episode: Episode): Long {
    val response = embyService.retrieveItems(
      userId, mapOf(
        "Ids" to episode.id
      )
    ).execute().body() ?: return 0
    return response.items.firstOrNull()?.userData?.playcount ?: 0
  }

  /**
   * Runs one paged, recursive, Movie-only query per configured movie library and appends the
   * results in library order. A movie found in two libraries is added twice.
   */
  override fun getMovies(): List<Movie> {
    val movies = mutableListOf<Movie>()
    for (libraryId in movieLibraryIds) {
      var totalRecords = -1
      var startIndex = 0
      val batchSize = 120
      while (totalRecords < 0 || startIndex < totalRecords) {
        val response = embyService.retrieveItems(userId, mapOf(
          "IncludeItemTypes" to "Movie",
          "ParentId" to libraryId,
          "Fields" to "Genres,ProductionYear,OfficialRating,MediaSources",
          "Recursive" to "true",
          "StartIndex" to startIndex.toString(),
          "Limit" to batchSize.toString(),
        )).execute().body()
        if (response != null) {
          // Each item is built inside try, so an item that throws is dropped without failing the
          // whole page.
          val mediaWhoKnowsWhat = response.items.mapNotNull { embyData ->
            try {
              val source = embyData.mediaSources?.firstOrNull()
              // Unlike getEpisodes, this path always uses the media source id.
              val url = source?.run { "/emby/videos/${id}/stream.${container}" } ?: ""
              val mediaStreams = embyData.mediaSources?.firstOrNull()?.mediaStreams?.firstOrNull {
                it.type.lowercase(Locale.getDefault()) == "video"
              }
              // Only the first audio stream is checked here, and a missing audio stream counts as
              // supported, which differs from getEpisodes.
              val audioStreams = embyData.mediaSources?.firstOrNull()?.mediaStreams?.firstOrNull {
                it.type.lowercase(Locale.getDefault()) == "audio"
              }
              val supportsPassthroughAudio = audioStreams?.let { a ->
                CodecSupport.isAudioFormatSupported(a.codec)
              } ?: true
              val supportsOverlay = mediaStreams?.let {
                CodecSupport.isVideoFormatSupported(it.codec)
              } ?: true
              // audioFormats holds that single codec, lower-cased and trimmed.
              Movie(
                id = embyData.id,
                key = embyData.id,
                name = embyData.name,
                contentRating = embyData.contentRating ?: "",
                year = (embyData.year ?: 0).toLong(),
                genres = embyData.genres ?: listOf(),
                thumb = embyData.imageTag?.tag ?: "",
                duration = (embyData.durationTicks ?: 0) / 10000,
                url = url,
                audioSupported = supportsPassthroughAudio,
                videoSupported = supportsOverlay,
                audioFormats = audioStreams?.codec?.lowercase(Locale.getDefault())?.trim() ?: ""
              )
            } catch (e: Exception) {
              null
            }
          }
          totalRecords = response.totalSize
          movies.addAll(mediaWhoKnowsWhat)
        } else {
          totalRecords = 0
        }
        startIndex += batchSize
      }
    }
    return movies
  }

  /**
   * Uses the same paged, per-library pattern as getMovies, but for Series items. A missing studio
   * becomes "Unknown" and a missing year becomes 0.
   */
  override fun getShows(): List<Show> {
    val shows = mutableListOf<Show>()
    for (libraryId in showLibraryIds) {
      var totalRecords = -1
      var startIndex = 0
      val batchSize = 120
      while (totalRecords < 0 || startIndex < totalRecords) {
        val response = embyService.retrieveItems(userId, mapOf(
          "IncludeItemTypes" to "Series",
          "ParentId" to libraryId,
          "Fields" to "Studios,Genres,ProductionYear",
          "Recursive" to "true",
          "StartIndex" to startIndex.toString(),
          "Limit" to batchSize.toString(),
        )).execute().body()
        if (response != null) {
          val mediaWhoKnowsWhat = response.items.map { embyData ->
            Show(
              id = embyData.id,
              key = embyData.id,
              name = embyData.name,
              studio = embyData.studios?.firstOrNull()?.name ?: "Unknown",
              year = embyData.year?.toLong() ?: 0,
              genres = embyData.genres ?: listOf(),
              thumb = embyData.imageTag?.tag ?: ""
            )
          }
          totalRecords = response.totalSize
          shows.addAll(mediaWhoKnowsWhat)
        } else {
          totalRecords = 0
        }
        startIndex += batchSize
      }
    }
    return shows
  }

  /**
   * Sends the unscrobble call for this user and episode. Any throwable is logged, not rethrown,
   * and the response is not inspected.
   */
  override fun markEpisodeWatched(episode: Episode) {
    try {
      embyService.unscrobble(userId, episode.id).execute()
    } catch (e: Throwable) {
      Logger.error("safeRun %s", e, e.message)
    }
  }

  /**
   * Reads the user's views and keeps those whose type is exactly "boxsets", a case-sensitive match
   * unlike getPlaylists. It then pages each view's children into MediaCollection entries.
   */
  override fun getCollections(): List<MediaCollection> {
    val collections = mutableListOf<MediaCollection>()
    val libraries = getTimeSlots()
    val boxsetLibraries = libraries.filter { it.type == "boxsets" }
    for (boxset in boxsetLibraries) {
      var totalRecords = -1
      var startIndex = 0
      val batchSize = 120
      while (totalRecords < 0 || startIndex < totalRecords) {
        val response = embyService.retrieveItems(userId, mapOf(
          "ParentId" to boxset.key,
          "Fields" to "SortName",
          "StartIndex" to startIndex.toString(),
          "Limit" to batchSize.toString(),
        )).execute().body()
        if (response != null) {
          val innerCollections = response.items.mapNotNull {
            try {
              // updatedAt is filled from durationTicks, or 0 when that is absent.
              MediaCollection(
                id = it.id,
                title = it.name,
                updatedAt = it.durationTicks ?: 0,
              )
            } catch (e: Exception) {
              null
            }
          }
          totalRecords = response.totalSize
          collections.addAll(innerCollections)
        } else {
          totalRecords = 0
        }
        startIndex += batchSize
      }
    }
    return collections
  }

  /**
   * Maps the current and previous playback states to session reports. If the current state is
   * "playing", a previous "paused" posts progress with event Unpause, a previous "playing" posts
   * plain progress, and anything else posts a playback start. If the current state is "stopped",
   * it posts a stop. Any other current state posts progress, with event Pause when the previous
   * state was "playing". A null episode returns before any call.
   */
  override fun replaceSchedule(currentProgress: MediaProgress, previousProgress: MediaProgress?) {
    try {
      val progressState = currentProgress.state
      val episodeData = currentProgress.episode ?: return
      // The source id is the fourth piece of the stream path: "/emby/videos/42/stream.mkv" splits
      // into "", "emby", "videos", "42", …, giving "42". A shorter path gives "".
      val mediaSourceId = episodeData.url.split("/").getOrNull(3) ?: ""
      val isPaused = progressState == "paused"
      // Progress is in milliseconds and positions are sent in ticks, so 1,000 ms becomes
      // 10,000,000 ticks. The session id is the device's client id.
      var playStatus = EmbyPlayStatus(
        playingId = episodeData.id,
        mediaSourceId = mediaSourceId,
        playSessionId = ClientHeaders.clientId,
        positionTicks = currentProgress.progress * 10000,
        isPaused = isPaused
      )
      val isPlaying = progressState == "playing"
      val response = when(isPlaying) {
        true -> {
          when(previousProgress?.state) {
            "paused" -> {
              playStatus.eventName = "Unpause"
              embyService.postPlayingProgress(playStatus)
            }
            "playing" -> {
              embyService.postPlayingProgress(playStatus)
            }
            else -> {
              embyService.postPlaying(playStatus)
            }
          }
        }
        else -> {
          when(progressState) {
            "stopped" -> {
              embyService.postPlayingStopped(playStatus)
            }
            else -> {
              if (previousProgress?.state == "playing") {
                playStatus.eventName = "Pause"
              }
              embyService.postPlayingProgress(playStatus)
            }
          }
        }
      }.execute().raw()
      // A non-success status is only logged as a warning. Exceptions are caught below, so
      // reporting never throws to the caller.
      when(response.isSuccessful) {
        true -> { }
        false -> Logger.warn("Failed to update emby progress")
      }
    } catch (e: Throwable) {
      Logger.error("safeRun %s", e, e.message)
    }
  }

  /**
   * Each view becomes a Library whose libraryId is its position in the response, so the ids follow
   * the server's view order. A null body gives an empty list.
   */
  override fun getTimeSlots(): List<Library> {
    val response = embyService.retrieveViews(userId).execute().body() ?: return listOf()
    return response.items.mapIndexed { index, embyData ->
      Library(
        key = embyData.id,
        name = embyData.name,
        libraryId = index.toLong(),
        type = embyData.collectType
      )
    }
  }

  /**
   * Builds an HLS master playlist URL that asks the server to transcode to h264 or hevc video and
   * aac audio in ts segments, with vtt subtitles in the manifest. The source id is taken from the
   * stored stream path as in replaceSchedule, falling back to the episode id. The client header
   * string is appended as the last query part.
   */
  override fun getEpisodeUri(episode: Episode): Uri {
    val tempUrl = "$baseUrl/emby/Videos/${episode.id}/master.m3u8?"
    val jellyMediaSourceId = episode.url.split("/").getOrNull(3) ?: episode.id
    val videoCodecString = "h264,hevc"
    val audioCodecString = "aac"
    val videoBitrate = 139360000
    val audioBitrate = 640000
    val segmentContainer = "ts"
    val minSegments = 1
    val breakOnKeyframes = "True"
    val manifestSubtitles = "vtt"
    return Uri.parse(tempUrl +
      "DeviceId=${ClientHeaders.clientId}&" +
      "MediaSourceId=$jellyMediaSourceId&" +
      "VideoCodec=$videoCodecString&" +
      "AudioCodec=$audioCodecString&" +
      "VideoBitrate=$videoBitrate&" +
      "AudioBitrate=$audioBitrate&" +
      "SegmentContainer=$segmentContainer&" +
      "MinSegments=$minSegments&" +
      "BreakOnNonKeyFrames=$breakOnKeyframes&" +
      "ManifestSubtitles=$manifestSubtitles&" +
      ClientHeaders.exoplayerHeaderString)
  }

  /**
   * Fetches the single item and reports its overview, year, first audio codec, first video codec
   * and video height as the resolution; for example, a height of 1080 gives "1080". Missing values
   * become "", and a null body returns null.
   */
  override fun getEpisodeSchedule(episode: Episode): EpisodeDetails? {
    val embyItem = embyService.retrieveItem(userId, episode.id).execute().body() ?: return null
    val audioStream = embyItem.mediaSources?.firstOrNull()?.mediaStreams?.firstOrNull { it.type.lowercase(Locale.getDefault()) == "audio" }
    val videoStream = embyItem.mediaSources?.firstOrNull()?.mediaStreams?.firstOrNull { it.type.lowercase(Locale.getDefault()) == "video" }
    return EpisodeDetails(
      summary = embyItem.overview ?: "",
      year = embyItem.year?.toString() ?: "",
      audioCodec = audioStream?.codec ?: "",
      videoCodec = videoStream?.codec ?: "",
      resolution = videoStream?.height?.toString() ?: ""
    )
  }

  /**
   * Works like getCollections, but matches views of type "playlists" ignoring case and builds
   * Playlist entries whose updatedAt also comes from durationTicks.
   */
  override fun getPlaylists(): List<Playlist> {
    val playlists = mutableListOf<Playlist>()
    val libraries = getTimeSlots()
    val playlistLibraries = libraries.filter { it.type.lowercase() == "playlists" }
    for (playlist in playlistLibraries) {
      var totalRecords = -1
      var startIndex = 0
      val batchSize = 120
      while (totalRecords < 0 || startIndex < totalRecords) {
        val response = embyService.retrieveItems(userId, mapOf(
          "ParentId" to playlist.key,
          "Fields" to "SortName",
          "StartIndex" to startIndex.toString(),
          "Limit" to batchSize.toString(),
        )).execute().body()
        if (response != null) {
          val innerPlaylists = response.items.mapNotNull {
            try {
              Playlist(
                id = it.id,
                title = it.name,
                updatedAt = it.durationTicks ?: 0,
              )
            } catch (e: Exception) {
              null
            }
          }
          totalRecords = response.totalSize
          playlists.addAll(innerPlaylists)
        } else {
          totalRecords = 0
        }
        startIndex += batchSize
      }
    }
    return playlists
  }
}
