/*
 * Serves a thumbnail for the id in the last path segment. ThumbnailUrlLookup resolves a URL on the
 * IO context and respondLogo sends it. A null result gives 404, and any thrown error becomes a 500
 * text reply.
 */
package app.channel.export

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.path
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

internal class ThumbnailRoute(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        try {
            val path = context.call.request.path()
            // For a path ending in /abc the id is "abc"; a path with no slash yields the whole
            // path.
            val id = path.substringAfterLast("/")
            val result = server.withIoContext { ThumbnailUrlLookup(server, id).lookup() }
            if (result != null) {
                server.respondLogo(result, context.call)
            } else {
                server.setStatus(context, HttpStatusCode.NotFound)
            }
        } catch (e: Throwable) {
            context.call.respondText(e.message ?: "Thumbnail error", null, HttpStatusCode.InternalServerError)
        }
    }
}
