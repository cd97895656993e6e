/*
 * Runs one fixed statement on a caller-supplied SQLite connection, picking it by mode and binding
 * id as the only parameter. The list result comes from joining channel to
 * profile_channel_relation, so a profile with no linked channels gives an empty list. The delete
 * returns Unit, and the caller must cast the Any? result to the type that fits the mode. The
 * statement is closed in finally on every path, even when binding or reading throws.
 */
package app.database.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import prirelor.quasi.tv.data.database.entity.ChannelEntity

internal class ChannelQuery(
    val id: Long,
    val mode: Int,
) : (SQLiteConnection) -> Any? {
    // Mode 0 lists the channels of a profile; any other mode deletes the channel's scheduled episodes.
    override operator fun invoke(connection: SQLiteConnection): Any? {
        when (mode) {
            0 -> {
                // Columns are read by position 0 to 5, so this select list must keep the same
                // order as the getText and getLong indexes below.
                val _stmt: SQLiteStatement = connection.prepare("SELECT ch.id as id, ch.name as name, ch.rules as rules, ch.custom as custom, ch.hidden as hidden, ch.ownerId as ownerId FROM channel as ch inner join profile_channel_relation on ch.id = profile_channel_relation.channelId where profile_channel_relation.profileId = ?")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, id)
                    val _result: MutableList<ChannelEntity> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: ChannelEntity
                        val _tmpName: String
                        _tmpName = _stmt.getText(1)
                        val _tmpRules: String
                        _tmpRules = _stmt.getText(2)
                        val _tmpCustom: Boolean
                        val _tmp: Int
                        // Booleans are stored as integers: 0 maps to false, and any other value,
                        // such as 1 or 2, maps to true.
                        _tmp = _stmt.getLong(3).toInt()
                        _tmpCustom = _tmp != 0
                        val _tmpHidden: Boolean
                        val _tmp_1: Int
                        _tmp_1 = _stmt.getLong(4).toInt()
                        _tmpHidden = _tmp_1 != 0
                        // ownerId may be NULL, so it is checked first, because getLong would give
                        // 0 instead of null.
                        val _tmpOwnerId: Long?
                        if (_stmt.isNull(5)) {
                            _tmpOwnerId = null
                        } else {
                            _tmpOwnerId = _stmt.getLong(5)
                        }
                        _item = ChannelEntity(_tmpName, _tmpRules, _tmpCustom, _tmpHidden, _tmpOwnerId)
                        // The id is not a constructor argument, so it is assigned after the entity
                        // is built.
                        val _tmpid: Long
                        _tmpid = _stmt.getLong(0)
                        _item.id = _tmpid
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            else -> {
                val _stmt: SQLiteStatement = connection.prepare("DELETE FROM scheduled_episodes WHERE channelId = ?")
                try {
                    var _argIndex = 1
                    _stmt.bindLong(_argIndex, id)
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
                return Unit
            }
        }
    }
}
