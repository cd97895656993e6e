/*
 * Declares the playlist operations that PlaylistDaoImpl implements over the playlist table, where
 * each playlist is keyed by a string id.
 */
package app.database.dao

import prirelor.quasi.tv.data.database.entity.PlaylistEntity

abstract class PlaylistDao {
    abstract fun insertAll(list: List<PlaylistEntity>)

    abstract fun insertAndReturnId(obj: Any): Long

    abstract fun updateAll(param: Array<Any>)

    abstract fun update(item: PlaylistEntity)

    abstract fun delete(items: List<PlaylistEntity>)

    abstract fun getAll(): List<PlaylistEntity>

    abstract fun getById(playlistId: String): PlaylistEntity?

    abstract fun deleteAll()
}
