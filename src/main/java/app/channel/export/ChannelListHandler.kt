package app.channel.export

import g8.AppUtils as JsonSerializers
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

/**
 * Handles requests for the channel list of the requesting profile.
 */
internal class ChannelListHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    /**
     * Loads the channel list for a profile and writes the JSON response.
     */
    override suspend fun invoke(p1: RoutingContext) = p1.handle()

    suspend fun RoutingContext.handle() {
        val profileId = server.getProfileId(this)
        if (profileId == null) {
            server.setStatus(this, HttpStatusCode.NotFound)
        } else {
            // The database read runs via withIoContext. Serialization and the response follow once
            // it returns.
            val channels = server.withIoContext {
                ChannelListLoader(server, profileId).load()
            }
            val listSerializer = JsonSerializers.listSerializerFor(ChannelEntity::class.java)
            val responseText = listSerializer.toJson(channels)
            // An empty channel list is sent as an empty JSON array with 200.
            call.respondText(responseText, ContentType.Application.Json, HttpStatusCode.OK)
        }
    }
}
