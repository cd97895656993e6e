/*
 * Registers GET, PUT and DELETE handlers on a route, each built around the same export server, and
 * can be passed wherever a (Route) -> Unit is expected.
 */
package app.channel.export

import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.put

internal class ExportRouteConfigurator(
    private val server: ExportChannelServer
) : (Route) -> Unit {
    override fun invoke(route: Route) {
        route.get(ChannelListHandler3(server))
        route.put(ChannelImportHandler2(server))
        route.delete(DeleteChannelHandler(server))
    }
}
