/*
 * Route handler that passes the call straight to the server's web asset serving.
 */
package app.channel.export

import io.ktor.server.routing.RoutingContext

class StepFiveHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        server.serveWebAsset(context)
    }
}
