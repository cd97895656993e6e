package app.channel.export

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.importer.ExportServerResponse
import retrofit2.Call
import retrofit2.http.GET

/**
 * Retrofit API for exporting channel data from a remote server.
 */
interface ExportApi {
    /**
     * Retrieves the server information.
     */
    @GET("server")
    fun getServerInfo(): Call<ExportServerResponse>

    /**
     * Retrieves the list of channels.
     */
    @GET("channels")
    fun listChannels(): Call<List<ChannelEntity>>
}
