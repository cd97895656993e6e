/*
 * Declares the abstract storage contract for MediaCollectionEntity: single, list and array
 * inserts, one insert that returns an id, update, delete, listing, a nullable lookup by name, and
 * a call that clears everything.
 */
package app.database.dao

import prirelor.quasi.tv.data.database.entity.MediaCollectionEntity

public abstract class MediaCollectionDao {
  public abstract fun insertAll(media: List<MediaCollectionEntity>)

  public abstract fun insertAndReturnId(movie: MediaCollectionEntity): Long

  public abstract fun insertArray(media: Array<MediaCollectionEntity>)

  public abstract fun update(media: MediaCollectionEntity)

  public abstract fun delete(media: List<MediaCollectionEntity>)

  public abstract fun getAllMediaCollections(): List<MediaCollectionEntity>

  public abstract fun getMediaCollectionByName(name: String): MediaCollectionEntity?

  public abstract fun deleteAll()
}
