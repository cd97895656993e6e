/*
 * Starts channel syncing for the caller's profile with the optional address query parameter, then
 * answers OK, or NotFound when no profile id resolves.
 */
package app.channel.export

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.RoutingContext

class ChannelAddressHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(call: RoutingContext) {
        val profileId = server.getProfileId(call)
        if (profileId != null) {
            // Null when the query has no address; startSync accepts a null value.
            val address = call.call.request.queryParameters["address"]
            server.getSessionForProfile(profileId).startSync(address, profileId)

            server.setStatus(call, HttpStatusCode.OK)

        } else {
            server.setStatus(call, HttpStatusCode.NotFound)
        }
    }
}
