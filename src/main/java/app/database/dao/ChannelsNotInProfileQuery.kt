package app.database.dao

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import androidx.sqlite.SQLiteConnection

class ChannelsNotInProfileQuery(val profileId: Long) : Function1<SQLiteConnection, Any> {
  override fun invoke(o: SQLiteConnection): Any {
    // Returns the channels with no link to profileId, including channels linked to no profile.
    val query = "SELECT ch.id as id, ch.name as name, ch.rules as rules, ch.custom as custom, ch.hidden as hidden, ch.ownerId as ownerId FROM channel as ch where ch.id not in (select channelId from profile_channel_relation where profileId = ?)"
    val statement = o.prepare(query)
    val _result = mutableListOf<ChannelEntity>()
    try {
      statement.bindLong(1, profileId)
      while (statement.step()) {
        val _item: ChannelEntity
        val _tmpName: String
        // Column indexes follow the SELECT order: 0 id, 1 name, 2 rules, 3 custom, 4 hidden, 5
        // ownerId.
        _tmpName = statement.getText(1)
        val _tmpRules: String
        _tmpRules = statement.getText(2)
        val _tmpCustom: Boolean
        val _tmp_1: Int
        _tmp_1 = statement.getLong(3).toInt()
        _tmpCustom = _tmp_1 != 0
        val _tmpHidden: Boolean
        val _tmp_2: Int
        _tmp_2 = statement.getLong(4).toInt()
        _tmpHidden = _tmp_2 != 0
        val _tmpOwnerId: Long?
        if (statement.isNull(5)) {
          _tmpOwnerId = null
        } else {
          _tmpOwnerId = statement.getLong(5)
        }
        _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId)
        _item.id = statement.getLong(0)
        _result.add(_item)
      }
    } finally {
      // The statement is closed even when a getter throws partway through the rows.
      statement.close()
    }
    return _result
  }
}
