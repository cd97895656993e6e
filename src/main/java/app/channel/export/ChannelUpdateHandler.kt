package app.channel.export

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.RoutingContext

/**
 * Handles requests naming a channel by its channelId parameter for the requesting profile.
 */
internal class ChannelUpdateHandler(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    /**
     * Runs the update if both the channel id and the profile are known, otherwise responds with Not Found.
     */
    override suspend fun invoke(p1: RoutingContext) = p1.handle()

    suspend fun RoutingContext.handle() {
        val roCallParam = call.parameters.get("channelId")
        // -1 marks a missing or non-numeric channelId, so a literal -1 is also treated as missing.
        var l = -1L
        if (roCallParam != null) {
            l = roCallParam.toLongOrNull() ?: -1L
        }
        var it: Long? = null
        // The profile is only looked up for a usable channel id.
        if (l != -1L) {
            it = server.getProfileId(this)
        }
        if (l == -1L || it == null) {
            server.setStatus(this, HttpStatusCode.NotFound)
        } else {
            val l3 = it
            server.withIoContext {
                ChannelUpdateTask(l, l3).run()
            }
            // OK is sent only after the update finishes.
            server.setStatus(this, HttpStatusCode.OK)
        }
    }
}
