package app.channel.export

import app.settings.RoutingLambda
import io.ktor.server.application.Application
import io.ktor.server.routing.routing

/**
 * The Ktor module of the admin server: its routes are registered by RoutingLambda kind 2.
 */
class ExportChannelApp(private val server: ExportChannelServer) : (Application) -> Unit {
    override fun invoke(application: Application) {
        application.routing { RoutingLambda(server, 2)(this) }
    }
}
