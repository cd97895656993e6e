/*
 * Stops syncing on the session the server returns for a null profile, then answers 200.
 */
package app.channel.export

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.RoutingContext

class ResetHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        server.getSessionForProfile(null).stopSync()
        server.setStatus(context, HttpStatusCode.OK)
    }
}
