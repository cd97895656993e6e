package app.database.dao

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import androidx.sqlite.SQLiteConnection

class ChannelByProfileQuery(val profileId: Long, val channelId: Long) : Function1<SQLiteConnection, Any?> {
  override fun invoke(o: SQLiteConnection): Any? {
    // Both the profile link and the channel id must match. The result is null when the channel
    // does not exist or is not linked to that profile.
    val query = "SELECT ch.id as id, ch.name as name, ch.rules as rules, ch.custom as custom, ch.hidden as hidden, ch.ownerId as ownerId from channel as ch inner join profile_channel_relation on ch.id = profile_channel_relation.channelId where profile_channel_relation.profileId = ? and ch.id = ? "
    val statement = o.prepare(query)
    var result: Any? = null
    try {
      statement.bindLong(1, profileId)
      statement.bindLong(2, channelId)
      // Only the first matching row is read.
      if (statement.step()) {
        val _tmpName: String
        _tmpName = statement.getText(1)
        val _tmpRules: String
        _tmpRules = statement.getText(2)
        val _tmpCustom: Boolean
        val _tmp: Int
        _tmp = statement.getLong(3).toInt()
        _tmpCustom = _tmp != 0
        val _tmpHidden: Boolean
        val _tmp_1: Int
        _tmp_1 = statement.getLong(4).toInt()
        _tmpHidden = _tmp_1 != 0
        val _tmpOwnerId: Long?
        if (statement.isNull(5)) {
          _tmpOwnerId = null
        } else {
          _tmpOwnerId = statement.getLong(5)
        }
        val _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId)
        _item.id = statement.getLong(0)
        result = _item
      }
    } finally {
      statement.close()
    }
    return result
  }
}
