/*
 * Invoke passes the connection and the stored entity to the DAO's insertAndReturnId and returns
 * the new rowid boxed as Any?, which the caller must cast back to Long.
 */
package app.database.dao

import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import androidx.sqlite.SQLiteConnection as SqliteConnection

// Inserts one scheduled episode through the DAO's insert adapter
internal class ScheduledEpisodeInsertAction(
    val this_: ScheduledEpisodeDaoImpl,
    val param: ScheduledEpisodeEntity,
) : Function1<SqliteConnection, Any?> {

    override fun invoke(__connection: SqliteConnection): Any? {
        return this_.__insertAdapterOfScheduledEpisodeEntity.insertAndReturnId(__connection, param)
    }
}
