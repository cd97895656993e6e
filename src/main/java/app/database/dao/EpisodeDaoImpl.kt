/*
 * Implements the episode data access operations on a Room database, translating EpisodeEntity
 * objects to and from rows of the episode table. Four adapter objects hold the insert, upsert,
 * delete and update statements, and each binds an entity's fields in column order. The public
 * methods pass those adapters, or hand-written queries, to performBlocking, which supplies a
 * connection. Writes run with read-only false inside a transaction, while reads use a read-only
 * connection, with or without a transaction. Every read maps columns by position, so the reads
 * depend on the table keeping id, show, title, url, thumb, seasonNumber, episodeNumber, duration,
 * showId, movieId, audioSupported, videoSupported and audioFormats in that order.
 */
package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase as DatabaseHolder
import prirelor.quasi.tv.data.database.entity.EpisodeEntity
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.sqlite.SQLiteConnection

/**
 * The suppression covers the cast of getAllForSeason's result to List<EpisodeEntity>, whose
 * element type cannot be checked at run time.
 */
@Suppress("UNCHECKED_CAST")
public class EpisodeDaoImpl(
  public val __db: DatabaseHolder,
) : EpisodeDao() {
  /**
   * INSERT OR ABORT makes a constraint conflict, such as a duplicate value in a unique column,
   * fail the statement and throw instead of touching the existing row. bind fills the 13
   * placeholders in the order of the column list. Nullable showId and movieId become SQL NULL, and
   * the two booleans become 1 or 0.
   */
  public val __insertAdapterOfEpisodeEntity: EntityInsertAdapter<Any> = object : EntityInsertAdapter<Any>() {
    public override fun createQuery(): String =
        "INSERT OR ABORT INTO `episode` (`id`,`show`,`title`,`url`,`thumb`,`seasonNumber`,`episodeNumber`,`duration`,`showId`,`movieId`,`audioSupported`,`videoSupported`,`audioFormats`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

    public override fun bind(statement: SQLiteStatement, obj: Any) {
      // The cast fails with a ClassCastException for anything that is not an EpisodeEntity.
      val entity: EpisodeEntity = obj as EpisodeEntity
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.show)
      statement.bindText(3, entity.title)
      statement.bindText(4, entity.url)
      statement.bindText(5, entity.thumb)
      statement.bindLong(6, entity.seasonNumber)
      statement.bindLong(7, entity.episodeNumber)
      statement.bindLong(8, entity.duration)
      val _tmpShowId: String? = entity.showId
      if (_tmpShowId == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpShowId)
      }
      val _tmpMovieId: String? = entity.movieId
      if (_tmpMovieId == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpMovieId)
      }
      val _tmp: Int = if (entity.audioSupported) 1 else 0
      statement.bindLong(11, _tmp.toLong())
      val _tmp_1: Int = if (entity.videoSupported) 1 else 0
      statement.bindLong(12, _tmp_1.toLong())
      statement.bindText(13, entity.audioFormats)
    }
  }

  /**
   * Uses the same column order and binding as the insert adapter. INSERT OR REPLACE, however,
   * deletes any row that conflicts on a unique constraint and writes the new one in its place, so
   * existing episodes are overwritten rather than rejected.
   */
  private val __upsertAdapterOfEpisodeEntity: EntityInsertAdapter<Any> = object : EntityInsertAdapter<Any>() {
    public override fun createQuery(): String =
        "INSERT OR REPLACE INTO `episode` (`id`,`show`,`title`,`url`,`thumb`,`seasonNumber`,`episodeNumber`,`duration`,`showId`,`movieId`,`audioSupported`,`videoSupported`,`audioFormats`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

    public override fun bind(statement: SQLiteStatement, obj: Any) {
      val entity: EpisodeEntity = obj as EpisodeEntity
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.show)
      statement.bindText(3, entity.title)
      statement.bindText(4, entity.url)
      statement.bindText(5, entity.thumb)
      statement.bindLong(6, entity.seasonNumber)
      statement.bindLong(7, entity.episodeNumber)
      statement.bindLong(8, entity.duration)
      val _tmpShowId: String? = entity.showId
      if (_tmpShowId == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpShowId)
      }
      val _tmpMovieId: String? = entity.movieId
      if (_tmpMovieId == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpMovieId)
      }
      val _tmp: Int = if (entity.audioSupported) 1 else 0
      statement.bindLong(11, _tmp.toLong())
      val _tmp_1: Int = if (entity.videoSupported) 1 else 0
      statement.bindLong(12, _tmp_1.toLong())
      statement.bindText(13, entity.audioFormats)
    }
  }

  /**
   * Deletes by id alone. The entity's other fields are ignored, and an id with no matching row
   * deletes nothing.
   */
  public val __deleteAdapterOfEpisodeEntity: EntityDeleteOrUpdateAdapter<Any> = object : EntityDeleteOrUpdateAdapter<Any>() {
    public override fun createQuery(): String = "DELETE FROM `episode` WHERE `id` = ?"

    public override fun bind(statement: SQLiteStatement, obj: Any) {
      val entity: EpisodeEntity = obj as EpisodeEntity
      statement.bindText(1, entity.id)
    }
  }

  /**
   * The 14th placeholder is the WHERE id and receives the same value as the SET id. An update
   * therefore rewrites every other column but never moves a row to a new key, and an entity whose
   * id matches no row changes nothing.
   */
  public val __updateAdapterOfEpisodeEntity: EntityDeleteOrUpdateAdapter<Any> = object : EntityDeleteOrUpdateAdapter<Any>() {
    public override fun createQuery(): String =
        "UPDATE OR ABORT `episode` SET `id` = ?,`show` = ?,`title` = ?,`url` = ?,`thumb` = ?,`seasonNumber` = ?,`episodeNumber` = ?,`duration` = ?,`showId` = ?,`movieId` = ?,`audioSupported` = ?,`videoSupported` = ?,`audioFormats` = ? WHERE `id` = ?"

    public override fun bind(statement: SQLiteStatement, obj: Any) {
      val entity: EpisodeEntity = obj as EpisodeEntity
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.show)
      statement.bindText(3, entity.title)
      statement.bindText(4, entity.url)
      statement.bindText(5, entity.thumb)
      statement.bindLong(6, entity.seasonNumber)
      statement.bindLong(7, entity.episodeNumber)
      statement.bindLong(8, entity.duration)
      val _tmpShowId: String? = entity.showId
      if (_tmpShowId == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpShowId)
      }
      val _tmpMovieId: String? = entity.movieId
      if (_tmpMovieId == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpMovieId)
      }
      val _tmp: Int = if (entity.audioSupported) 1 else 0
      statement.bindLong(11, _tmp.toLong())
      val _tmp_1: Int = if (entity.videoSupported) 1 else 0
      statement.bindLong(12, _tmp_1.toLong())
      statement.bindText(13, entity.audioFormats)
      statement.bindText(14, entity.id)
    }
  }

  /**
   * Casts obj before inserting and returns the row id SQLite assigns to the inserted row.
   */
  public override fun insertAndReturnId(obj: Any): Long = performBlocking(__db, false, true) { __insertAdapterOfEpisodeEntity.insertAndReturnId(it, obj as EpisodeEntity) }

  public override fun insertAll(items: List<EpisodeEntity>): Unit {
    // All items go in within one transaction, so a conflict on any item throws and the whole batch
    // is rolled back.
    performBlocking(__db, false, true) { __insertAdapterOfEpisodeEntity.insert(it, items) }
  }

  public override fun updateAll(vararg entity: Any?): Unit {
    // Null arguments are dropped before updating, so passing only nulls updates nothing. The count
    // of changed rows from handleMultiple is discarded.
    performBlocking(__db, false, true) { __updateAdapterOfEpisodeEntity.handleMultiple(it, entity.filterNotNull()) }
  }

  /**
   * Returns the new row ids in the order of the input list.
   */
  public override fun insertAndReturnIds(list: List<EpisodeEntity>): List<Long> =
      performBlocking(__db, false, true) { __insertAdapterOfEpisodeEntity.insertAndReturnIdsList(it, list) }

  public override fun upsertAll(items: ArrayList<EpisodeEntity>): Unit {
    // Works like insertAll, but conflicting rows are replaced instead of failing the batch.
    performBlocking(__db, false, true) { __upsertAdapterOfEpisodeEntity.insert(it, items) }
  }

  public override fun deleteAll(items: List<EpisodeEntity>) {
    // Each item is deleted by its id alone, all within one transaction.
    performBlocking(__db, false, true) { __deleteAdapterOfEpisodeEntity.handleMultiple(it, items) }
  }

  public override fun deleteAll(): Unit {
    // There is no WHERE clause, so a single step empties the whole episode table.
    val _sql: String = "DELETE FROM episode"
    performBlocking(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  public override fun deleteById(id: String): Unit {
    // Needs only the id string, unlike deleteAll(items). A missing id deletes nothing.
    val _sql: String = "DELETE FROM episode where id = ?"
    performBlocking(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        // The id is bound as text, matching how the adapters bind it.
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      }
    }
  }

  public override fun getAll(): List<EpisodeEntity> {
    // Rows come sorted by show name, then season, then episode number. An empty table gives an
    // empty list.
    val _sql: String = "Select * from episode order by show,seasonNumber, episodeNumber"
    return performBlocking(__db, true, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        buildList {
          // Each step moves to the next row and returns false after the last one, which ends the
          // loop.
          while (_stmt.step()) {
            val _item: EpisodeEntity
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
            val _tmpShowId: String?
            if (_stmt.isNull(8)) {
              _tmpShowId = null
            } else {
              _tmpShowId = _stmt.getText(8)
            }
            val _tmpMovieId: String?
            if (_stmt.isNull(9)) {
              _tmpMovieId = null
            } else {
              _tmpMovieId = _stmt.getText(9)
            }
            val _tmpAudioSupported: Boolean
            val _tmp: Int
            // The boolean columns hold the 1 or 0 written by the adapters, and any nonzero value
            // reads as true.
            _tmp = _stmt.getLong(10).toInt()
            _tmpAudioSupported = _tmp != 0
            val _tmpVideoSupported: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(11).toInt()
            _tmpVideoSupported = _tmp_1 != 0
            val _tmpAudioFormats: String
            _tmpAudioFormats = _stmt.getText(12)
            _item =
                EpisodeEntity(_tmpId,_tmpShow,_tmpTitle,_tmpUrl,_tmpThumb,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpDuration,_tmpShowId,_tmpMovieId,_tmpAudioSupported,_tmpVideoSupported,_tmpAudioFormats)
            add(_item)
          }
        }
      }
    }
  }

  public override fun count(): Long {
    val _sql: String = "Select count(1) count from episode"
    // Reads without a transaction. An aggregate query without GROUP BY returns one row, and the
    // else branch returns 0 if step ever finds none.
    return performBlocking(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _result: Long
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      }
    }
  }

  public override fun getById(epId: String): EpisodeEntity? {
    // limit 1 stops after the first match, and a null result means no episode has this id.
    val _sql: String = "Select * from episode where id = ? limit 1"
    return performBlocking(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, epId)
        val _result: EpisodeEntity?
        if (_stmt.step()) {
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
          val _tmpShowId: String?
          if (_stmt.isNull(8)) {
            _tmpShowId = null
          } else {
            _tmpShowId = _stmt.getText(8)
          }
          val _tmpMovieId: String?
          if (_stmt.isNull(9)) {
            _tmpMovieId = null
          } else {
            _tmpMovieId = _stmt.getText(9)
          }
          val _tmpAudioSupported: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(10).toInt()
          _tmpAudioSupported = _tmp != 0
          val _tmpVideoSupported: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(11).toInt()
          _tmpVideoSupported = _tmp_1 != 0
          val _tmpAudioFormats: String
          _tmpAudioFormats = _stmt.getText(12)
          _result =
              EpisodeEntity(_tmpId,_tmpShow,_tmpTitle,_tmpUrl,_tmpThumb,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpDuration,_tmpShowId,_tmpMovieId,_tmpAudioSupported,_tmpVideoSupported,_tmpAudioFormats)
        } else {
          _result = null
        }
        _result
      }
    }
  }

  public override fun getByIds(epIds: List<String>): List<EpisodeEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM episode where id in (")
    val _inputSize: Int = epIds.size
    // appendPlaceholders writes one comma-separated question mark per id, so three ids give "where
    // id in (?,?,?)".
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // There is no ORDER BY, so rows do not follow the order of epIds. An id listed twice still
    // matches its row only once, and ids with no row are simply absent.
    return performBlocking(__db, true, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        for (_item: String in epIds) {
          _stmt.bindText(_argIndex, _item)
          // _argIndex starts at 1 because SQLite numbers placeholders from 1, and the values
          // follow the order of epIds.
          _argIndex++
        }
        buildList {
          while (_stmt.step()) {
            val _item_1: EpisodeEntity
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
            val _tmpShowId: String?
            if (_stmt.isNull(8)) {
              _tmpShowId = null
            } else {
              _tmpShowId = _stmt.getText(8)
            }
            val _tmpMovieId: String?
            if (_stmt.isNull(9)) {
              _tmpMovieId = null
            } else {
              _tmpMovieId = _stmt.getText(9)
            }
            val _tmpAudioSupported: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(10).toInt()
            _tmpAudioSupported = _tmp != 0
            val _tmpVideoSupported: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(11).toInt()
            _tmpVideoSupported = _tmp_1 != 0
            val _tmpAudioFormats: String
            _tmpAudioFormats = _stmt.getText(12)
            _item_1 =
                EpisodeEntity(_tmpId,_tmpShow,_tmpTitle,_tmpUrl,_tmpThumb,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpDuration,_tmpShowId,_tmpMovieId,_tmpAudioSupported,_tmpVideoSupported,_tmpAudioFormats)
            add(_item_1)
          }
        }
      }
    }
  }

  public override fun getAllForShow(showId: String): List<EpisodeEntity> {
    // Uses the same sort as getAll, restricted to one showId.
    val _sql: String = "Select * from episode where showId = ? order by show,seasonNumber, episodeNumber"
    return performBlocking(__db, true, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, showId)
        buildList {
          while (_stmt.step()) {
            val _item: EpisodeEntity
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
            val _tmpShowId: String?
            if (_stmt.isNull(8)) {
              _tmpShowId = null
            } else {
              _tmpShowId = _stmt.getText(8)
            }
            val _tmpMovieId: String?
            if (_stmt.isNull(9)) {
              _tmpMovieId = null
            } else {
              _tmpMovieId = _stmt.getText(9)
            }
            val _tmpAudioSupported: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(10).toInt()
            _tmpAudioSupported = _tmp != 0
            val _tmpVideoSupported: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(11).toInt()
            _tmpVideoSupported = _tmp_1 != 0
            val _tmpAudioFormats: String
            _tmpAudioFormats = _stmt.getText(12)
            _item =
                EpisodeEntity(_tmpId,_tmpShow,_tmpTitle,_tmpUrl,_tmpThumb,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpDuration,_tmpShowId,_tmpMovieId,_tmpAudioSupported,_tmpVideoSupported,_tmpAudioFormats)
            add(_item)
          }
        }
      }
    }
  }

  public override fun getAllForSeason(seasonNumber: Long, showId: String): List<EpisodeEntity> {
    // The query object is passed to performBlocking as the connection block, and its untyped
    // result is cast to List<EpisodeEntity>.
    val _stmt = EpisodesBySeasonQuery(showId,seasonNumber)
    return performBlocking(__db, true, true, _stmt) as List<EpisodeEntity>
  }

  public override fun getAllForShowOrdered(showId: String): List<EpisodeEntity> {
    // Sorts only by season and episode, without the show-name key used by getAllForShow.
    return performBlocking(__db, true, true) { readEpisodes(it, "Select * from episode where showId = ? order by seasonNumber, episodeNumber", showId) }
  }

  public override fun getLatestForShow(showId: String): EpisodeEntity? {
    // The descending sort with limit 1 picks the highest season and, within it, the highest
    // episode. With season 1 holding episodes 1 to 10 and season 2 holding episodes 1 to 3, the
    // result is season 2 episode 3. firstOrNull gives null for a show with no episodes.
    return performBlocking(__db, true, false) { readEpisodes(it, "Select * from episode where showId = ? order by seasonNumber desc, episodeNumber desc limit 1", showId).firstOrNull() }
  }

  /**
   * Runs a `SELECT * FROM episode` query with one text argument and reads the rows by position.
   */
  private fun readEpisodes(connection: SQLiteConnection, sql: String, arg: String): List<EpisodeEntity> = connection.prepare(sql).use { _stmt ->
    _stmt.bindText(1, arg)
    // Reads the same 13 positions as the other mappers but compares the boolean columns as Long,
    // so any nonzero value is true without the Int conversion.
    buildList {
      while (_stmt.step()) {
        add(EpisodeEntity(_stmt.getText(0), _stmt.getText(1), _stmt.getText(2), _stmt.getText(3), _stmt.getText(4), _stmt.getLong(5),
            _stmt.getLong(6), _stmt.getLong(7), if (_stmt.isNull(8)) null else _stmt.getText(8), if (_stmt.isNull(9)) null else _stmt.getText(9),
            _stmt.getLong(10) != 0L, _stmt.getLong(11) != 0L, _stmt.getText(12)))
      }
    }
  }
}
