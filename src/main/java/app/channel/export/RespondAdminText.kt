/*
 * Answers the call with the current server's name as plain text, or an empty body when none is
 * available.
 */
package app.channel.export

import app.media.ServerRepository
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

class RespondAdminText : suspend (RoutingContext) -> Unit {

	override suspend fun invoke(routingContext: RoutingContext) {
		val response = ServerRepository.getServer()?.getCurrentServerName() ?: ""
		routingContext.call.respondText(response)
	}
}
