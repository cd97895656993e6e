/*
 * Handles a channel import for one profile: with no profile id it answers Not Found, otherwise it
 * reads the request body as a JSON list of ChannelEntity. The list is imported by a
 * ChannelImportAction run through the database helper inside server.withIoContext and answered
 * with Created, or refused with Forbidden when the channel limit applies.
 */
package app.channel.export

import app.settings2.AppSettings
import app.database2.safeRun as runWithDatabase
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveText
import io.ktor.server.routing.RoutingContext
import g8.AppUtils

internal class ChannelImportRouteHandler(
    private val server: ExportChannelServer
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val id = server.getProfileId(context)
        if (id == null) {
            server.setStatus(context, HttpStatusCode.NotFound)
            return
        }
        val profileId = id.toLong()
        val serializer = AppUtils.listSerializerFor<ChannelEntity>()
        // A body that does not parse to a list sets no status here. With sync inactive, 7 stored
        // plus 4 incoming channels make 11, so the import is refused.
        context.call.receiveText().let { json ->
            serializer.fromJson(json)?.let { channels ->
                // without AppSettings.isSyncActive() an import may bring the total to at most 10 channels
                if (AppSettings.isSyncActive() || server.channelDao.getChannelList().size+channels.size<=10) {
                    server.withIoContext {
                        runWithDatabase(QuasiDatabase.getInstance(server.adminService), ChannelImportAction(channels, server, profileId))
                    }
                    server.setStatus(context, HttpStatusCode.Created)
                } else {
                    server.setStatus(context, HttpStatusCode.Forbidden)
                }
            }
        }
    }
}
