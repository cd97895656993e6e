package app.database.dao

import androidx.room.util.getColumnIndexOrThrow
import app.converters.TimestampConverter
import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import java.util.Date
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Lists one channel's scheduled episodes in startDate order. No matches give an empty list.
 */
internal class ScheduledEpisodesByChannelQuery(
    val channelId: Long,
) : Function1<SQLiteConnection, Any?> {

    override fun invoke(_connection: SQLiteConnection): Any? {
        val _sql: String = "SELECT * FROM scheduled_episodes where channelId = ? order by startDate"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, channelId)
            val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
            val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_stmt, "episodeId")
            val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
            val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
            val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _result: MutableList<ScheduledEpisodeEntity> = mutableListOf<ScheduledEpisodeEntity>()
            while (_stmt.step()) {
                val _tmpChannelId: Long
                _tmpChannelId = _stmt.getLong(_columnIndexOfChannelId)
                val _tmpTitle: String
                _tmpTitle = _stmt.getText(_columnIndexOfEpisodeId)
                val _tmpStartDate: Date
                val _tmp: Long?
                if (_stmt.isNull(_columnIndexOfStartDate)) {
                    _tmp = null
                } else {
                    _tmp = _stmt.getLong(_columnIndexOfStartDate)
                }
                _tmpStartDate = TimestampConverter.fromTimestamp(_tmp)
                val _tmpEndDate: Date
                val _tmp_2: Long?
                if (_stmt.isNull(_columnIndexOfEndDate)) {
                    _tmp_2 = null
                } else {
                    _tmp_2 = _stmt.getLong(_columnIndexOfEndDate)
                }
                _tmpEndDate = TimestampConverter.fromTimestamp(_tmp_2)
                val _tmpDuration: Long
                _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
                val _item: ScheduledEpisodeEntity =
                    ScheduledEpisodeEntity(
                        channelId = _tmpChannelId,
                        episodeId = _tmpTitle,
                        startDate = _tmpStartDate,
                        endDate = _tmpEndDate,
                        duration = _tmpDuration,
                    )
                // id is not a constructor parameter, so it is set on the entity after
                // construction.
                val _tmpId: Long
                _tmpId = _stmt.getLong(_columnIndexOfId)
                _item.id = _tmpId
                _result.add(_item)
            }
            return _result
        } finally {
            // Closing in finally releases the statement even if a read or the conversion throws.
            _stmt.close()
        }
    }
}
