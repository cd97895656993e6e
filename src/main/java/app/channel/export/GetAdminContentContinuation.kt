package app.channel.export

import io.ktor.server.routing.RoutingContext

/**
 * Resumes [ExportChannelServer.getAdminContent] for the given routing context.
 */
class GetAdminContentContinuation(private val exportChannelServer: ExportChannelServer) {
    suspend operator fun invoke(ctx: RoutingContext) =
        exportChannelServer.serveWebAsset(ctx)
}
