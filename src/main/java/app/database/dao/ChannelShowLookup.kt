package app.database.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.ShowEntity

// Mode 0 reads one channel by id; any other mode lists the shows of a studio.
public class ChannelShowLookup(
  public val id: Long,
  public val mode: Int,
) : (Any?) -> Any? {
  /**
   * In both modes the parameter is cast to SQLiteConnection, and the statement is closed in finally
   * even when reading throws.
   */
  public override fun invoke(p1: Any?): Any? {
    val _tmpKey: Long = id
    when (mode) {
      0 -> {
        val _connection = p1 as SQLiteConnection
        val _stmt: SQLiteStatement = _connection.prepare("SELECT * from channel where id = ?")
        try {
          _stmt.bindLong(1, _tmpKey)
          // Columns are found by name because the query uses SELECT *, so column order in the
          // table does not matter; a missing column throws.
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfRules: Int = getColumnIndexOrThrow(_stmt, "rules")
          val _columnIndexOfCustom: Int = getColumnIndexOrThrow(_stmt, "custom")
          val _columnIndexOfHidden: Int = getColumnIndexOrThrow(_stmt, "hidden")
          val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          var _result: ChannelEntity? = null
          // Only the first row is read; no channel with this id gives null.
          if (_stmt.step()) {
            val _tmpName: String = _stmt.getText(_columnIndexOfName)
            val _tmpRules: String = _stmt.getText(_columnIndexOfRules)
            // custom and hidden are stored as integers, and any nonzero value reads as true.
            val _tmpCustom: Boolean = _stmt.getLong(_columnIndexOfCustom).toInt() != 0
            val _tmpHidden: Boolean = _stmt.getLong(_columnIndexOfHidden).toInt() != 0
            val _tmpOwnerId: Long?
            if (_stmt.isNull(_columnIndexOfOwnerId)) {
              _tmpOwnerId = null
            } else {
              _tmpOwnerId = _stmt.getLong(_columnIndexOfOwnerId)
            }
            val _entity = ChannelEntity(_tmpName, _tmpRules, _tmpCustom, _tmpHidden, _tmpOwnerId)
            // id is not a constructor argument, so it is set after the entity is built.
            _entity.id = _stmt.getLong(_columnIndexOfId)
            _result = _entity
          }
          return _result
        } finally {
          _stmt.close()
        }
      }
      else -> {
        val _connection = p1 as SQLiteConnection
        val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM show WHERE studioId = ?")
        try {
          _stmt.bindLong(1, _tmpKey)
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
          val _columnIndexOfStudioId: Int = getColumnIndexOrThrow(_stmt, "studioId")
          val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
          val _columnIndexOfThumb: Int = getColumnIndexOrThrow(_stmt, "thumb")
          val _result: ArrayList<ShowEntity> = ArrayList()
          // Every matching show is collected; a studio with none gives an empty list.
          while (_stmt.step()) {
            val _tmpId: String = _stmt.getText(_columnIndexOfId)
            val _tmpName: String = _stmt.getText(_columnIndexOfName)
            val _tmpKey_1: String = _stmt.getText(_columnIndexOfKey)
            val _tmpStudioId: Long = _stmt.getLong(_columnIndexOfStudioId)
            val _tmpYear: Long = _stmt.getLong(_columnIndexOfYear)
            val _tmpThumb: String = _stmt.getText(_columnIndexOfThumb)
            _result.add(ShowEntity(_tmpId, _tmpName, _tmpKey_1, _tmpStudioId, _tmpYear, _tmpThumb))
          }
          return _result
        } finally {
          _stmt.close()
        }
      }
    }
  }
}
