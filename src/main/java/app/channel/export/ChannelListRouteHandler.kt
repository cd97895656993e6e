/*
 * Answers a channel list request with every channel from server.channelDao, read inside
 * server.withIoContext and sent as a JSON list of ChannelEntity with status OK.
 */
package app.channel.export

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import g8.AppUtils

internal class ChannelListRouteHandler(
    private val server: ExportChannelServer
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val channels = server.withIoContext {
            server.channelDao.getChannelList()
        }
        // The list is not filtered by profile.
        context.call.respondText(
            text = AppUtils.listSerializerFor<ChannelEntity>().toJson(channels),
            contentType = ContentType.Application.Json,
            status = HttpStatusCode.OK
        )
    }
}
