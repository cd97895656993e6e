package app.database.dao

import prirelor.quasi.tv.data.database.entity.ChannelEntity
import androidx.sqlite.SQLiteConnection

class ChannelsByProfileQuery(val profileId: Long) : (SQLiteConnection) -> List<ChannelEntity> {
    override fun invoke(it: SQLiteConnection): List<ChannelEntity> {
        // The inner join on scheduled_episodes leaves out channels with nothing scheduled. group
        // by ch.id keeps one row per channel, however many episodes match.
        val _stmt = it.prepare("SELECT ch.id as id, ch.name as name, ch.rules as rules, ch.custom as custom, ch.hidden as hidden, ch.ownerId as ownerId FROM channel as ch inner join profile_channel_relation on ch.id = profile_channel_relation.channelId inner join scheduled_episodes as sch on sch.channelId = ch.id where profile_channel_relation.profileId = ? group by ch.id")
        try {
            var _argIndex = 1
            _stmt.bindLong(_argIndex, profileId)
            val _result = mutableListOf<ChannelEntity>()
            while (_stmt.step()) {
                val _item: ChannelEntity
                // custom and hidden are stored as integers, and any nonzero value reads as true. A
                // NULL ownerId stays null.
                _item = ChannelEntity(_stmt.getText(1), _stmt.getText(2), _stmt.getLong(3).toInt() != 0, _stmt.getLong(4).toInt() != 0, if (_stmt.isNull(5)) null else _stmt.getLong(5))
                // Column 0 holds ch.id, which is set after construction.
                _item.id = _stmt.getLong(0)
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
}
