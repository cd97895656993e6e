/*
 * Serves every stored channel as a JSON array with status 200, reading the list through the
 * server's IO context wrapper.
 */
package app.channel.export

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import g8.AppUtils
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

class ChannelExportHandler(private val server: ExportChannelServer) {
    suspend operator fun invoke(context: RoutingContext) {
        // The DAO read is wrapped in server.withIoContext, the same wrapper the channel import
        // uses for its insert.
        val channels = server.withIoContext { server.channelDao.getChannelList() }
        context.call.respondText(
            AppUtils.listSerializerFor(ChannelEntity::class.java).toJson(channels),
            ContentType.Application.Json,
            HttpStatusCode.OK,
        )
    }
}
