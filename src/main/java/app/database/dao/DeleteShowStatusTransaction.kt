package app.database.dao

import androidx.sqlite.SQLiteConnection

/**
 * Callable form for ConnectionRunner.perform. It removes rows matching both channelId and showId,
 * and nothing if none match.
 */
class DeleteShowStatusTransaction(
        val channelId: Long,
        val showId: String) : (SQLiteConnection) -> Unit {
    override fun invoke(it: SQLiteConnection) {
        val _stmt = it.prepare("delete from show_status where channelId = ? and showId = ?")
        try {
            var _argIndex = 1
            _stmt.bindLong(_argIndex, channelId)
            _argIndex = 2
            _stmt.bindText(_argIndex, showId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }
}
