/*
 * Keeps show_status rows in a RoomDatabase, each tying a channel and a show to a season number, an
 * episode number and a last scheduled time. Inserts and updates go through the two kept adapters,
 * which convert lastScheduled with TimestampConverter and bind the season and episode numbers as
 * longs. Deletes and the lookup prepare their own statements, and deleteShowStatus hands that work
 * to DeleteShowStatusTransaction. Every method runs through performBlocking in a transaction, and
 * only getShowStatus runs read-only.
 */
package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import app.converters.TimestampConverter
import androidx.room.RoomDatabase as DatabaseHolder
import prirelor.quasi.tv.data.database.entity.ShowStatusEntity
import androidx.sqlite.SQLiteConnection as SqliteConnection
import androidx.sqlite.SQLiteStatement
import androidx.room.util.performBlocking

/**
 * The database is the only state; each method reaches a connection through performBlocking.
 */
class ShowStatusDao2(val database: DatabaseHolder) : ShowStatusDao() {
    /**
     * nullif(?, 0) passes NULL when the entity's id is 0, so the id column takes its generated
     * value, which insertAndReturnId returns. A non-zero id is written as is, and OR ABORT fails
     * the statement on a constraint clash.
     */
    val insertAdapter: EntityInsertAdapter<Any> =
        object : EntityInsertAdapter<Any>() {
            override fun createQuery(): String =
                "INSERT OR ABORT INTO `show_status` (`channelId`,`showId`,`seasonNumber`,`episodeNumber`,`lastScheduled`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))"

