/*
 * Answers 404 when the path id is missing or not a number. Otherwise it runs a ChannelUpdateTask
 * for that id with a null argument on the profile database, and sends OK without checking what
 * safeRun returned.
 */
package app.channel.export

import app.channels.ChannelUpdateTask
import app.channels.ProfileManager
import app.database2.safeRun
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.RoutingContext

class DeleteChannelHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {

	override suspend fun invoke(routingContext: RoutingContext) {
		val paramChannelId = routingContext.call.parameters["channelId"]?.toLongOrNull() ?: -1L

		if (paramChannelId == -1L) {
			server.setStatus(routingContext, HttpStatusCode.NotFound)
		} else {
			server.withIoContext { safeRun(ProfileManager.db, ChannelUpdateTask(ProfileManager.db, paramChannelId, null)) }
			server.setStatus(routingContext, HttpStatusCode.OK)
		}
	}
}
