/*
 * Stores and looks up movie_status rows, each tying a channel and a movie to its last scheduled
 * time, through a RoomDatabase. Every method wraps its work in performBlocking, passing whether it
 * is read-only and whether it runs in a transaction; writes pass the write flag and the
 * transaction flag. Inserts and updates go through the two kept adapters, which convert
 * lastScheduled with TimestampConverter. Deletes and getStatus prepare their own statements and
 * close them in a finally block.
 */
package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import app.converters.TimestampConverter
import androidx.room.RoomDatabase as DatabaseHolder
import prirelor.quasi.tv.data.database.entity.MovieStatusEntity
import androidx.sqlite.SQLiteConnection as SqliteConnection
import androidx.sqlite.SQLiteStatement
import androidx.room.util.performBlocking

/**
 * The database is the only state; performBlocking takes a connection from it for each call.
 */
class MovieStatusDao2(val database: DatabaseHolder) : MovieStatusDao() {
    /**
     * nullif(?, 0) passes NULL when the entity's id is 0, so the id column gets its generated
     * value and insertAndReturnId reports it. Any other id, say 7, is written as 7, and OR ABORT
     * fails the statement on a constraint clash.
     */
    val insertAdapter: EntityInsertAdapter<Any> =
        object : EntityInsertAdapter<Any>() {
            override fun createQuery(): String =
                "INSERT OR ABORT INTO `movie_status` (`channelId`,`movieId`,`lastScheduled`,`id`) VALUES (?,?,?,nullif(?, 0))"

