package app.database.dao

import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import androidx.sqlite.SQLiteConnection

// Inserts one scheduled episode through the DAO's insert adapter
internal class ScheduledEpisodeInsertAction(
    val this_: ScheduledEpisodeDaoImpl,
    val param: ScheduledEpisodeEntity,
) : Function1<SQLiteConnection, Any?> {

    /**
     * Returns whatever the adapter's insert yields. The result is typed Any? so it fits the
     * executor's block type.
     */
    override fun invoke(__connection: SQLiteConnection): Any? {
        return this_.__insertAdapterOfScheduledEpisodeEntity.insertAndReturnId(__connection, param)
    }
}
