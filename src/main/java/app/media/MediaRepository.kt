/*
 * Declares what the app asks of a media source: the names of the current server and profile, lists
 * of shows, movies, collections and playlists with their contents, scheduling, watch state and
 * playback URI for each episode, search history, and titles formatted for display. Lookups of
 * collection contents, playlist contents, item images and episode schedules return nullable types,
 * so callers must handle a missing result.
 */
package app.media

import android.content.Context
import android.net.Uri
import app.schedule.model.EpisodeDetails
import app.schedule.model.Library
import app.schedule.model.MediaProgress
import com.bumptech.glide.load.model.GlideUrl
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.model.Episode
import prirelor.quasi.tv.data.model.MediaCollection
import prirelor.quasi.tv.data.model.MediaCollectionContents
import prirelor.quasi.tv.data.model.Movie
import prirelor.quasi.tv.data.model.Playlist
import prirelor.quasi.tv.data.model.PlaylistContents
import prirelor.quasi.tv.data.model.Show

interface MediaRepository {
    fun getCurrentServerName(): String

    fun getCurrentProfileName(): String

    fun getProfileName(context: Context, profile: ProfileEntity): String

    fun getShows(): List<Show>

    fun getCollections(): List<MediaCollection>

    fun getMovies(): List<Movie>

    fun getCollectionContents(collection: MediaCollection): MediaCollectionContents?

    fun getItemByKey(key: String): GlideUrl?

    fun getDisplayName(): String

    /**
     * The result is an Int, not a Boolean, and implementations give its values their meaning.
     */
    fun isValid(): Int

    fun getPlaylists(): List<Playlist>

    fun getPlaylistContents(playlist: Playlist): PlaylistContents?

    fun getEpisodes(show: Show): List<Episode>

    fun getTimeSlots(): List<Library>

    fun removeEpisode(episode: Episode)

    fun getEpisodeSchedule(episode: Episode): EpisodeDetails?

    fun getChannelNames(): List<String>

    fun markEpisodeWatched(episode: Episode)

    fun getEpisodeUri(episode: Episode): Uri

    /**
     * The Boolean result reports the outcome of the update, which lets callers tell a change that
     * was applied from one that was not.
     */
    fun updateEpisodeState(episode: Episode, active: Boolean): Boolean

    fun getDefaultServerId(): String

    fun getEpisodeId(episode: Episode): Long

    fun getSearchHistory(): List<String>

    /**
     * The new progress may be null, so a call can replace a schedule entry with nothing.
     */
    fun replaceSchedule(oldProgress: MediaProgress, newProgress: MediaProgress?)

    /**
     * Each of the three format methods takes the item together with the list size and the item's
     * position in it.
     */
    fun formatShowTitle(show: Show, total: Int, index: Int): String

    fun formatMovieTitle(movie: Movie, total: Int, index: Int): String

    fun formatEpisodeTitle(episode: Episode, total: Int, index: Int): String
}
