package prirelor.quasi.tv.data.client.plex

import retrofit2.Call

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import prirelor.quasi.tv.data.model.plex.PlexPinResponse
import prirelor.quasi.tv.data.model.plex.PlexResource

interface PlexTvService {
    @Headers("Accept: application/json")
    @POST("api/v2/pins")
    fun requestPin(): Call<PlexPinResponse>

    /**
     * Returns the same response type as requestPin. id picks which pin is read.
     */
    @GET("api/v2/pins/{id}")
    @Headers("Accept: application/json")
    fun getToken(
        @Path("id") id: Int
    ): Call<PlexPinResponse>

    @GET("api/v2/resources")
    @Headers("Accept: application/json")
    fun getResources(
        @Query("includeHttps") includeHttps: Int = 1
    ): Call<List<PlexResource>>
}
