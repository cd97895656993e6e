/*
 * Implements MediaRepository against a QuasiTV Sync server through the service built by
 * QuasiTVSyncClient, and hands every member it does not override to the wrapped Plex or Emby
 * repository. Each catalog call runs one request with execute() and turns a missing body into an
 * empty list or null. Episode and movie results are mapped with playability flags taken from their
 * comma-separated format strings. Channel names, search history and time slots are always empty,
 * and isValid maps the test endpoint's HTTP status to a single code.
 */
package app.media

import android.content.Context
import app.schedule.model.Library
import prirelor.quasi.tv.data.client.qtvsync.QuasiTVSyncClient
import prirelor.quasi.tv.data.client.qtvsync.QuasiTVSyncService
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.data.model.MediaCollection
import prirelor.quasi.tv.data.model.MediaCollectionContents
import prirelor.quasi.tv.data.model.Movie
import prirelor.quasi.tv.data.model.Playlist
import prirelor.quasi.tv.data.model.PlaylistContents
import prirelor.quasi.tv.data.model.Show
import io.ktor.http.HttpStatusCode
import com.bumptech.glide.load.model.GlideUrl as SubtitleTrack
import com.bumptech.glide.load.model.LazyHeaders as Headers
import app.settings2.AppSettings
import g8.CodecSupport

class QuasiTvSyncServer(
  private val host: String,
  port: Int,
  private val authToken: String,
  https: Boolean,
  private val delegate: MediaRepository
) :
  MediaRepository by delegate {

  private val baseUrl: String = "${if (https) "https://" else "http://"}$host:$port"

  internal val service: QuasiTVSyncService = QuasiTVSyncClient.buildClient(host, port, authToken, https).create(QuasiTVSyncService::class.java)
  fun confirmSubServer(serverId: String) = service.confirmSubServer(prirelor.quasi.tv.data.model.qtvsync.QTVSetupConfirm(serverId)).execute().body()

  /**
   * Read once at construction, so getDefaultServerId keeps this value even if the delegate's value
   * changes later.
   */
  private val name: String = delegate.getDefaultServerId()

  override fun getDefaultServerId(): String {
    return name
  }

  /**
   * Makes no request; it only echoes the requested played flag back as the result.
   */
  override fun updateEpisodeState(episode: Episode, played: Boolean): Boolean {
    return played
  }

  private val emptyNames = emptyList<String>()
  private val names = emptyNames

  /**
   * Lazily takes getCurrentProfileName(), which is baseUrl, so getCurrentServerName also reports
   * the base URL.
   */
  private val serverName by lazy { getCurrentProfileName() }

  override fun getChannelNames() = names
  override fun getSearchHistory() = emptyNames

  override fun getTimeSlots(): List<Library> = emptyList()

  /**
   * A non-empty key is wrapped together with an Authorization header carrying the sync token as a
   * Bearer value; an empty key yields null.
   */
  override fun getItemByKey(key: String): SubtitleTrack? {
    return if (key.isNotEmpty()) {
      val builder = Headers.Builder()
      builder.addHeader("Authorization", "Bearer $authToken")
      SubtitleTrack(key, builder.build())
    } else {
      null
    }
  }

  /**
   * Only a profile with an image URL gets a path under baseUrl; for example, id 3 gives baseUrl
   * plus /profile/3/image.
   */
  override fun getProfileName(context: Context, profile: ProfileEntity): String {
    return if (profile.imageUrl.isNotEmpty()) {
      "$baseUrl/profile/${profile.id}/image"
    } else {
      ""
    }
  }

  override fun getCurrentServerName(): String {
    return serverName
  }

  override fun getCurrentProfileName(): String {
    return baseUrl
  }

  override fun getShows(): List<Show> {
    return service.retrieveShows().execute().body() ?: emptyList()
  }

  override fun getCollectionContents(collection: MediaCollection): MediaCollectionContents? {
    return service.retrieveCollection(collection.id).execute().body()?.collectionContents
  }

  override fun getEpisodes(show: Show): List<Episode> {
    // A format string such as "aac,ac3" splits into "aac" and "ac3", and a flag is true if any
    // entry is supported; an empty string is checked as one empty entry.
    return service.retrieveEpisodesByShow(show.id).execute().body()?.map {
      Episode(show = it.show,
        id = it.id,
        title = it.title,
        thumb = it.thumb,
        duration = it.duration,
        episodeNumber = it.episodeNumber,
        seasonNumber = it.seasonNumber,
        url = it.url,
        audioSupported = it.audioFormats.split(",")
          .any { audioFormat -> CodecSupport.isAudioFormatSupported(audioFormat) },
        videoSupported = it.videoFormats.split(",")
          .any { videoFormat -> CodecSupport.isVideoFormatSupported(videoFormat) },
        audioFormats = it.audioFormats)
    } ?: emptyList()
  }

  override fun getMovies(): List<Movie> {
    // Uses the same format-flag mapping as getEpisodes, with a missing body giving an empty list.
    return service.retrieveMovies().execute().body()?.map {
      Movie(
        id = it.id,
        name = it.name,
        key = it.key,
        contentRating = it.contentRating,
        year = it.year,
        genres = it.genres,
        thumb = it.thumb,
        duration = it.duration,
        url = it.url,
        audioSupported = it.audioFormats.split(",")
          .any { audioFormat -> CodecSupport.isAudioFormatSupported(audioFormat) },
        videoSupported = it.videoFormats.split(",")
          .any { videoFormat -> CodecSupport.isVideoFormatSupported(videoFormat) },
        audioFormats = it.audioFormats
      )
    } ?: emptyList()
  }

  override fun getCollections(): List<MediaCollection> {
    return service.retrieveCollections().execute().body() ?: emptyList()
  }

  override fun getPlaylists(): List<Playlist> {
    return service.retrievePlaylists().execute().body() ?: emptyList()
  }

  override fun getPlaylistContents(playlist: Playlist): PlaylistContents? {
    return service.retrievePlaylist(playlist.id).execute().body()?.playlistContents
  }

  // Without the ultimate features, an unauthorized server is reported as No Content
  override fun isValid(): Int {
    return try {
      val response = service.test().execute()
      var code = response.code()
      if (response.isSuccessful) {
        // With ultimate features, a 204 becomes 200, as does every other successful code.
        if (!AppSettings.hasUltimateFeatures() && code == HttpStatusCode.NoContent.value) {
          code
        } else {
          HttpStatusCode.OK.value
        }
      } else if (code == HttpStatusCode.Unauthorized.value && !AppSettings.hasUltimateFeatures()) {
        HttpStatusCode.NoContent.value
      } else {
        code
      }
    } catch (ex: Exception) {
      // Any exception, such as an unreachable host or a parse failure, is reported as 0.
      0
    }
  }
}
