/*
 * Stops session sync for the profile id taken from the request and replies 200, or replies 404
 * when no profile id can be found.
 */
package app.channel.export

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.RoutingContext

class ChannelDeleteHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(context: RoutingContext) {
        val id = server.getProfileId(context)

        if (id != null) {
                server.getSessionForProfile(id.toLong()).stopSync()

                server.setStatus(context, HttpStatusCode.OK)

        } else {
            server.setStatus(context, HttpStatusCode.NotFound)
        }
    }
}
