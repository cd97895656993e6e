package app.database.dao

import androidx.leanback.transition.c_2
import prirelor.quasi.tv.data.database.entity.MediaCollectionEntity

public abstract class MediaCollectionDao : c_2<MediaCollectionEntity>(0) {
  public abstract fun getAllMediaCollections(): List<MediaCollectionEntity>

  /**
   * Nullable result: callers must handle a name with no collection.
   */
  public abstract fun getMediaCollectionByName(name: String): MediaCollectionEntity?
}
