package app.database.dao

import androidx.sqlite.SQLiteConnection

/**
 * Passes the whole list to updateAdapter in a single call on the given connection.
 */
internal class CollectionInsertAction(
    val this_: EpisodeDaoImpl,
    val param: ArrayList<Any?>,
) : Function1<SQLiteConnection, Unit> {

    override fun invoke(__connection: SQLiteConnection): Unit {
        this_.updateAdapter.insertAll(__connection, param)
    }
}
