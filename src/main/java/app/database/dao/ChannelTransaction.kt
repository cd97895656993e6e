package app.database.dao

import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * The return type differs by mode, an Int row count for mode 0 and Unit otherwise, so callers must
 * cast to match the mode.
 */
internal class ChannelTransaction(
    val channelId: Long,
    val mode: Int,
) : (SQLiteConnection) -> Any {
    // Mode 0 gives every channel without an owner the bound id as owner and returns the changed row count;
    // any other mode deletes the show statuses of the channel.
    override operator fun invoke(connection: SQLiteConnection): Any = when (mode) {
        0 -> {
            val _stmt: SQLiteStatement = connection.prepare("UPDATE channel SET ownerId = ? WHERE ownerId is null")
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, channelId)
                _stmt.step()
                // Reads the change count on the same connection before the statement closes, so it
                // reflects this UPDATE.
                getTotalChangedRows(connection)
            } finally {
                _stmt.close()
            }
        }
        else -> {
            val _stmt: SQLiteStatement = connection.prepare("delete from show_status where channelId = ?")
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, channelId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
            Unit
        }
    }
}
