/*
 * Picks one of three behaviours by kind. Kind 0 copies a Boolean into the checked state of the
 * settings action with id 0. Kind 1 installs a suspend handler on a route. Any other kind adds a
 * collection sub-route served by a PlaylistDispatcher built on the export server.
 */
package app.settings

import app.channel.export.ExportChannelServer
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.Route
import io.ktor.server.routing.route

class CheckedActionHandler(val target: Any, val kind: Int) : Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        return when(kind){
            0 -> {
                val fragment = this.target as SettingsFragment
                val boolean = p1 as Boolean
                val primaryServerAction = fragment.findActionById(0L)
                // A null action or an unchanged state both skip the update, so notifyActionChanged
                // fires only on a real change.
                if (primaryServerAction != null && primaryServerAction.isChecked != boolean) {
                    primaryServerAction.isChecked = boolean
                    fragment.notifyActionChanged(0L)
                }
                Unit
            }
            1 -> {
                val func = this.target as suspend RoutingContext.() -> Unit
                val route = p1 as Route
                route.handle(func)
            }
            else -> {
                val server = this.target as ExportChannelServer
                val route = p1 as Route
                route.route("/{collectionId}") { PlaylistDispatcher(server, 2)(this) }
                Unit
            }
        }
    }
}
