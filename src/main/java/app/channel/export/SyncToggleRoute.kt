/*
 * Flips AppSettings.devMode and replies with the new value as "true" or "false", taken from the
 * value read before the flip and negated.
 */
package app.channel.export

import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import app.settings2.AppSettings

internal class SyncToggleRoute(
    private val context: RoutingContext
) {
    suspend operator fun invoke() {
        val sync = AppSettings.devMode
        AppSettings.devMode = !sync
        context.call.respondText {
            (!sync).toString()
        }
    }
}
