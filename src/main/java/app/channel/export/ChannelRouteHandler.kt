package app.channel.export

import io.ktor.server.routing.RoutingContext

internal class ChannelRouteHandler(
    private val server: ExportChannelServer
) {
    suspend fun handle(context: RoutingContext) {
        // All work, including the response, is left to exportBackup.
        server.exportBackup(context)
    }
}
