/*
 * Answers a request with the full channel list as JSON: the DAO read runs in the server's IO
 * context, then a list adapter serializes it.
 */
package app.channel.export

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import g8.AppUtils as Utils

internal class ChannelListRoute(
    private val context: RoutingContext,
    private val server: ExportChannelServer
) {
    suspend operator fun invoke() {
        val channels = server.withIoContext { server.channelDao.getChannelList() }
        // No empty check exists, so an empty channel list still yields an empty JSON array with
        // status 200.
        context.call.respondText(
            Utils.listAdapter(ChannelEntity::class.java).toJson(channels),
            ContentType.Application.Json,
            HttpStatusCode.OK
        )
    }
}
