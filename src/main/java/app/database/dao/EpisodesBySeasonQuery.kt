package app.database.dao

import androidx.room.util.getColumnIndexOrThrow
import prirelor.quasi.tv.data.database.entity.EpisodeEntity
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Lists one season of one show in episode order. An unmatched show or season gives an empty list.
 */
internal class EpisodesBySeasonQuery(
    val showId: String, val seasonNumber: Long,
) : Function1<SQLiteConnection, Any?> {

    override fun invoke(_connection: SQLiteConnection): Any? {
        // The two placeholders are bound below: 1 is showId and 2 is seasonNumber.
        val _sql: String = "SELECT * FROM episode where showId = ? and seasonNumber = ? order by seasonNumber, episodeNumber"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, showId)
            _argIndex = 2
            _stmt.bindLong(_argIndex, seasonNumber)
            // Columns are looked up by name, so the column order of SELECT * does not matter here.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfShow: Int = getColumnIndexOrThrow(_stmt, "show")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
            val _columnIndexOfThumb: Int = getColumnIndexOrThrow(_stmt, "thumb")
            val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "seasonNumber")
            val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
            val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
            val _columnIndexOfShowId: Int = getColumnIndexOrThrow(_stmt, "showId")
            val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
            // These three indexes feed audioSupported, videoSupported and audioFormats, in that
            // order.
            val _columnIndexOfAudioType: Int = getColumnIndexOrThrow(_stmt, "audioSupported")
            val _columnIndexOfSubtitles: Int = getColumnIndexOrThrow(_stmt, "videoSupported")
            val _columnIndexOfLinkPrimary: Int = getColumnIndexOrThrow(_stmt, "audioFormats")
            val _result: MutableList<EpisodeEntity> = mutableListOf<EpisodeEntity>()
            // step() returns false after the last row. A query with no matches returns the empty
            // list as built.
            while (_stmt.step()) {
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpShowName: String
                _tmpShowName = _stmt.getText(_columnIndexOfShow)
                val _tmpTitle: String
                _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                val _tmpStreamUrl: String
                _tmpStreamUrl = _stmt.getText(_columnIndexOfUrl)
                val _tmpPreview: String
                _tmpPreview = _stmt.getText(_columnIndexOfThumb)
                val _tmpSeasonNumber: Long
                _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber)
                val _tmpEpisodeNumber: Long
                _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber)
                val _tmpDuration: Long
                _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
                val _tmpShowId: String?
                if (_stmt.isNull(_columnIndexOfShowId)) {
                    _tmpShowId = null
                } else {
                    _tmpShowId = _stmt.getText(_columnIndexOfShowId)
                }
                val _tmpMovieId: String?
                if (_stmt.isNull(_columnIndexOfMovieId)) {
                    _tmpMovieId = null
                } else {
                    _tmpMovieId = _stmt.getText(_columnIndexOfMovieId)
                }
                val _tmpAudioSupported: Boolean
                val _tmp: Int
                // Booleans are stored as integers. 0 reads as false and any other value, such as 1
                // or 2, reads as true.
                _tmp = _stmt.getLong(_columnIndexOfAudioType).toInt()
                _tmpAudioSupported = _tmp != 0
                val _tmpVideoSupported: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfSubtitles).toInt()
                _tmpVideoSupported = _tmp_1 != 0
                val _tmpAudioFormats: String
                _tmpAudioFormats = _stmt.getText(_columnIndexOfLinkPrimary)
                _result.add(
                    EpisodeEntity(
                        id = _tmpId,
                        show = _tmpShowName,
                        title = _tmpTitle,
                        url = _tmpStreamUrl,
                        thumb = _tmpPreview,
                        seasonNumber = _tmpSeasonNumber,
                        episodeNumber = _tmpEpisodeNumber,
                        duration = _tmpDuration,
                        showId = _tmpShowId,
                        movieId = _tmpMovieId,
                        audioSupported = _tmpAudioSupported,
                        videoSupported = _tmpVideoSupported,
                        audioFormats = _tmpAudioFormats,
                    ),
                )
            }
            return _result
        } finally {
            // Closing in finally releases the statement even when binding or a getter throws.
            _stmt.close()
        }
    }
}
