/*
 * Sends the file profileImage-<id>.jpg from the filesDir of server.adminService, or answers Not
 * Found when the request carries no profile id.
 */
package app.channel.export

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondFile
import io.ktor.server.routing.RoutingContext
import java.io.File

internal class ProfileImageRouteHandler(
    private val server: ExportChannelServer
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        server.getProfileId(context)?.let { profileId ->
            context.call.respondFile(File(server.adminService.filesDir, "profileImage-$profileId.jpg"))
        } ?: server.setStatus(context, HttpStatusCode.NotFound)
    }
}
