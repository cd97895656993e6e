package prirelor.quasi.tv.data.client.plex

import eg.d_2

import gg.f_2
import gg.k_2
import gg.o_2
import gg.s_2
import gg.t_2

import prirelor.quasi.tv.data.model.plex.PlexPinResponse
import prirelor.quasi.tv.data.model.plex.PlexResource

interface PlexTvService {
    @k_2("Accept: application/json")
    @o_2("api/v2/pins")
    fun requestPin(): d_2<PlexPinResponse>

    /**
     * Returns the same response type as requestPin. id picks which pin is read.
     */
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
