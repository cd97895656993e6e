/*
 * Ktor route handler that serializes the channel items of the session returned for a null profile
 * into JSON and always replies with status 200.
 */
package app.channel.export

import g8.AppUtils
import prirelor.quasi.tv.ui.channels.ChannelListItem
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

internal class ChannelListRoute2(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        // The session is fetched on each request, so the reply reflects its current channel items.
        val items = server.getSessionForProfile(null).channelItems
        val serializer = AppUtils.listSerializerFor(ChannelListItem::class.java)
        val json = serializer.toJson(items)
        context.call.respondText(json, ContentType.Application.Json, HttpStatusCode.OK)
    }
}
