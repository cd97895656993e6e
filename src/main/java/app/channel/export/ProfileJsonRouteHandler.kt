/*
 * Serves the active profile as JSON with status 200, loading it on the server's IO context and
 * serializing it with the ProfileEntity adapter.
 */
package app.channel.export

import g8.AppUtils
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

class ProfileJsonRouteHandler(private val exportChannelServer: ExportChannelServer) : suspend (RoutingContext) -> Unit {

    override suspend fun invoke(ctx: RoutingContext) {
        val json = exportChannelServer.withIoContext { LoadCurrentProfileLambda()() }
            ?.let { AppUtils.serializerFor(ProfileEntity::class.java).toJson(it) }
            ?: run {
                with(exportChannelServer) { ctx.setStatus(HttpStatusCode.NotFound) }
                return
            }

        ctx.call.respondText(json, ContentType.Application.Json, HttpStatusCode.OK)
    }
}
