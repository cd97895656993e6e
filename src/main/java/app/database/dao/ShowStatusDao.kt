/*
 * Declares Room queries over the show_status table: look up one status by channel and show,
 * returning null when none matches, or delete by that pair, by channel, or all rows. Room binds
 * :channelId and :showId by name, so the order of the placeholders need not follow the order of
 * the parameters.
 */
package app.database.dao

import androidx.room.Dao
import androidx.room.Query
import prirelor.quasi.tv.data.database.entity.ShowStatusEntity

@Dao
abstract class ShowStatusDao {
    abstract fun insertAndReturnId(obj: Any): Long

    abstract fun updateAll(param: Array<Any>)

    @Query(value = "select * from show_status where channelId = :channelId and showId = :showId")
    abstract fun getShowStatus(channelId: Long, showId: String): ShowStatusEntity?

    @Query(value = "delete from show_status where showId = :showId and channelId = :channelId")
    abstract fun deleteShowStatus(channelId: Long, showId: String)

    @Query(value = "delete from show_status where channelId = :channelId")
    abstract fun deleteShowStatusesByChannel(channelId: Long)

    @Query(value = "delete from show_status")
    abstract fun clearShowStatuses()
}
