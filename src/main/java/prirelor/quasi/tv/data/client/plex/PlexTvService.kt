/*
 * Declares the plex.tv calls for the PIN sign-in flow and for listing resources. requestPin
 * creates a pin with a POST, getToken reads a pin back by its numeric id, and getResources sends
 * includeHttps=1 unless told otherwise.
 */
package prirelor.quasi.tv.data.client.plex

import retrofit2.Call as d_2

import retrofit2.http.GET as f_2
import retrofit2.http.Headers as k_2
import retrofit2.http.POST as o_2
import retrofit2.http.Path as s_2
import retrofit2.http.Query as t_2

import prirelor.quasi.tv.data.model.plex.PlexPinResponse
import prirelor.quasi.tv.data.model.plex.PlexResource

interface PlexTvService {
    @k_2("Accept: application/json")
    @o_2("api/v2/pins")
    fun requestPin(): d_2<PlexPinResponse>

    @f_2("api/v2/pins/{id}")
    @k_2("Accept: application/json")
    fun getToken(
        @s_2("id") id: Int
    ): d_2<PlexPinResponse>

    @f_2("api/v2/resources")
    @k_2("Accept: application/json")
    fun getResources(
        @t_2("includeHttps") includeHttps: Int = 1
    ): d_2<List<PlexResource>>
}
