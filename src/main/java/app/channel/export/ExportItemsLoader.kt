/*
 * Reads all media collections from the server's category DAO inside the server's IO context.
 */
package app.channel.export

import prirelor.quasi.tv.data.database.entity.MediaCollectionEntity

internal class ExportItemsLoader(private val server: ExportChannelServer) {
    suspend fun load(): List<MediaCollectionEntity> {
        return server.withIoContext { server.categoryDao.getAllMediaCollections() }
    }
}
