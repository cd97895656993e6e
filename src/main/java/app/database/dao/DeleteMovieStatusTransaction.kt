/*
 * Deletes every movie_status row of one channel on a caller-supplied connection, so zero, one or
 * many rows may go; the statement is closed in finally whatever happens.
 */
package app.database.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal class DeleteMovieStatusTransaction(
    val channelId: Long,
) : (SQLiteConnection) -> Unit {
    override operator fun invoke(connection: SQLiteConnection) {
        val _stmt: SQLiteStatement = connection.prepare("delete from movie_status where channelId = ?")
        try {
            var _argIndex = 1
            _stmt.bindLong(_argIndex, channelId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }
}
