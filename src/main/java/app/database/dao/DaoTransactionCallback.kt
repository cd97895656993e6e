package app.database.dao

import prirelor.quasi.tv.data.database.entity.EpisodeEntity
import androidx.sqlite.SQLiteConnection

// function selects which DAO's insert adapter receives the list
internal class DaoTransactionCallback(
    val instance: PlaylistDao,
    val param: List<*>,
    val function: Int,
) : Function1<SQLiteConnection, Any?> {

    /**
     * Selector 0 requires an EpisodeDaoImpl instance and an ArrayList param. Any other selector
     * assumes ProfileChannelRelationDaoImpl, so a mismatched instance throws ClassCastException.
     */
    override fun invoke(__connection: SQLiteConnection): Any? {
        when (function) {
            0 -> return (instance as EpisodeDaoImpl).insertAdapter.insertAndReturnIds(__connection,
                param as ArrayList<EpisodeEntity>
            )
            else -> return (instance as ProfileChannelRelationDaoImpl).insertionAdapter.insertAndReturnIds(__connection, param)
        }
    }
}
