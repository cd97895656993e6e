/*
 * Reads and writes the playlist table through a RoomDatabase, keyed by a text id that the caller
 * supplies. Writes go through three kept adapters: one inserts, one deletes by id and one rewrites
 * a whole row by id. performBlocking runs each of them as a write inside a transaction. Reads
 * prepare SELECT statements and build each PlaylistEntity from fixed column positions. No
 * converter is involved, since updatedAt is bound and read as a plain long.
 */
package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase as DatabaseHolder
import prirelor.quasi.tv.data.database.entity.PlaylistEntity
import androidx.sqlite.SQLiteConnection as SqliteConnection
import androidx.sqlite.SQLiteStatement
import androidx.room.util.performBlocking

/**
 * The database is the only state; each method gets its connection through performBlocking.
 */
public class PlaylistDaoImpl(
    val database: DatabaseHolder,
) : PlaylistDao() {
    /**
     * Binds the four fields in column order. The id is the entity's own string and nothing is
     * generated for it; under OR ABORT a constraint clash fails the statement.
     */
    val insertAdapter: EntityInsertAdapter<Any> =
        object : EntityInsertAdapter<Any>() {
            override fun createQuery(): String =
                "INSERT OR ABORT INTO `playlist` (`id`,`title`,`updatedAt`,`contents`) VALUES (?,?,?,?)"

            override fun bind(statement: SQLiteStatement, entity: Any) {
                entity as PlaylistEntity
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.title)
                statement.bindLong(3, entity.updatedAt)
                statement.bindText(4, entity.contents)
            }
        }

    /**
     * Only the id is bound, so the other fields of the passed entity play no part in which row is
     * deleted.
     */
    val deleteAdapter: EntityDeleteOrUpdateAdapter<Any> =
        object : EntityDeleteOrUpdateAdapter<Any>() {
            override fun createQuery(): String = "DELETE FROM `playlist` WHERE `id` = ?"

            override fun bind(statement: SQLiteStatement, entity: Any) {
                entity as PlaylistEntity
                statement.bindText(1, entity.id)
            }
        }

    /**
     * id is bound twice: parameter 1 is the new value and parameter 5 picks the row. A row is
     * therefore found only under the id the entity holds, and it keeps that id.
     */
    val updateAdapter: EntityDeleteOrUpdateAdapter<Any> =
        object : EntityDeleteOrUpdateAdapter<Any>() {
            override fun createQuery(): String =
                "UPDATE OR ABORT `playlist` SET `id` = ?,`title` = ?,`updatedAt` = ?,`contents` = ? WHERE `id` = ?"

            override fun bind(statement: SQLiteStatement, entity: Any) {
                entity as PlaylistEntity
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.title)
                statement.bindLong(3, entity.updatedAt)
                statement.bindText(4, entity.contents)
                statement.bindText(5, entity.id)
            }
        }

    init {
        // The insert-or-replace adapter is created but not kept.
        object : EntityInsertAdapter<Any>() {
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `playlist` (`id`,`title`,`updatedAt`,`contents`) VALUES (?,?,?,?)"

            override fun bind(statement: SQLiteStatement, entity: Any) {
                entity as PlaylistEntity
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.title)
                statement.bindLong(3, entity.updatedAt)
                statement.bindText(4, entity.contents)
            }
        }
    }

    /**
     * The whole list is inserted on one connection inside one write transaction.
     */
    override fun insertAll(list: List<PlaylistEntity>) {
        performBlocking(database, false, true, object : (SqliteConnection) -> Unit {
            override fun invoke(p1: SqliteConnection): Unit {
                insertAdapter.insert(p1, list)
            }
        })
    }

    /**
     * The cast runs before the transaction, so a wrong type fails without touching the database.
     * The returned value is whatever the insert adapter reports for the new row.
     */
    override fun insertAndReturnId(obj: Any): Long {
        obj as PlaylistEntity
        val _result: Long = performBlocking(database, false, true, object : (SqliteConnection) -> Long {
            override fun invoke(p1: SqliteConnection): Long {
                return insertAdapter.insertAndReturnId(p1, obj)
            }
        })
        return _result
    }

    /**
     * The elements go to the insert adapter, not the update adapter. Each is added as a new row
     * under INSERT OR ABORT rather than matched against an existing one.
     */
    override fun updateAll(param: Array<Any>) {
        param as Array<PlaylistEntity>
        performBlocking(
            database,
            false,
            true,
            object : (SqliteConnection) -> Unit {
                override fun invoke(p1: SqliteConnection): Unit {
                    insertAdapter.insert(p1, param)
                }
            }
        )
    }

    /**
     * Rewrites the single row whose id equals item.id, in a write transaction; the trailing lambda
     * gets the connection as it.
     */
    override fun update(item: PlaylistEntity) {
        performBlocking(database, false, true) { updateAdapter.handle(it, item) }
    }

    /**
     * Deletes each listed playlist by id on one connection and in one transaction; an empty list
     * deletes nothing.
     */
    override fun delete(items: List<PlaylistEntity>) {
        performBlocking(database, false, true) { deleteAdapter.handleMultiple(it, items) }
    }

    public override fun getAll(): List<PlaylistEntity> {
        val _result: List<PlaylistEntity> = performBlocking(database, true, true,
        object : (SqliteConnection) -> List<PlaylistEntity> {
            override fun invoke(it: SqliteConnection): List<PlaylistEntity> {
                val _stmt = it.prepare("SELECT * from playlist")
                try {
                    // SELECT * yields columns in table order, which these fixed positions assume:
                    // id, title, updatedAt, contents.
                    val _columnIndexOfId: Int = 0
                    val _columnIndexOfTitle: Int = 1
                    val _columnIndexOfUpdatedAt: Int = 2
                    val _columnIndexOfContents: Int = 3
                    val _result: List<PlaylistEntity> =
                        buildList<PlaylistEntity> {
                            // Each step yields one row; an empty table ends the loop at once and
                            // returns an empty list.
                            while (_stmt.step()) {
                                val _item: PlaylistEntity
                                val _tmpId: String
                                _tmpId = _stmt.getText(_columnIndexOfId)
                                val _tmpTitle: String
                                _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                                val _tmpUpdatedAt: Long
                                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                                val _tmpContents: String
                                _tmpContents = _stmt.getText(_columnIndexOfContents)
                                _item = PlaylistEntity(_tmpId, _tmpTitle, _tmpUpdatedAt, _tmpContents)
                                add(_item)
                            }
                        }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
        })
        return _result
    }

    /**
     * Unlike getAll, this passes false for the transaction flag, so it runs read-only outside a
     * transaction. LIMIT 1 means at most one row comes back, and no match returns null.
     */
    public override fun getById(playlistId: String): PlaylistEntity? {
        val _result: PlaylistEntity? = performBlocking(database, true, false,
        object : (SqliteConnection) -> PlaylistEntity? {
            override fun invoke(it: SqliteConnection): PlaylistEntity? {
                val _stmt = it.prepare("SELECT * FROM playlist WHERE id = ? LIMIT 1")
                try {
                    var _argIndex = 1
                    _stmt.bindText(_argIndex, playlistId)
                    val _columnIndexOfId: Int = 0
                    val _columnIndexOfTitle: Int = 1
                    val _columnIndexOfUpdatedAt: Int = 2
                    val _columnIndexOfContents: Int = 3
                    val _result: PlaylistEntity?
                    if (_stmt.step()) {
                        val _tmpId: String
                        _tmpId = _stmt.getText(_columnIndexOfId)
                        val _tmpTitle: String
                        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                        val _tmpContents: String
                        _tmpContents = _stmt.getText(_columnIndexOfContents)
                        _result = PlaylistEntity(_tmpId, _tmpTitle, _tmpUpdatedAt, _tmpContents)
                    } else {
                        _result = null
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
        })
        return _result
    }

    override fun deleteAll() {
        // use closes the statement after the step even when the step throws, as the try/finally
        // blocks do elsewhere.
        performBlocking(database, isReadOnly = false, inTransaction = true) { it.prepare("DELETE FROM playlist").use { stmt -> stmt.step() } }
    }
}
