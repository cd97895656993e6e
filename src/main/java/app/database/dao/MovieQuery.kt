/*
 * The result type follows mode: Unit for mode 0 and a list of MovieEntity otherwise, so callers
 * cast the Any? they get back. argument must be a ChannelDaoImpl2 in mode 0 and a SQL string in
 * any other mode. ids feed the deletion in the first case and the text parameters in the second.
 */
package app.database.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import prirelor.quasi.tv.data.database.entity.MovieEntity

internal class MovieQuery(
    val ids: List<String>,
    val mode: Int,
    val argument: Any,
) : (SQLiteConnection) -> Any? {
    // Mode 0 deletes the given entries through the dao's adapter; any other mode runs the query
    // passed as argument with the ids bound in order.
    override operator fun invoke(connection: SQLiteConnection): Any? {
        // If mode and argument do not match, the cast throws ClassCastException before any SQL
        // runs.
        when (mode) {
            0 -> {
                (argument as ChannelDaoImpl2).deletionAdapter.handleMultiple(connection, ids)
                return Unit
            }
            else -> {
                val query: String = argument as String
                val _stmt: SQLiteStatement = connection.prepare(query)
                try {
                    var _argIndex = 1
                    // Placeholders are numbered from 1, so ids ["a", "b"] bind to parameters 1 and
                    // 2, and the query needs one placeholder per id.
                    for (_item: String in ids) {
                        _stmt.bindText(_argIndex, _item)
                        _argIndex++
                    }
                    // Columns are found by name, so the query may list them in any order, but it
                    // must return all six or getColumnIndexOrThrow throws.
                    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
                    val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
                    val _columnIndexOfContentRating: Int = getColumnIndexOrThrow(_stmt, "contentRating")
                    val _columnIndexOfThumb: Int = getColumnIndexOrThrow(_stmt, "thumb")
                    val _result: MutableList<MovieEntity> = mutableListOf()
                    while (_stmt.step()) {
                        val _item_1: MovieEntity
                        val _tmpId: String
                        _tmpId = _stmt.getText(_columnIndexOfId)
                        val _tmpName: String
                        _tmpName = _stmt.getText(_columnIndexOfName)
                        val _tmpKey: String
                        _tmpKey = _stmt.getText(_columnIndexOfKey)
                        val _tmpYear: Long
                        _tmpYear = _stmt.getLong(_columnIndexOfYear)
                        val _tmpContentRating: String
                        _tmpContentRating = _stmt.getText(_columnIndexOfContentRating)
                        val _tmpThumb: String
                        _tmpThumb = _stmt.getText(_columnIndexOfThumb)
                        _item_1 = MovieEntity(_tmpId, _tmpName, _tmpKey, _tmpYear, _tmpContentRating, _tmpThumb)
                        _result.add(_item_1)
                    }
                    // Rows come back in the order the query yields them, and no matches give an
                    // empty list.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
        }
    }
}
