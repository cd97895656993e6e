/*
 * Serves one media collection as JSON, chosen by the collectionId path parameter; a missing
 * parameter gives 400 and an unknown id gives 404.
 */
package app.channel.export

import prirelor.quasi.tv.data.database.entity.MediaCollectionEntity
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import g8.AppUtils as Utils

internal class CollectionExportRoute(
    private val server: ExportChannelServer
) : suspend (RoutingContext) -> Unit {
    override suspend fun invoke(context: RoutingContext) {
        val collectionId = context.call.parameters["collectionId"]

        if (collectionId == null) {
            server.setStatus(context, HttpStatusCode.BadRequest)
            return
        }

        // Loads every collection in the IO context and keeps the first with a matching id, so
        // duplicate ids resolve to whichever one the DAO returns earliest.
        val collection =
            server.withIoContext { server.categoryDao.getAllMediaCollections().firstOrNull { it.id == collectionId } }

        if (collection == null) {
            server.setStatus(context, HttpStatusCode.NotFound)
            return
        }

        context.call.respondText(
            Utils.adapter(MediaCollectionEntity::class.java).toJson(collection),
            ContentType.Application.Json,
            HttpStatusCode.OK
        )
    }
}
