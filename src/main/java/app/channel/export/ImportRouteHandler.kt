/*
 * Passes each request unchanged to the server's restorePost and does nothing else.
 */
package app.channel.export

import io.ktor.server.routing.RoutingContext

class ImportRouteHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(call: RoutingContext) {
        server.restorePost(call)
    }
}
