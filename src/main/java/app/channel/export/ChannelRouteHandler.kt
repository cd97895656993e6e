/*
 * Passes each request, with its routing context, to server.exportBackup and does nothing else.
 */
package app.channel.export

import io.ktor.server.routing.RoutingContext

internal class ChannelRouteHandler(
    private val server: ExportChannelServer
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        server.exportBackup(context)
    }
}
