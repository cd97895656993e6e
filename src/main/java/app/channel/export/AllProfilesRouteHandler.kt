/*
 * Loads the profile list on the server's IO context through AllProfilesLoader, serializes it with
 * a ProfileEntity list adapter and answers with JSON and status 200.
 */
package app.channel.export

import g8.AppUtils
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

class AllProfilesRouteHandler(private val exportChannelServer: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(ctx: RoutingContext) {
        // When no active profile id is set, the loader yields an empty list, which is still sent
        // as JSON with 200.
        val allProfiles = exportChannelServer.withIoContext { AllProfilesLoader(exportChannelServer)() }

        val listAdapter =
            AppUtils.listSerializerFor(ProfileEntity::class.java)

        val json = listAdapter.toJson(allProfiles)

        ctx.call.respondText(json, ContentType.Application.Json, HttpStatusCode.OK)
    }
}
