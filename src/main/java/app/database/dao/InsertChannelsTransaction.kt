package app.database.dao

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import androidx.sqlite.SQLiteConnection

/**
 * Callable form so ConnectionRunner.perform can run it with the channels exactly as passed.
 */
class InsertChannelsTransaction(
        val dao: ChannelDaoImpl,
        val channels: Array<out ChannelEntity>) : (SQLiteConnection) -> Unit {
    override fun invoke(it: SQLiteConnection) {
        dao.updateAdapter.handleMultiple(it, channels)
    }
}
