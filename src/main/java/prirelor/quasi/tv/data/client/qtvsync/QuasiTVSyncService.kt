/*
 * Declares the QuasiTV sync server's calls as Retrofit methods: login, setup confirmation,
 * purchase verification, and reads of channels, shows, movies, playlists, schedules, profiles and
 * collections. Several reads decode straight into database entity types, while others use model
 * types. With a host-only base URL, paths with and without a leading slash both resolve from the
 * server root.
 */
package prirelor.quasi.tv.data.client.qtvsync

import retrofit2.Call as d_2
import retrofit2.http.Body

import retrofit2.http.GET as f_2
import retrofit2.http.Headers as k_2
import retrofit2.http.POST as o_2
import retrofit2.http.Path as s_2
import retrofit2.http.Query as t_2
import retrofit2.http.QueryMap as u_2

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.MediaCollectionEntity
import prirelor.quasi.tv.data.database.entity.PlaylistEntity
import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import prirelor.quasi.tv.data.model.MediaCollection
import prirelor.quasi.tv.data.model.Playlist
import prirelor.quasi.tv.data.model.Show
import prirelor.quasi.tv.data.model.plex.PlexTestResponse
import prirelor.quasi.tv.data.model.qtvsync.ClientProofPayload
import prirelor.quasi.tv.data.model.qtvsync.EpisodeResponse
import prirelor.quasi.tv.data.model.qtvsync.MovieResponse
import prirelor.quasi.tv.data.model.qtvsync.QTVContentId
import prirelor.quasi.tv.data.model.qtvsync.QTVLoginRequest
import prirelor.quasi.tv.data.model.qtvsync.QTVLoginResponse
import prirelor.quasi.tv.data.model.qtvsync.QTVSetupConfirm
import prirelor.quasi.tv.data.model.qtvsync.QTVSetupConfirmResponse
import prirelor.quasi.tv.data.model.qtvsync.ServerInfo

interface QuasiTVSyncService {
    @f_2("channels")
    @k_2("Accept: application/json")
    fun retrieveChannels(): d_2<List<ChannelEntity>>

    @k_2("Accept: application/json")
    @o_2("/login")
    fun login(@Body request: QTVLoginRequest): d_2<QTVLoginResponse>

    /**
     * The body type is Void, so the body is discarded and success is judged only from the HTTP
     * status.
     */
    @k_2("Accept: application/json")
    @o_2("/verify")
    fun verifyPurchase(@Body request: ClientProofPayload): d_2<Void>

    @k_2("Accept: application/json")
    @o_2("/confirm")
    fun confirmSubServer(@Body request: QTVSetupConfirm): d_2<QTVSetupConfirmResponse>

    @f_2("/contentId")
    @k_2("Accept: application/json")
    fun retrieveContentId(): d_2<QTVContentId>

    @f_2("/shows/{showId}/episodes")
    @k_2("Accept: application/json")
    fun retrieveEpisodesByShow(@s_2("showId") showId: String): d_2<List<EpisodeResponse>>

    /**
     * A null lastUpdatedUtc leaves the query parameter out, so retrieveShows() requests shows
     * while retrieveShows(42) requests shows?lastUpdatedUtc=42.
     */
    @f_2("shows")
    @k_2("Accept: application/json")
    fun retrieveShows(@t_2("lastUpdatedUtc") lastUpdatedUtc: Long? = null): d_2<List<Show>>

    /**
     * Uses the same optional filter as retrieveShows, but decodes into MovieResponse instead of a
     * shared model type.
     */
    @f_2("movies")
    @k_2("Accept: application/json")
    fun retrieveMovies(@t_2("lastUpdatedUtc") lastUpdatedUtc: Long? = null): d_2<List<MovieResponse>>

    /**
     * No concrete element type is given, so Moshi decodes each element into maps, lists, strings,
     * doubles, booleans or null.
     */
    @f_2("studios")
    @k_2("Accept: application/json")
    fun retrieveStudios(): d_2<List<Any>>

    @f_2("/test")
    @k_2("Accept: application/json")
    fun test(): d_2<PlexTestResponse>

    @f_2("playlists")
    @k_2("Accept: application/json")
    fun retrievePlaylists(): d_2<List<Playlist>>

    /**
     * The path is the singular playlist/{playlistId}, unlike the plural list endpoint, and the
     * result decodes to PlaylistEntity rather than the Playlist model that the list uses.
     */
    @f_2("playlist/{playlistId}")
    @k_2("Accept: application/json")
    fun retrievePlaylist(@s_2("playlistId") playlistId: String): d_2<PlaylistEntity>

    @f_2("schedule")
    @k_2("Accept: application/json")
    fun retrieveSchedule(): d_2<List<ScheduledEpisodeEntity>>

    /**
     * Each map entry becomes one query parameter, so mapOf("a" to "1") gives schedule/query?a=1,
     * while an empty map sends schedule/query with no query string.
     */
    @f_2("schedule/query")
    @k_2("Accept: application/json")
    fun querySchedule(@u_2 options: Map<String, String> = emptyMap()): d_2<List<ScheduledEpisodeEntity>>

    @f_2("profiles")
    @k_2("Accept: application/json")
    fun retrieveProfiles(): d_2<List<ProfileEntity>>

    @f_2("profileChannelRelations")
    @k_2("Accept: application/json")
    fun retrieveProfileChannels(): d_2<List<ProfileChannelRelationEntity>>

    @f_2("collections")
    @k_2("Accept: application/json")
    fun retrieveCollections(): d_2<List<MediaCollection>>

    /**
     * As with playlists, the single item decodes to the entity type MediaCollectionEntity, while
     * the list uses the MediaCollection model.
     */
    @f_2("collection/{collectionId}")
    @k_2("Accept: application/json")
    fun retrieveCollection(@s_2("collectionId") collectionId: String): d_2<MediaCollectionEntity>

    @f_2("info")
    @k_2("Accept: application/json")
    fun retrieveServerInfo(): d_2<ServerInfo>
}
