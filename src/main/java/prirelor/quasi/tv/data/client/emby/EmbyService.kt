package prirelor.quasi.tv.data.client.emby

import prirelor.quasi.tv.data.model.emby.EmbyAuthenticationResult
import prirelor.quasi.tv.data.model.emby.EmbyExchangeResult
import prirelor.quasi.tv.data.model.emby.EmbyItem
import prirelor.quasi.tv.data.model.emby.EmbyItemResult
import prirelor.quasi.tv.data.model.emby.EmbyPlayStatus
import prirelor.quasi.tv.data.model.emby.EmbyServerId
import prirelor.quasi.tv.data.model.emby.EmbyUserViewResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit 2 service for Emby server.
 */
interface EmbyService {
    /**
     * Authenticate by name.
     *
     * @param loginInfo Login username and password.
     * @return Authentication API response.
     */
    @POST("Users/AuthenticateByName")
    @Headers(
            "Content-Type: application/json",
            "Accept: application/json")
    /**
     * The body is written by the Moshi converter with EmbyLoginInfo's field names, "username" and
     * "pw".
     */
    fun authenticateByName(
            @Body loginInfo: EmbyLoginInfo)
            : Call<EmbyAuthenticationResult>

    /**
     * Exchange Emby Connect user ID.
     *
     * @param userId User ID.
     * @return Exchange result.
     */
    @GET("emby/Connect/Exchange")
    @Headers(
            "Accept: application/json")
    /**
     * Starts with "emby/", unlike most paths here, so it resolves to the base URL plus
     * emby/Connect/Exchange.
     */
    fun exchangeUserId(
            @Query("ConnectUserId") userId: String)
            : Call<EmbyExchangeResult>

    /**
     * The three playback reports share one body type and differ only by path: start, progress and
     * stop.
     */
    @POST("Sessions/Playing")
    @Headers(
            "Content-Type: application/json")
    fun postPlaying(
            @Body playStatus: EmbyPlayStatus)
            : Call<Unit>

    @POST("Sessions/Playing/Progress")
    @Headers(
            "Content-Type: application/json")
    fun postPlayingProgress(
            @Body playStatus: EmbyPlayStatus)
            : Call<Unit>

    @POST("Sessions/Playing/Stopped")
    @Headers(
            "Content-Type: application/json")
    fun postPlayingStopped(
            @Body playStatus: EmbyPlayStatus)
            : Call<Unit>

    /**
     * Retrieves episodes for a series.
     *
     * @param showId Show ID.
     * @param options Additional option tags.
     * @return Item results.
     */
    @GET("Shows/{Id}/Episodes")
    @Headers(
            "Accept: application/json")
    /**
     * Each map entry becomes a query parameter whose value Retrofit URL-encodes.
     */
    fun retrieveEpisodes(
            @Path("Id") showId: String,
            @QueryMap options: Map<String, String>? = emptyMap())
            : Call<EmbyItemResult>

    /**
     * Retrieves a single item from library.
     *
     * @param userId Emby user id.
     * @param itemId Item id.
     * @param options Additional query options.
     * @return Item.
     */
    @GET("Users/{userId}/Items/{itemId}")
    @Headers(
            "Accept: application/json")
    /**
     * Both ids are path segments that Retrofit percent-encodes, so a "/" inside an id stays within
     * one segment.
     */
    fun retrieveItem(
            @Path("userId") userId: String,
            @Path("itemId") itemId: String,
            @QueryMap options: Map<String, String>? = emptyMap())
            : Call<EmbyItem>

    /**
     * Retrieves list of items from library.
     *
     * @param userId Emby user id.
     * @param options Additional query options.
     * @return Items result.
     */
    @GET("Users/{userId}/Items")
    @Headers(
            "Accept: application/json")
    fun retrieveItems(
            @Path("userId") userId: String,
            @QueryMap options: Map<String, String>? = emptyMap())
            : Call<EmbyItemResult>

    /**
     * Retrieves playlist contents.
     *
     * @param playlistId Playlist ID.
     * @param options Additional options for query.
     * @return Playlist contents.
     */
    @GET("Playlists/{Id}/Items")
    @Headers(
            "Accept: application/json")
    fun retrievePlaylistContents(
            @Path("Id") playlistId: String,
            @QueryMap options: Map<String, String>? = emptyMap())
            : Call<EmbyItemResult>

    /**
     * Retrieve server information.
     *
     * @return Server information.
     */
    @GET("emby/system/info")
    @Headers(
            "Accept: application/json")
    fun retrieveServerId()
            : Call<EmbyServerId>

    /**
     * Retrieves list of studios.
     *
     * @param options Additional query options.
     * @return Items result.
     */
    @GET("Studios")
    @Headers(
            "Accept: application/json")
    /**
     * Takes no user id, so the request is scoped only by the headers the client adds.
     */
    fun retrieveStudios(
            @QueryMap options: Map<String, String>? = emptyMap())
            : Call<EmbyItemResult>

    /**
     * Retrieves list of media views.
     *
     * @param userId Emby user id.
     * @return User view result.
     */
    @GET("Users/{userId}/Views")
    @Headers(
            "Accept: application/json")
    fun retrieveViews(
            @Path("userId") userId: String)
            : Call<EmbyUserViewResult>

    /**
     * Stops all transcodes for device ID.
     *
     * @param deviceId Device ID.
     */
    @DELETE("Videos/ActiveEncodings")
    fun stopTranscode(
            @Query("DeviceId") deviceId: String)
            : Call<Unit>

    /**
     * Test remote access to API.
     *
     * @return Test call.
     */
    @GET("emby/system/info/public")
    @Headers(
            "Accept: application/json")
    /**
     * Reaching this endpoint through the configured host and port is the check; no model is
     * decoded from the body.
     */
    fun test()
            : Call<Unit>

    /**
     * Unscrobble status of item.
     *
     * @param userId Emby user id.
     * @param itemId Emby item id.
     * @return Call object.
     */
    @DELETE("Users/{userId}/PlayedItems/{itemId}")
    fun unscrobble(
            @Path("userId") userId: String,
            @Path("itemId") itemId: String)
            : Call<Unit>
}
