/*
 * Declares Plex media server endpoints as Retrofit methods. Each returns an unexecuted Call that
 * only runs when it is executed or enqueued, against the base URL of the Retrofit that created it.
 * Every endpoint sends an Accept header asking for JSON, which is what the Moshi converter can
 * decode.
 */
package prirelor.quasi.tv.data.client.plex

import retrofit2.Call as d_2

import retrofit2.http.GET as f_2
import retrofit2.http.Headers as k_2
import retrofit2.http.Path as s_2
import retrofit2.http.Query as t_2
import retrofit2.http.QueryMap as u_2
import kotlin.Unit as z_2

import prirelor.quasi.tv.data.model.plex.PlexMediaContainerResponse
import prirelor.quasi.tv.data.model.plex.PlexTestResponse

interface PlexService {
    @f_2("/identity")
    @k_2("Accept: application/json")
    fun identity(): d_2<PlexMediaContainerResponse>

    @f_2("/")
    @k_2("Accept: application/json")
    fun test(): d_2<PlexTestResponse>

    @f_2("library/sections")
    @k_2("Accept: application/json")
    fun retrieveSections(): d_2<PlexMediaContainerResponse>

    @f_2("library/sections/{key}")
    @k_2("Accept: application/json")
    fun retrieveSection(
        @s_2("key") sectionKey: String
    ): d_2<PlexMediaContainerResponse>

    /**
     * The body type is Unit, so only the response status matters here; each options entry becomes
     * one query parameter.
     */
    @f_2("/video/:/transcode/universal/decision")
    @k_2("Accept: application/json")
    fun decision(
        @u_2 options: Map<String, String> = emptyMap()
    ): d_2<z_2>

    @f_2("/video/:/transcode/universal/stop")
    @k_2("Accept: application/json")
    fun stopTranscode(
        @t_2("path") path: String,
        @t_2("session") session: String
    ): d_2<z_2>

    /**
     * identifier has a default value, so callers normally pass only the item key.
     */
    @f_2(":/scrobble")
    @k_2("Accept: application/json")
    fun markWatched(
        @t_2("key") key: String,
        @t_2("identifier") identifier: String = "com.plexapp.plugins.library"
    ): d_2<z_2>

    @f_2(":/unscrobble")
    @k_2("Accept: application/json")
    fun unscrobble(
        @t_2("key") key: String,
        @t_2("identifier") identifier: String = "com.plexapp.plugins.library"
    ): d_2<z_2>

    /**
     * All six arguments are sent as query parameters; the longs go out as plain numbers in
     * whatever units the caller uses.
     */
    @f_2(":/timeline")
    @k_2("Accept: application/json")
    fun timeline(
        @t_2("ratingKey") id: String,
        @t_2("state") state: String,
        @t_2("time") time: Long,
        @t_2("playbackTime") playbackTime: Long,
        @t_2("duration") duration: Long,
        @t_2("key") key: String
    ): d_2<z_2>

    /**
     * category is inserted already encoded, so with sectionKey 2 and category all/x the path is
     * library/sections/2/all/x, and the slash stays a slash instead of becoming %2F.
     */
    @f_2("library/sections/{key}/{category}")
    @k_2("Accept: application/json")
    fun retrieveCategory(
        @s_2("key") sectionKey: String,
        @s_2("category", encoded = true) category: String,
        @u_2 options: Map<String, String> = emptyMap()
    ): d_2<PlexMediaContainerResponse>

    /**
     * The key becomes the whole relative URL and is inserted unescaped, so the key
     * library/metadata/7/children is requested exactly as written.
     */
    @f_2("{path}")
    @k_2("Accept: application/json")
    fun retrievePath(
        @s_2("path", encoded = true) key: String,
        @u_2 options: Map<String, String> = emptyMap()
    ): d_2<PlexMediaContainerResponse>

}
