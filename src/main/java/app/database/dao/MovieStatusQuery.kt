/*
 * Looks up the movie_status row for one channel and movie on a caller-supplied connection. It
 * returns that row as a MovieStatusEntity, or null when none matches. Columns are found by name
 * because the query selects *.
 */
package app.database.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.converters.TimestampConverter
import prirelor.quasi.tv.data.database.entity.MovieStatusEntity
import java.util.Date

internal class MovieStatusQuery(
    val channelId: Long,
    val movieId: String,
) : (SQLiteConnection) -> MovieStatusEntity? {
    override operator fun invoke(connection: SQLiteConnection): MovieStatusEntity? {
        val _stmt: SQLiteStatement = connection.prepare("select * from movie_status where channelId = ? and movieId = ?")
        try {
            var _argIndex = 1
            _stmt.bindLong(_argIndex, channelId)
            _argIndex = 2
            _stmt.bindText(_argIndex, movieId)
            val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
            val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
            val _columnIndexOfLastScheduled: Int = getColumnIndexOrThrow(_stmt, "lastScheduled")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            // Only one step is taken, so if several rows match only the first is read.
            val _result: MovieStatusEntity?
            if (_stmt.step()) {
                val _tmpChannelId: Long
                _tmpChannelId = _stmt.getLong(_columnIndexOfChannelId)
                val _tmpMovieId: String
                _tmpMovieId = _stmt.getText(_columnIndexOfMovieId)
                // lastScheduled may be NULL, so it is checked first, because getLong would read it
                // as 0.
                val _tmpLastScheduled: Long?
                if (_stmt.isNull(_columnIndexOfLastScheduled)) {
                    _tmpLastScheduled = null
                } else {
                    _tmpLastScheduled = _stmt.getLong(_columnIndexOfLastScheduled)
                }
                // The nullable stored value goes through TimestampConverter.fromTimestamp to
                // become the Date the entity expects.
                val _tmpLastScheduled_1: Date = TimestampConverter.fromTimestamp(_tmpLastScheduled)
                _result = MovieStatusEntity(_tmpChannelId, _tmpMovieId, _tmpLastScheduled_1)
                // The id is set after construction because the constructor does not take it.
                val _tmpid: Long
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
