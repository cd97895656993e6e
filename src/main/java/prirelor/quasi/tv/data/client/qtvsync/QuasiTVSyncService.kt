package prirelor.quasi.tv.data.client.qtvsync

import retrofit2.Call
import retrofit2.http.Body

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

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
    @GET("channels")
    @Headers("Accept: application/json")
    fun retrieveChannels(): Call<List<ChannelEntity>>

    @Headers("Accept: application/json")
    @POST("/login")
    fun login(@Body request: QTVLoginRequest): Call<QTVLoginResponse>

    @Headers("Accept: application/json")
    @POST("/verify")
    fun verifyPurchase(@Body request: ClientProofPayload): Call<Void>

    @Headers("Accept: application/json")
    @POST("/confirm")
    fun confirmSubServer(@Body request: QTVSetupConfirm): Call<QTVSetupConfirmResponse>

    @GET("/contentId")
    @Headers("Accept: application/json")
    fun retrieveContentId(): Call<QTVContentId>

    @GET("/shows/{showId}/episodes")
    @Headers("Accept: application/json")
    fun retrieveEpisodesByShow(@Path("showId") showId: String): Call<List<EpisodeResponse>>

    @GET("shows")
    @Headers("Accept: application/json")
    fun retrieveShows(@Query("lastUpdatedUtc") lastUpdatedUtc: Long? = null): Call<List<Show>>

    @GET("movies")
    @Headers("Accept: application/json")
    fun retrieveMovies(@Query("lastUpdatedUtc") lastUpdatedUtc: Long? = null): Call<List<MovieResponse>>

    @GET("studios")
    @Headers("Accept: application/json")
    fun retrieveStudios(): Call<List<Any>>

    /**
     * Reuses the Plex test response type for this server's test call.
     */
    @GET("/test")
    @Headers("Accept: application/json")
    fun test(): Call<PlexTestResponse>

    @GET("playlists")
    @Headers("Accept: application/json")
    fun retrievePlaylists(): Call<List<Playlist>>

    /**
     * The singular path returns one playlist by id. The plural "playlists" returns the list.
     */
    @GET("playlist/{playlistId}")
    @Headers("Accept: application/json")
    fun retrievePlaylist(@Path("playlistId") playlistId: String): Call<PlaylistEntity>

    @GET("schedule")
    @Headers("Accept: application/json")
    fun retrieveSchedule(): Call<List<ScheduledEpisodeEntity>>

    @GET("schedule/query")
    @Headers("Accept: application/json")
    fun querySchedule(@QueryMap options: Map<String, String> = emptyMap()): Call<List<ScheduledEpisodeEntity>>

    @GET("profiles")
    @Headers("Accept: application/json")
    fun retrieveProfiles(): Call<List<ProfileEntity>>

    @GET("profileChannelRelations")
    @Headers("Accept: application/json")
    fun retrieveProfileChannels(): Call<List<ProfileChannelRelationEntity>>

    @GET("collections")
    @Headers("Accept: application/json")
    fun retrieveCollections(): Call<List<MediaCollection>>

    /**
     * The singular path returns one collection by id, unlike "collections".
     */
    @GET("collection/{collectionId}")
    @Headers("Accept: application/json")
    fun retrieveCollection(@Path("collectionId") collectionId: String): Call<MediaCollectionEntity>

    @GET("info")
    @Headers("Accept: application/json")
    fun retrieveServerInfo(): Call<ServerInfo>
}
