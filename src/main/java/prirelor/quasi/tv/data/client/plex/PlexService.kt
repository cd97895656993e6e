package prirelor.quasi.tv.data.client.plex

import retrofit2.Call

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import prirelor.quasi.tv.data.model.plex.PlexMediaContainerResponse
import prirelor.quasi.tv.data.model.plex.PlexTestResponse

interface PlexService {
    @GET("/identity")
    @Headers("Accept: application/json")
    fun identity(): Call<PlexMediaContainerResponse>

    @GET("/")
    @Headers("Accept: application/json")
    fun test(): Call<PlexTestResponse>

    @GET("library/sections")
    @Headers("Accept: application/json")
    fun retrieveSections(): Call<PlexMediaContainerResponse>

    @GET("library/sections/{key}")
    @Headers("Accept: application/json")
    fun retrieveSection(
        @Path("key") sectionKey: String
    ): Call<PlexMediaContainerResponse>

    /**
     * options defaults to empty, so the call can be made without any query options.
     */
    @GET("/video/:/transcode/universal/decision")
    @Headers("Accept: application/json")
    fun decision(
        @QueryMap options: Map<String, String> = emptyMap()
    ): Call<Unit>

    @GET("/video/:/transcode/universal/stop")
    @Headers("Accept: application/json")
    fun stopTranscode(
        @Query("path") path: String,
        @Query("session") session: String
    ): Call<Unit>

    @GET(":/scrobble")
    @Headers("Accept: application/json")
    fun markWatched(
        @Query("key") key: String,
        @Query("identifier") identifier: String = "com.plexapp.plugins.library"
    ): Call<Unit>

    /**
     * identifier has a default, so callers need only pass the item key.
     */
    @GET(":/unscrobble")
    @Headers("Accept: application/json")
    fun unscrobble(
        @Query("key") key: String,
        @Query("identifier") identifier: String = "com.plexapp.plugins.library"
    ): Call<Unit>

    @GET(":/timeline")
    @Headers("Accept: application/json")
    fun timeline(
        @Query("ratingKey") id: String,
        @Query("state") state: String,
        @Query("time") time: Long,
        @Query("playbackTime") playbackTime: Long,
        @Query("duration") duration: Long,
        @Query("key") key: String
    ): Call<Unit>

    /**
     * category is marked encoded, so a value holding slashes is inserted as given rather than as
     * one escaped segment.
     */
    @GET("library/sections/{key}/{category}")
    @Headers("Accept: application/json")
    fun retrieveCategory(
        @Path("key") sectionKey: String,
        @Path("category", encoded = true) category: String,
        @QueryMap options: Map<String, String> = emptyMap()
    ): Call<PlexMediaContainerResponse>

    /**
     * The whole path comes from the caller and is inserted without escaping, so a key such as
     * "/library/metadata/12" can be requested as it stands.
     */
    @GET("{path}")
    @Headers("Accept: application/json")
    fun retrievePath(
        @Path("path", encoded = true) key: String,
        @QueryMap options: Map<String, String> = emptyMap()
    ): Call<PlexMediaContainerResponse>

}
