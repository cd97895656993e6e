package app.database.dao

import androidx.sqlite.SQLiteConnection
import app.converters.TimestampConverter
import prirelor.quasi.tv.data.model.Episode
import java.util.Date

/**
 * Episodes not yet ended at [date] (so the one airing then is included), of one channel or, with a
 * null [channelId], of every channel, sorted by start time.
 */
class ScheduledEpisodesAfterQuery(val channelId: Long?, val date: Date) : (SQLiteConnection) -> List<Episode> {
  override fun invoke(_connection: SQLiteConnection): List<Episode> = _connection.prepare(
      """SELECT ep.id, ep.show, ep.title, ep.url, ep.thumb, ep.seasonNumber, ep.episodeNumber, ep.duration,
         ep.audioSupported, ep.videoSupported, ep.audioFormats, ch.name, ch.id, ch.custom, sch.startDate,
         sch.endDate, ep.movieId, sch.id
         FROM scheduled_episodes as sch
         INNER JOIN episode as ep ON ep.id = sch.episodeId
         INNER JOIN channel as ch on sch.channelId = ch.id
         WHERE (? IS NULL OR sch.channelId = ?) AND sch.endDate >= ?
         order by sch.startDate""").use { _stmt ->
    if (channelId == null) _stmt.bindNull(1) else _stmt.bindLong(1, channelId)
    if (channelId == null) _stmt.bindNull(2) else _stmt.bindLong(2, channelId)
    _stmt.bindLong(3, date.time)
    val _result = mutableListOf<Episode>()
    while (_stmt.step()) {
      _result.add(Episode(_stmt.getText(0), _stmt.getText(1), _stmt.getText(2), _stmt.getText(3), _stmt.getText(4),
          _stmt.getLong(5), _stmt.getLong(6), _stmt.getLong(7), _stmt.getLong(8) != 0L, _stmt.getLong(9) != 0L,
          _stmt.getText(10)).apply {
        channelName = _stmt.getText(11)
        channelId = _stmt.getLong(12)
        custom = _stmt.getLong(13) != 0L
        startDate = TimestampConverter.fromTimestamp(_stmt.getLong(14))
        endDate = TimestampConverter.fromTimestamp(_stmt.getLong(15))
        movieId = if (_stmt.isNull(16)) null else _stmt.getText(16)
        scheduleId = _stmt.getLong(17)
      })
    }
    _result
  }
}
