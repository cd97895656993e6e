/*
 * Fetches the show_status row for one channel and show on a caller-supplied connection. It builds
 * a ShowStatusEntity with season, episode and last-scheduled time, or returns null when nothing
 * matches. The statement is closed in finally, whether the row is read, missing, or a read throws.
 */
package app.database.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.converters.TimestampConverter
import prirelor.quasi.tv.data.database.entity.ShowStatusEntity
import java.util.Date

internal class ShowStatusQuery(
    val channelId: Long,
    val showId: String,
) : (SQLiteConnection) -> ShowStatusEntity? {
    override operator fun invoke(connection: SQLiteConnection): ShowStatusEntity? {
        val _stmt: SQLiteStatement = connection.prepare("select * from show_status where channelId = ? and showId = ?")
        try {
            var _argIndex = 1
            _stmt.bindLong(_argIndex, channelId)
            _argIndex = 2
            _stmt.bindText(_argIndex, showId)
            // select * leaves the column order to the table, so each column is located by name,
            // and a missing one throws before any row is read.
            val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
            val _columnIndexOfShowId: Int = getColumnIndexOrThrow(_stmt, "showId")
            val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "seasonNumber")
            val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
            val _columnIndexOfLastScheduled: Int = getColumnIndexOrThrow(_stmt, "lastScheduled")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            // Only the first matching row is read, and any further rows are ignored.
            val _result: ShowStatusEntity?
            if (_stmt.step()) {
                val _tmpChannelId: Long
                _tmpChannelId = _stmt.getLong(_columnIndexOfChannelId)
                val _tmpShowId: String
                _tmpShowId = _stmt.getText(_columnIndexOfShowId)
                val _tmpSeasonNumber: Long
                _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber)
                val _tmpEpisodeNumber: Long
                _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber)
                // lastScheduled is checked for NULL first because getLong would return 0 for it.
                val _tmpLastScheduled: Long?
                if (_stmt.isNull(_columnIndexOfLastScheduled)) {
                    _tmpLastScheduled = null
                } else {
                    _tmpLastScheduled = _stmt.getLong(_columnIndexOfLastScheduled)
                }
                // TimestampConverter.fromTimestamp converts the nullable value into the Date the
                // constructor takes.
                val _tmpLastScheduled_1: Date = TimestampConverter.fromTimestamp(_tmpLastScheduled)
                _result = ShowStatusEntity(_tmpChannelId, _tmpShowId, _tmpSeasonNumber, _tmpEpisodeNumber,
                        _tmpLastScheduled_1)
                val _tmpid: Long
                // id is assigned after construction because the constructor does not accept it.
                _tmpid = _stmt.getLong(_columnIndexOfId)
                _result.id = _tmpid
            } else {
                _result = null
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
}
