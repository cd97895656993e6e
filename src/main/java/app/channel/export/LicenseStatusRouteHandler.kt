/*
 * Answers in plain text with the license tier, checking in order: ultimate or pro features give
 * "premium", an upgrade alone gives "pro", otherwise "none".
 */
package app.channel.export

import app.settings2.AppSettings
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

class LicenseStatusRouteHandler : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(ctx: RoutingContext) {
        val status = when {
            AppSettings.hasUltimateFeatures() || AppSettings.hasProFeatures() -> "premium"
            AppSettings.isProUpgraded() -> "pro"
            else -> "none"
        }
        ctx.call.respondText(status)
    }
}
