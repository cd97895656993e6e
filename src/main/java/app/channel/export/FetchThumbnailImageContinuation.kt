package app.channel.export

import io.ktor.server.routing.RoutingCall

/**
 * Resumes [ExportChannelServer.fetchThumbnailImage] for the given routing call.
 */
class FetchThumbnailImageContinuation(private val exportChannelServer: ExportChannelServer) {
    suspend operator fun invoke(call: RoutingCall, image: String?) =
        exportChannelServer.respondLogo(image!!, call)
}
