/*
 * Serves one playlist as JSON, looked up by the playlistId call parameter. A missing parameter
 * ends with 400 through the server's status helper. Otherwise the DAO lookup runs in the server's
 * IO context, and the result is serialized with the AppUtils serializer for PlaylistEntity and
 * sent with 200.
 */
package app.channel.export

import g8.AppUtils
import prirelor.quasi.tv.data.database.entity.PlaylistEntity
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

class PlaylistJsonHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val playlistId = context.call.parameters["playlistId"]
        if (playlistId == null) {
            server.setStatus(context, HttpStatusCode.BadRequest)
            return
        }

        val playlist = server.withIoContext {
            server.playlistDao.getById(playlistId)
        }

        context.call.respondText(
            AppUtils.serializerFor(PlaylistEntity::class.java).toJson(playlist),
            ContentType.Application.Json,
            HttpStatusCode.OK
        )
    }
}
