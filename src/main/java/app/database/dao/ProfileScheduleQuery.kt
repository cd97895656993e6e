package app.database.dao

import app.converters.TimestampConverter
import prirelor.quasi.tv.data.model.Episode
import java.util.Date
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Returns scheduled episodes from every channel linked to the profile through
 * profile_channel_relation, sorted by start time.
 */
public class ProfileScheduleQuery(
  val profileId: Long,
  val currentTime: Date,
) : (SQLiteConnection) -> List<Episode> {
  public override operator fun invoke(_connection: SQLiteConnection): List<Episode> {
    // endDate >= ? keeps a programme that started before currentTime but has not finished. Each
    // matching relation row yields its own result row.
    val _sql: String = """SELECT ep.id as id, ep.show as show, ep.title as title, ep.url as url, ep.thumb as thumb, 
                    ep.seasonNumber as seasonNumber, ep.episodeNumber as episodeNumber, ep.duration as duration, 
                    ep.audioSupported as audioSupported, ep.videoSupported as videoSupported, ep.audioFormats as audioFormats,                    
                    ch.name as channelName, ch.id as channelId, ch.custom as custom, sch.startDate as startDate, 
                    sch.endDate as endDate, ep.movieId as movieId, sch.id as scheduleId
                    FROM scheduled_episodes as sch 
                    INNER JOIN episode as ep ON ep.id = sch.episodeId 
                    INNER JOIN channel as ch on sch.channelId = ch.id
                    INNER JOIN profile_channel_relation as pr on ch.id = pr.channelId
                    WHERE pr.profileId = ? AND endDate >= ?
                    order by sch.startDate""".trimIndent()
    // The finally block closes the statement whether or not the query or a read throws.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, profileId)
      _argIndex = 2
      val _tmpCurrentTime: Long?
      _tmpCurrentTime = TimestampConverter.toTimestamp(currentTime)
      // A null timestamp binds NULL, and endDate >= NULL is never true, so the result is empty.
      if (_tmpCurrentTime == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, _tmpCurrentTime)
      }
      val _result: MutableList<Episode> = mutableListOf()
      // Reads below depend on the exact column positions 0 to 17 of the SELECT above.
      while (_stmt.step()) {
        val _item: Episode
        val _tmpId: String
        _tmpId = _stmt.getText(0)
        val _tmpShow: String
        _tmpShow = _stmt.getText(1)
        val _tmpTitle: String
        _tmpTitle = _stmt.getText(2)
        val _tmpUrl: String
        _tmpUrl = _stmt.getText(3)
        val _tmpThumb: String
        _tmpThumb = _stmt.getText(4)
        val _tmpSeasonNumber: Long
        _tmpSeasonNumber = _stmt.getLong(5)
        val _tmpEpisodeNumber: Long
        _tmpEpisodeNumber = _stmt.getLong(6)
        val _tmpDuration: Long
        _tmpDuration = _stmt.getLong(7)
        val _tmpAudioSupported: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(8).toInt()
        _tmpAudioSupported = _tmp != 0
        val _tmpVideoSupported: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(9).toInt()
        _tmpVideoSupported = _tmp_1 != 0
        val _tmpAudioFormats: String
        _tmpAudioFormats = _stmt.getText(10)
        _item =
            Episode(_tmpId,_tmpShow,_tmpTitle,_tmpUrl,_tmpThumb,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpDuration,_tmpAudioSupported,_tmpVideoSupported,_tmpAudioFormats)
        val _tmpChannelName: String
        _tmpChannelName = _stmt.getText(11)
        _item.channelName = _tmpChannelName
        val _tmpChannelId: Long
        _tmpChannelId = _stmt.getLong(12)
        _item.channelId = _tmpChannelId
        val _tmpCustom: Boolean
        val _tmp_2: Int
        _tmp_2 = _stmt.getLong(13).toInt()
        _tmpCustom = _tmp_2 != 0
        _item.custom = _tmpCustom
        val _tmp_3: Long?
        if (_stmt.isNull(14)) {
          _tmp_3 = null
        } else {
          _tmp_3 = _stmt.getLong(14)
        }
        val _tmpStartDate: Date
        _tmpStartDate = TimestampConverter.fromTimestamp(_tmp_3)
        _item.startDate = _tmpStartDate
        val _tmp_4: Long?
        if (_stmt.isNull(15)) {
          _tmp_4 = null
        } else {
          _tmp_4 = _stmt.getLong(15)
        }
        val _tmpEndDate: Date
        _tmpEndDate = TimestampConverter.fromTimestamp(_tmp_4)
        _item.endDate = _tmpEndDate
        val _tmpMovieId: String?
        if (_stmt.isNull(16)) {
          _tmpMovieId = null
        } else {
          _tmpMovieId = _stmt.getText(16)
        }
        _item.movieId = _tmpMovieId
        val _tmpScheduleId: Long
        _tmpScheduleId = _stmt.getLong(17)
        _item.scheduleId = _tmpScheduleId
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }
}
