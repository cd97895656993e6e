/*
 * Zeroes all four last-sync timestamps, schedules a deferred sync through the admin service, and
 * replies 200. A server type of "quasiTVSync" selects SyncScheduler; any other type selects
 * SyncScheduler2.
 */
package app.channel.export

import app.settings2.AppSettings
import app.background.SyncScheduler
import app.background.SyncScheduler2
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.RoutingContext
import app.media.ServerRepository

internal class ResetSyncRoute(
    private val server: ExportChannelServer
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(
        context: RoutingContext,
    ) {
        AppSettings.lastMovieSync = 0L
        AppSettings.lastTvSync = 0L
        AppSettings.lastPlaylistSync = 0L
        AppSettings.lastCollectionSync = 0L

        val schedule = if (ServerRepository.getServerType2() == "quasiTVSync") SyncScheduler() else SyncScheduler2()
        SyncScheduler2.scheduleDeferred(schedule, server.adminService)

        server.setStatus(context, HttpStatusCode.OK)
    }
}
