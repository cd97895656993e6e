/*
 * Dispatches on kind, casting target and argument to match. Kind 0 keeps the checked state of the
 * settings action with id 4 in step with a Boolean. Kind 1 feeds bytes to a callback, and kind 2
 * appends connector configs to an engine configuration. Kind 3 installs a suspend route handler.
 * Other kinds register GET routes for the export server's channel list, start and stop.
 */
package app.settings

import app.channel.export.ChannelListRoute2
import app.channel.export.ExportChannelServer
import app.channel.export.ResetHandler
import app.channel.export.SetAddressRoute
import kotlinx.io.Buffer as ByteSource
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.EngineConnectorConfig
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

class ProServerRouteHandler(val target: Any, val kind: Int) : Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        return when(kind){
            0 -> {
                val fragment = this.target as SettingsFragment
                val boolean = p1 as Boolean
                val proServerAction = fragment.findActionById(4L)
                if (proServerAction != null && proServerAction.isChecked != boolean) {
                    proServerAction.isChecked = boolean
                    fragment.notifyActionChanged(4L)
                }
                Unit
            }
            1 -> {
                val function = this.target as Function1<Any?, Any?>
                val source = p1 as ByteSource
                // The loop reads until the buffer is exhausted, so an empty buffer calls the
                // callback zero times. The result is always true, whatever the callback returns.
                while (!source.exhausted()) function(source.readByte()); true
            }
            2 -> {
                val connectors = this.target as Array<EngineConnectorConfig>
                val configuration = p1 as ApplicationEngine.Configuration
                // Returns the Boolean from addAll, which is true when at least one connector was
                // added.
                configuration.connectors.addAll(connectors)
            }
            3 -> {
                val func = this.target as suspend RoutingContext.() -> Unit
                val route = p1 as Route
                route.handle(func)
            }
            else -> {
                val server = this.target as ExportChannelServer
                val route = p1 as Route
                // The get without a path serves the route itself, while /start and /stop are
                // children of it.
                route.get(ChannelListRoute2(server))
                route.get("/start", SetAddressRoute(server))
                route.get("/stop", ResetHandler(server))
                Unit
            }
        }
    }
}
