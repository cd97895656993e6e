/*
 * Serves all playlists from the playlist DAO as JSON. The query runs in the server's IO context,
 * then the AppUtils list serializer for PlaylistEntity turns the result into text that is sent
 * with status 200.
 */
package app.channel.export

import g8.AppUtils
import prirelor.quasi.tv.data.database.entity.PlaylistEntity
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

class PlaylistListJsonHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val playlists = server.withIoContext {
            server.playlistDao.getAll()
        }

        context.call.respondText(
            AppUtils.listSerializerFor(PlaylistEntity::class.java).toJson(playlists),
            ContentType.Application.Json,
            HttpStatusCode.OK
        )
    }
}