            // Parameters follow the column list: channelId, showId, seasonNumber, episodeNumber,
            // lastScheduled, id. A value of another type fails the cast before anything is bound.
            override fun bind(statement: SQLiteStatement, value: Any) {
                value as ShowStatusEntity
                statement.bindLong(1, value.channelId)
                statement.bindText(2, value.showId)
                statement.bindLong(3, value.seasonNumber.toLong())
                statement.bindLong(4, value.episodeNumber.toLong())
                // A null from the converter is bound as SQL NULL rather than a number.
                val _tmp: Long? = TimestampConverter.toTimestamp(value.lastScheduled)
                if (_tmp == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmp)
                }
                statement.bindLong(6, value.id)
            }
        }

    /**
     * Rewrites all six columns of the row whose id equals the entity's id; if no row has that id,
     * nothing changes.
     */
    val updateAdapter: EntityDeleteOrUpdateAdapter<Any> =
        object : EntityDeleteOrUpdateAdapter<Any>() {
            override fun createQuery(): String =
                "UPDATE OR ABORT `show_status` SET `channelId` = ?,`showId` = ?,`seasonNumber` = ?,`episodeNumber` = ?,`lastScheduled` = ?,`id` = ? WHERE `id` = ?"

            override fun bind(statement: SQLiteStatement, value: Any) {
                value as ShowStatusEntity
                statement.bindLong(1, value.channelId)
                statement.bindText(2, value.showId)
                statement.bindLong(3, value.seasonNumber.toLong())
                statement.bindLong(4, value.episodeNumber.toLong())
                val _tmp: Long? = TimestampConverter.toTimestamp(value.lastScheduled)
                if (_tmp == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmp)
                }
                statement.bindLong(6, value.id)
                // Parameter 7 is the WHERE id, taken from the same field as the new id in
                // parameter 6, so the row keeps its id.
                statement.bindLong(7, value.id)
            }
        }

    init {
        // The insert-or-replace and delete adapters are created but not kept.
        object : EntityInsertAdapter<Any>() {
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `show_status` (`channelId`,`showId`,`seasonNumber`,`episodeNumber`,`lastScheduled`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))"

            override fun bind(statement: SQLiteStatement, value: Any) {
                value as ShowStatusEntity
                statement.bindLong(1, value.channelId)
                statement.bindText(2, value.showId)
                statement.bindLong(3, value.seasonNumber.toLong())
                statement.bindLong(4, value.episodeNumber.toLong())
                val _tmp: Long? = TimestampConverter.toTimestamp(value.lastScheduled)
                if (_tmp == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmp)
                }
                statement.bindLong(6, value.id)
            }
        }

        object : EntityDeleteOrUpdateAdapter<Any>() {
            override fun createQuery(): String = "DELETE FROM `show_status` WHERE `id` = ?"

            override fun bind(statement: SQLiteStatement, value: Any) {
                value as ShowStatusEntity
                statement.bindLong(1, value.id)
            }
        }
    }

    /**
     * Casting first makes a wrong type fail before the write transaction starts; the result is the
     * id the insert adapter reports.
     */
    override fun insertAndReturnId(`t`: Any): Long {
        `t` as ShowStatusEntity
        val _result: Long = performBlocking(database, false, true,
        object : (SqliteConnection) -> Long {
            override fun invoke(p1: SqliteConnection): Long {
                return insertAdapter.insertAndReturnId(p1, `t`)
            }
        })
        return _result
    }

    override fun updateAll(param: Array<Any>) {
        // All elements must be ShowStatusEntity. They share the update adapter and one connection.
        param as Array<ShowStatusEntity>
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
     * Removes every show status of every channel in one write transaction.
     */
    public override fun clearShowStatuses() {
        performBlocking(database, false, true,
        object : (SqliteConnection) -> Unit {
            override fun invoke(it: SqliteConnection): Unit {
                val _stmt = it.prepare("delete from show_status")
                try {
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
            }
        })
    }

    /**
     * Deletes all statuses of channel uid, whatever the show; a channel with no rows leaves the
     * table as it was.
     */
    public override fun deleteShowStatusesByChannel(uid: Long) {
        performBlocking(database, false, true,
        object : (SqliteConnection) -> Unit {
            override fun invoke(it: SqliteConnection): Unit {
                val _stmt = it.prepare("delete from show_status where channelId = ?")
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
     * The DeleteShowStatusTransaction instance is itself the block, so deleting one channel and
     * show pair runs as a write inside a transaction.
     */
    public override fun deleteShowStatus(channelId: Long, showId: String) {
        performBlocking(database, false, true, DeleteShowStatusTransaction(channelId, showId))
    }

    /**
     * Runs read-only in a transaction and steps once. It returns the first row matching both
     * channelId and showId, or null when none do.
     */
    public override fun getShowStatus(channelId: Long, showId: String): ShowStatusEntity? {
        val _result: ShowStatusEntity? = performBlocking(database, true, true,
        object : (SqliteConnection) -> ShowStatusEntity? {
            override fun invoke(it: SqliteConnection): ShowStatusEntity? {
                // The fixed indices below follow the table's columns: channelId, showId,
                // seasonNumber, episodeNumber, lastScheduled, id. Reordering the table breaks these
                // SELECT * reads.
                val _stmt = it.prepare("SELECT * from show_status where channelId = ? AND showId = ?")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, channelId)
                    _argIndex = 2
                    _stmt.bindText(_argIndex, showId)
                    val _columnIndexOfChannelId: Int = 0
                    val _columnIndexOfShowId: Int = 1
                    val _columnIndexOfSeasonNumber: Int = 2
                    val _columnIndexOfEpisodeNumber: Int = 3
                    val _columnIndexOfLastScheduled: Int = 4
                    val _columnIndexOfId: Int = 5
                    val _result: ShowStatusEntity?
                    if (_stmt.step()) {
                        val _tmpChannelId: Long
                        _tmpChannelId = _stmt.getLong(_columnIndexOfChannelId)
                        val _tmpShowId: String
                        _tmpShowId = _stmt.getText(_columnIndexOfShowId)
                        val _tmpSeasonNumber: Int
                        // Season and episode are read as longs and cut to Int, then widened again
                        // for the constructor. A stored value past the Int range loses its high
                        // bits, so 4294967297 comes back as 1.
                        _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber).toInt()
                        val _tmpEpisodeNumber: Int
                        _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
                        val _tmpLastScheduled: java.util.Date
                        val _tmp: Long?
                        if (_stmt.isNull(_columnIndexOfLastScheduled)) {
                            _tmp = null
                        } else {
                            _tmp = _stmt.getLong(_columnIndexOfLastScheduled)
                        }
                        _tmpLastScheduled = TimestampConverter.fromTimestamp(_tmp)
                        _result =
                            ShowStatusEntity(_tmpChannelId, _tmpShowId, _tmpSeasonNumber.toLong(), _tmpEpisodeNumber.toLong(), _tmpLastScheduled)
                        // id is not a constructor argument, so it is set once the entity exists.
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
