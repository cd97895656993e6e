/*
 * Writes one media collection into the local database. It inserts the collection when its id is
 * absent from the existing map, and otherwise rewrites it only when the stored copy looks stale.
 * The contents are fetched from the repository and stored as a JSON string, and a null fetch ends
 * the run without writing anything.
 */
package app.background

import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.MediaCollectionEntity
import prirelor.quasi.tv.data.model.MediaCollection
import prirelor.quasi.tv.data.model.MediaCollectionContents
import app.media.MediaRepository
import logging.Logger
import g8.AppUtils
import java.util.LinkedHashMap

internal class CollectionSaveTask(
    private val existing: Map<String, MediaCollectionEntity>,
    private val collection: MediaCollection,
    private val source: MediaRepository,
    private val database: QuasiDatabase
) : Runnable {

    override fun run() {
        val collectionId = collection.id
        val collectionName = collection.title
        val collectionUpdated = collection.updatedAt
        val alreadyExists = existing.containsKey(collectionId)

        if (!alreadyExists) {
            val contents = source.getCollectionContents(collection) ?: return
            Logger.instance.d("Adding collection: $collectionName")
            database.getCollectionDao().insertAndReturnId(
                MediaCollectionEntity(
                    collection.id,
                    collection.title,
                    collection.updatedAt,
                    AppUtils.serializerFor(MediaCollectionContents::class.java).toJson(contents)
                )
            )
        } else {
            val existingEntity = existing[collection.id] ?: return
            val nowSeconds = AppUtils.currentTimeMillis() / 1000

            // Refresh when the remote timestamp is newer, when it is 0, or when the stored one is
            // at least a day (86,400 seconds) old; e.g. stored 1,000, remote 900, now 90,000 gives
            // 89,000 ≥ 86,400, so it updates.
            val shouldUpdate = collectionUpdated > existingEntity.updatedAt ||
                    collectionUpdated == 0L ||
                    nowSeconds - existingEntity.updatedAt >= 86_400

            if (shouldUpdate) {
                val contents = source.getCollectionContents(collection) ?: return
                Logger.instance.d("Updating collection: $collectionName")
                // The stored time becomes the remote time only when that is newer, otherwise the
                // current seconds, so the day-old check restarts from now.
                database.getCollectionDao().update(
                    MediaCollectionEntity(
                        collection.id,
                        collection.title,
                        if (collectionUpdated > existingEntity.updatedAt) collectionUpdated else nowSeconds,
                        AppUtils.serializerFor(MediaCollectionContents::class.java).toJson(contents)
                    )
                )
            }
        }
    }
}
