/*
 * Deletes the channel row with the given id on a caller-supplied connection; the statement is
 * closed in finally even if a step throws, and an id that is not stored changes nothing.
 */
package app.database.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal class DeleteChannelTransaction(
    val id: Long,
) : (SQLiteConnection) -> Unit {
    override operator fun invoke(connection: SQLiteConnection) {
        val _stmt: SQLiteStatement = connection.prepare("DELETE FROM channel where id = ?")
        try {
            var _argIndex = 1
            _stmt.bindLong(_argIndex, id)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }
}
