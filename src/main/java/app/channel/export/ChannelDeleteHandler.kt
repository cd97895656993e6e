package app.channel.export

import events.ChannelEvents
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.RoutingContext

class ChannelDeleteHandler(private val server: ExportChannelServer) {

    suspend operator fun invoke(context: RoutingContext) {
        val id = server.getProfileId(context)

        if (id != null) {
                server.getSessionForProfile(id.toLong()).execute()

                server.setStatus(context, HttpStatusCode.OK)

                ChannelEvents.notifyChanged(id.toLong())
        } else {
            server.setStatus(context, HttpStatusCode.NotFound)
        }
    }
}
