/*
 * Starts a sync on the session returned for a null profile, using the address query parameter and
 * the active profile id, then replies with status OK.
 */
package app.channel.export

import app.settings2.AppSettings
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.RoutingContext

internal class SetAddressRoute(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        // A missing parameter yields null, which is passed on to startSync as it is.
        val address = context.call.request.queryParameters["address"]
        val channelRepository = server.getSessionForProfile(null)
        channelRepository.startSync(address, AppSettings.getActiveProfileId())
        server.setStatus(context, HttpStatusCode.OK)
    }
}
