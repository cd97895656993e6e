/*
 * Route handler that loads every media collection through ExportItemsLoader and sends them as a
 * JSON list with status 200.
 */
package app.channel.export

import g8.AppUtils
import prirelor.quasi.tv.data.database.entity.MediaCollectionEntity
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

internal class ExportItemsRoute(private val server: ExportChannelServer) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        // A new loader is built for each request, and its DAO read runs in the server's IO
        // context.
        val categories = ExportItemsLoader(server).load()
        val serializer = AppUtils.listSerializerFor(MediaCollectionEntity::class.java)
        val json = serializer.toJson(categories)
        context.call.respondText(json, ContentType.Application.Json, HttpStatusCode.OK)
    }
}