            // Parameters follow the column list: channelId, movieId, lastScheduled, id. A value
            // that is not a MovieStatusEntity fails the cast with ClassCastException before
            // anything is bound.
            override fun bind(statement: SQLiteStatement, value: Any) {
                value as MovieStatusEntity
                statement.bindLong(1, value.channelId)
                statement.bindText(2, value.movieId)
                val _tmp: Long? = TimestampConverter.toTimestamp(value.lastScheduled)
                if (_tmp == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmp)
                }
                statement.bindLong(4, value.id)
            }
        }

    /**
     * Rewrites every column of the row whose id equals the entity's id. A row with no matching id
     * is left alone, and the update itself raises no error.
     */
    val updateAdapter: EntityDeleteOrUpdateAdapter<Any> =
        object : EntityDeleteOrUpdateAdapter<Any>() {
            override fun createQuery(): String =
                "UPDATE OR ABORT `movie_status` SET `channelId` = ?,`movieId` = ?,`lastScheduled` = ?,`id` = ? WHERE `id` = ?"

            override fun bind(statement: SQLiteStatement, value: Any) {
                value as MovieStatusEntity
                statement.bindLong(1, value.channelId)
                statement.bindText(2, value.movieId)
                val _tmp: Long? = TimestampConverter.toTimestamp(value.lastScheduled)
                if (_tmp == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmp)
                }
                statement.bindLong(4, value.id)
                // Parameter 5 is the WHERE id, bound from the same field as the new id in
                // parameter 4, so an update never changes a row's id.
                statement.bindLong(5, value.id)
            }
        }

    init {
        // The insert-or-replace and delete adapters are created but not kept.
        object : EntityInsertAdapter<Any>() {
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `movie_status` (`channelId`,`movieId`,`lastScheduled`,`id`) VALUES (?,?,?,nullif(?, 0))"

            override fun bind(statement: SQLiteStatement, value: Any) {
                value as MovieStatusEntity
                statement.bindLong(1, value.channelId)
                statement.bindText(2, value.movieId)
                val _tmp: Long? = TimestampConverter.toTimestamp(value.lastScheduled)
                if (_tmp == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmp)
                }
                statement.bindLong(4, value.id)
            }
        }

        object : EntityDeleteOrUpdateAdapter<Any>() {
            override fun createQuery(): String = "DELETE FROM `movie_status` WHERE `id` = ?"

            override fun bind(statement: SQLiteStatement, value: Any) {
                value as MovieStatusEntity
                statement.bindLong(1, value.id)
            }
        }
    }

    /**
     * The cast comes first, so a wrong type fails before any database work. The insert then runs
     * as a write inside a transaction and returns the id from the adapter.
     */
    override fun insertAndReturnId(`t`: Any): Long {
        `t` as MovieStatusEntity
        val _result: Long = performBlocking(database, false, true,
        object : (SqliteConnection) -> Long {
            override fun invoke(p1: SqliteConnection): Long {
                return insertAdapter.insertAndReturnId(p1, `t`)
            }
        })
        return _result
    }

    override fun updateAll(param: Array<Any>) {
        // Every element must be a MovieStatusEntity. All of them go through the update adapter
        // on a single connection.
        param as Array<MovieStatusEntity>
        performBlocking(
            database,
            false,
            true,
            object : (SqliteConnection) -> Unit {
                override fun invoke(p1: SqliteConnection): Unit {
                    updateAdapter.handleMultiple(p1, param)
                }
            }
        )
    }

    /**
     * Removes every movie_status row in one write transaction; an empty table is simply left
     * empty.
     */
    public override fun deleteAll() {
        performBlocking(database, false, true,
        object : (SqliteConnection) -> Unit {
            override fun invoke(it: SqliteConnection): Unit {
                val _stmt = it.prepare("delete from movie_status")
                try {
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
            }
        })
    }

    /**
     * Deletes every row whose channelId equals uid, whatever its movieId, so all movie statuses of
     * that channel go at once.
     */
    public override fun deleteByMovieId(uid: Long) {
        performBlocking(database, false, true,
        object : (SqliteConnection) -> Unit {
            override fun invoke(it: SqliteConnection): Unit {
                val _stmt = it.prepare("delete from movie_status where channelId = ?")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, uid)
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
            }
        })
    }

    /**
     * Runs read-only in a transaction and steps once. It returns the first row matching both
     * channelId and movieId, or null when none match.
     */
    public override fun getStatus(channelId: Long, movieId: String): MovieStatusEntity? {
        val _result: MovieStatusEntity? = performBlocking(database, true, true,
        object : (SqliteConnection) -> MovieStatusEntity? {
            override fun invoke(it: SqliteConnection): MovieStatusEntity? {
                // SELECT * depends on the table's column order. The fixed indices below follow the
                // table's columns: channelId, movieId, lastScheduled, id.
                val _stmt = it.prepare("SELECT * from movie_status where channelId = ? AND movieId = ?")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, channelId)
                    _argIndex = 2
                    _stmt.bindText(_argIndex, movieId)
                    val _columnIndexOfChannelId: Int = 0
                    val _columnIndexOfMovieId: Int = 1
                    val _columnIndexOfLastScheduled: Int = 2
                    val _columnIndexOfId: Int = 3
                    val _result: MovieStatusEntity?
                    if (_stmt.step()) {
                        val _tmpChannelId: Long
                        _tmpChannelId = _stmt.getLong(_columnIndexOfChannelId)
                        val _tmpMovieId: String
                        _tmpMovieId = _stmt.getText(_columnIndexOfMovieId)
                        val _tmpLastScheduled: java.util.Date
                        val _tmp: Long?
                        if (_stmt.isNull(_columnIndexOfLastScheduled)) {
                            _tmp = null
                        } else {
                            _tmp = _stmt.getLong(_columnIndexOfLastScheduled)
                        }
                        _tmpLastScheduled = TimestampConverter.fromTimestamp(_tmp)
                        _result =
                            MovieStatusEntity(_tmpChannelId, _tmpMovieId, _tmpLastScheduled)
                        // id is not a constructor argument, so it is assigned after the entity is
                        // built.
                        _result.id = _stmt.getLong(_columnIndexOfId)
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
}
