/*
 * Returns the channel items of the caller's profile session as a JSON array, or NotFound when no
 * profile id resolves.
 */
package app.channel.export

import prirelor.quasi.tv.ui.channels.ChannelListItem
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import g8.AppUtils.listAdapter

class ChannelListHandler2(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(call: RoutingContext) {
        val profileId = server.getProfileId(call) ?: run {
            server.setStatus(call, HttpStatusCode.NotFound)
            return
        }

        // Reads the list the session already holds; this handler triggers no fetch or sync of its
        // own.
        val channelItems = server.getSessionForProfile(profileId).channelItems
        call.call.respondText(
            text = listAdapter(ChannelListItem::class.java).toJson(channelItems),
            contentType = ContentType.Application.Json,
            status = HttpStatusCode.OK
        )

    }
}
