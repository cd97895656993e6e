package app.database.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.ProfileEntity

// Mode 0 lists the channels of a profile; any other mode reads one profile by id.
public class ProfileChannelLookup(
  public val id: Long,
  public val mode: Int,
) : (Any?) -> Any? {
  public override fun invoke(p1: Any?): Any? {
    when (mode) {
      0 -> {
        val _tmpKey: Long = id
        val _connection = p1 as SQLiteConnection
        // The inner join leaves out channels with no relation row, and a channel linked to the
        // profile more than once is returned once per link.
        val _stmt: SQLiteStatement = _connection.prepare("SELECT ch.id as id, ch.name as name, ch.rules as rules, ch.custom as custom, ch.hidden as hidden, ch.ownerId as ownerId FROM channel as ch inner join profile_channel_relation on ch.id = profile_channel_relation.channelId where profile_channel_relation.profileId = ?")
        try {
          _stmt.bindLong(1, _tmpKey)
          // These indexes follow the order of the aliased columns in the SELECT, so reordering
          // that list means changing these numbers too.
          val _columnIndexOfId: Int = 0
          val _columnIndexOfName: Int = 1
          val _columnIndexOfRules: Int = 2
          val _columnIndexOfCustom: Int = 3
          val _columnIndexOfHidden: Int = 4
          val _columnIndexOfOwnerId: Int = 5
          val _result: ArrayList<ChannelEntity> = ArrayList()
          while (_stmt.step()) {
            val _tmpName: String = _stmt.getText(_columnIndexOfName)
            val _tmpRules: String = _stmt.getText(_columnIndexOfRules)
            val _tmpCustom: Boolean = _stmt.getLong(_columnIndexOfCustom).toInt() != 0
            val _tmpHidden: Boolean = _stmt.getLong(_columnIndexOfHidden).toInt() != 0
            val _tmpOwnerId: Long?
            if (_stmt.isNull(_columnIndexOfOwnerId)) {
              _tmpOwnerId = null
            } else {
              _tmpOwnerId = _stmt.getLong(_columnIndexOfOwnerId)
            }
            val _entity = ChannelEntity(_tmpName, _tmpRules, _tmpCustom, _tmpHidden, _tmpOwnerId)
            _entity.id = _stmt.getLong(_columnIndexOfId)
            _result.add(_entity)
          }
          return _result
        } finally {
          _stmt.close()
        }
      }
      else -> {
        val _tmpKey: Long = id
        val _connection = p1 as SQLiteConnection
        val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM profile WHERE profile.id == ?")
        try {
          _stmt.bindLong(1, _tmpKey)
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfPermissions: Int = getColumnIndexOrThrow(_stmt, "permissions")
          val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
          val _columnIndexOfPin: Int = getColumnIndexOrThrow(_stmt, "pin")
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          var _result: ProfileEntity? = null
          // Only the first row is read; no profile with this id gives null.
          if (_stmt.step()) {
            val _tmpName: String = _stmt.getText(_columnIndexOfName)
            val _tmpPermissions: String = _stmt.getText(_columnIndexOfPermissions)
            val _tmpImageUrl: String = _stmt.getText(_columnIndexOfImageUrl)
            val _tmpPin: String?
            if (_stmt.isNull(_columnIndexOfPin)) {
              _tmpPin = null
            } else {
              _tmpPin = _stmt.getText(_columnIndexOfPin)
            }
            val _entity = ProfileEntity(_tmpName, _tmpPermissions, _tmpImageUrl, _tmpPin)
            _entity.id = _stmt.getLong(_columnIndexOfId)
            _result = _entity
          }
          return _result
        } finally {
          _stmt.close()
        }
      }
    }
  }
}
