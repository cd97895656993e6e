/*
 * Runs the episode DAO's updateAdapter.insertAll with the stored list on whatever connection
 * invoke receives, so the call can be handed on as a connection-taking block.
 */
package app.database.dao

import androidx.sqlite.SQLiteConnection as SqliteConnection

internal class CollectionInsertAction(
    val this_: EpisodeDaoImpl,
    val param: ArrayList<Any?>,
) : Function1<SqliteConnection, Unit> {

    override fun invoke(__connection: SqliteConnection): Unit {
        this_.updateAdapter.insertAll(__connection, param)
    }
}
