package prirelor.quasi.tv.data.client.emby

import prirelor.quasi.tv.data.model.emby.EmbyConnectAuthResult
import prirelor.quasi.tv.data.model.emby.EmbyPinResult
import prirelor.quasi.tv.data.model.emby.EmbyServer
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths are relative to the Connect base URL, so "pin" resolves to .../service/pin.
 */
interface EmbyConnectService {
    /**
     * Approve pin.
     *
     * @param deviceId Device identifier.
     * @param pin Pin.
     * @return Authentication result.
     */
    @POST("pin/authenticate")
    @Headers(
            "Accept: application/json",
            "X-Application: QuasiTV/3.0.0")
    /**
     * Both values travel in the query string, not in a body, even though this is a POST.
     */
    fun authenticate(
            @Query("deviceId") deviceId: String,
            @Query("pin") pin: String)
            : Call<EmbyConnectAuthResult>

    /**
     * Retrieves list of servers for user id.
     *
     * @param userId User ID.
     * @param headers Additional request headers.
     * @return Server list result.
     */
    @GET("servers")
    fun getServers(
            @Query("userId") userId: String,
            @HeaderMap headers: Map<String, String>)
            : Call<List<EmbyServer>>

    /**
     * Query pin result.
     *
     * @param deviceId Device identifier.
     * @param pin Pin.
     * @return Pin result.
     */
    @GET("pin")
    @Headers(
            "Accept: application/json",
            "X-Application: QuasiTV/3.0.0")
    /**
     * Takes the same deviceId and pin pair as authenticate.
     */
    fun pinStatus(
            @Query("deviceId") deviceId: String,
            @Query("pin") pin: String)
            : Call<EmbyPinResult>

    /**
     * Issue pin for authentication.
     *
     * @param deviceId Device identifier.
     * @return Pin result.
     */
    @POST("pin")
    @Headers(
            "Accept: application/json")
    /**
     * Unlike the other two pin calls, this sends no X-Application header.
     */
    fun requestPin(
            @Query("deviceId") deviceId: String)
            : Call<EmbyPinResult>
}
