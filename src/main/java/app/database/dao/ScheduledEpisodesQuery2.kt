/*
 * Reads every scheduled episode of one channel, joined with its episode row and ordered by start
 * date, into ScheduledEpisode objects using the given connection.
 */
package app.database.dao

import androidx.sqlite.SQLiteConnection
import app.converters.TimestampConverter
import app.schedule.model.ScheduledEpisode

class ScheduledEpisodesQuery2(val channelId: Long) :
    Function1<SQLiteConnection, List<ScheduledEpisode>> {
    override fun invoke(_connection: SQLiteConnection) =
        _connection.prepare("SELECT sch.id as id, sch.channelId as channelId, sch.episodeId as episodeId, \n                    sch.startDate as startDate, sch.endDate as endDate, \n                    sch.duration as duration, ep.showId as showId,\n                    ep.movieId as movieId, ep.audioSupported as audioSupported,\n                    ep.videoSupported as videoSupported, ep.audioFormats as audioFormats\n                    FROM scheduled_episodes as sch \n                    INNER JOIN episode as ep ON ep.id = sch.episodeId                    \n                    WHERE channelId = ?\n                    order by sch.startDate").use { _stmt ->
            _stmt.bindLong(1, channelId)
            val _result = mutableListOf<ScheduledEpisode>()
            while (_stmt.step()) {
                val _item: ScheduledEpisode
                // Arguments come from columns in a different order than selected: id, channelId,
                // episodeId as text, then the nullable showId (6) and movieId (7), then startDate
                // (3) and endDate (4) through the timestamp converter with SQL NULL passed as
                // null, and finally duration (5).
                _item =
                    ScheduledEpisode(_stmt.getLong(0),_stmt.getLong(1),_stmt.getText(2),if (_stmt.isNull(6)) null else _stmt.getText(6),if (_stmt.isNull(7)) null else _stmt.getText(7),TimestampConverter.fromTimestamp(_stmt.isNull(3).let { if (it) null else _stmt.getLong(3) }), TimestampConverter.fromTimestamp(_stmt.isNull(4).let { if (it) null else _stmt.getLong(4) }), _stmt.getLong(5))
                _result.add(_item)
            }
            // An empty list is returned when the channel has no scheduled rows.
            _result
        }
}
