package app.database.dao

import prirelor.quasi.tv.data.database.entity.PlaylistEntity

abstract class PlaylistDao : androidx.leanback.transition.c_2(0) {
    abstract fun getAll(): List<PlaylistEntity>

    /**
     * Returns null when no playlist has the given id.
     */
    abstract fun getById(playlistId: String): PlaylistEntity?
}
