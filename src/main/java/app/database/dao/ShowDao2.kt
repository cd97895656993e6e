/*
 * Implements ShowDao over a RoomDatabase by running SQL against the show table. Blocking calls go
 * through performBlocking, which runs the block on a connection. Writes pass false, true and reads
 * pass true, true for the read-only and in-transaction flags. Inserts, updates and deletes go
 * through the nested adapters, which pair a statement with a bind of the show columns. Reads share
 * readShows to turn rows into ShowEntity objects. observeAllShows instead builds a flow that
 * reruns the same read whenever the show table changes.
 */
package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import prirelor.quasi.tv.data.database.entity.ShowEntity
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.rx2.asObservable

class ShowDao2(val database: RoomDatabase) : ShowDao() {
    val insertAdapter = ShowInsertAdapter()

    val insertOrReplaceAdapter = ShowInsertOrReplaceAdapter()

    val deleteAdapter = ShowDeleteAdapter()

    val updateAdapter = ShowUpdateAdapter()

    override fun insertShows(shows: Array<ShowEntity>) {
        performBlocking(database, false, true) { insertAdapter.insert(it, shows) }
    }

    /**
     * INSERT OR ABORT makes a show whose id already exists fail with a constraint error instead of
     * overwriting it; on success the new rowid is returned.
     */
    override fun insertShow(show: ShowEntity): Long =
        performBlocking(database, false, true) { insertAdapter.insertAndReturnId(it, show) }

    override fun deleteShows(shows: Array<ShowEntity>) {
        performBlocking(database, false, true) { deleteAdapter.handleMultiple(it, shows) }
    }

    override fun update(show: ShowEntity) {
        performBlocking(database, false, true) { updateAdapter.handle(it, show) }
    }

    override fun deleteAll() {
        performBlocking(database, false, true) { it.prepare("DELETE FROM show").use { _stmt -> _stmt.step() } }
    }

    override fun getAllShows(): List<ShowEntity> =
        performBlocking(database, true, true) { readShows(it.prepare("SELECT * FROM show")) }

    override fun observeAllShows(): Observable<List<ShowEntity>> {
        // Re-queries whenever the "show" table changes; null results are skipped.
        val flow: Flow<List<ShowEntity>> =
            createFlow(database, true, arrayOf("show")) { readShows(it.prepare("SELECT * FROM show")) }.filterNotNull()
        return flow.asObservable(database.getQueryContext())
    }

    /**
     * The IN list gets one placeholder per id, so three ids give "(?,?,?)" and are bound to
     * parameters 1 to 3 in list order.
     */
    override fun findShowsByIds(showIds: List<String>): List<ShowEntity> {
        val stringBuilder = StringBuilder()
        stringBuilder.append("SELECT * FROM show WHERE id IN (")
        val parameterSize = showIds.size
        appendPlaceholders(stringBuilder, parameterSize)
        stringBuilder.append(")")
        val _query = stringBuilder.toString()
        return performBlocking(database, true, true) { readShows(it.prepare(_query).apply { showIds.forEachIndexed { i, id -> bindText(i + 1, id) } }) }
    }

    /**
     * The result is cast to List<ShowEntity>; only the List part is checked at runtime, not the
     * element type.
     */
    override fun getShowsByProfile(profileId: Long): List<ShowEntity> =
        performBlocking(database, true, true, ChannelShowLookup(profileId, 1)) as List<ShowEntity>

    /**
     * The bound text is wrapped in % wildcards, so "ring" matches any name that contains ring; a %
     * or _ inside the query also acts as a wildcard.
     */
    override fun searchShows(query: String): List<ShowEntity> =
        performBlocking(database, true, true) { readShows(it.prepare("SELECT * FROM show WHERE name LIKE '%' || ? || '%'").apply { bindText(1, query) }) }

    /**
     * Reads every row of a `show` query and closes the statement.
     */
    private fun readShows(statement: SQLiteStatement): List<ShowEntity> = statement.use { _stmt ->
        val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
        // Columns are located by name, so SELECT * works whatever the table's column order, and a
        // missing column throws.
        val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfKey = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfStudioId = getColumnIndexOrThrow(_stmt, "studioId")
        val _columnIndexOfYear = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfThumb = getColumnIndexOrThrow(_stmt, "thumb")
        val _result = mutableListOf<ShowEntity>()
        while (_stmt.step()) {
            _result.add(ShowEntity(_stmt.getText(_columnIndexOfId), _stmt.getText(_columnIndexOfName), _stmt.getText(_columnIndexOfKey),
                _stmt.getLong(_columnIndexOfStudioId), _stmt.getLong(_columnIndexOfYear), _stmt.getText(_columnIndexOfThumb)))
        }
        _result
    }

    /**
     * Used by insertShows and insertShow; a duplicate id aborts the statement.
     */
    class ShowInsertAdapter : EntityInsertAdapter<ShowEntity>() {
        override fun createQuery(): String =
            "INSERT OR ABORT INTO `show` (`id`,`name`,`key`,`studioId`,`year`,`thumb`) VALUES (?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: ShowEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.name)
            statement.bindText(3, entity.key)
            statement.bindLong(4, entity.studioId)
            statement.bindLong(5, entity.year)
            statement.bindText(6, entity.thumb)
        }
    }

    /**
     * Binds the same way as the insert adapter, but INSERT OR REPLACE removes any row with the
     * same id before it inserts.
     */
    class ShowInsertOrReplaceAdapter : EntityInsertAdapter<ShowEntity>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `show` (`id`,`name`,`key`,`studioId`,`year`,`thumb`) VALUES (?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: ShowEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.name)
            statement.bindText(3, entity.key)
            statement.bindLong(4, entity.studioId)
            statement.bindLong(5, entity.year)
            statement.bindText(6, entity.thumb)
        }
    }

    /**
     * Rows are matched by id alone, so the other fields of the passed entity do not affect which
     * row is deleted.
     */
    class ShowDeleteAdapter : EntityDeleteOrUpdateAdapter<ShowEntity>() {
        override fun createQuery(): String = "DELETE FROM `show` WHERE `id` = ?"

        override fun bind(statement: SQLiteStatement, entity: ShowEntity) {
            statement.bindText(1, entity.id)
        }
    }

    class ShowUpdateAdapter : EntityDeleteOrUpdateAdapter<ShowEntity>() {
        override fun createQuery(): String =
            "UPDATE OR ABORT `show` SET `id` = ?,`name` = ?,`key` = ?,`studioId` = ?,`year` = ?,`thumb` = ? WHERE `id` = ?"

        override fun bind(statement: SQLiteStatement, entity: ShowEntity) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.name)
            statement.bindText(3, entity.key)
            statement.bindLong(4, entity.studioId)
            statement.bindLong(5, entity.year)
            statement.bindText(6, entity.thumb)
            // Parameter 7 feeds the WHERE clause with the same id as parameter 1. The row is found
            // by the entity's id and its id column is rewritten unchanged, while a show whose id
            // is not stored is left alone.
            statement.bindText(7, entity.id)
        }
    }
}
