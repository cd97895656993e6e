package app.database.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * The sql must have the id placeholder first, followed by exactly list.size more. For example, a
 * 3-item list fills placeholders 2, 3 and 4.
 */
public class IdListUpdateQuery(
  val id: Long,
  val sql: String,
  val list: ArrayList<Long>,
) : (SQLiteConnection) -> Unit {
  public override operator fun invoke(_connection: SQLiteConnection): Unit {
    val _sql: String = sql
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // the remaining placeholders take the list values in order
      _argIndex = 2
      for (_item: Long in list) {
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      // The statement is stepped once and produces no rows to read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }
}
