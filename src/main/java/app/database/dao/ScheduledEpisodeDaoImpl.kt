/*
 * Implements ScheduledEpisodeDao for the scheduled_episodes table on top of a Room database.
 * Writes run through performBlocking as writable transactions and plain reads as read-only ones.
 * One-shot episode queries become RxJava Singles through coroutines, and live queries become
 * Observables that re-run whenever a listed table changes. Entity writes go through nested adapter
 * classes that hold the SQL and bind an entity's fields to it, while the other statements are
 * prepared inline on the connection Room supplies, and query objects defined elsewhere map the
 * joined Episode results.
 */
package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase as DatabaseHolder
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.converters.TimestampConverter
import app.database.ScheduleBlock
import app.schedule.model.ScheduledEpisode
import io.reactivex.Observable as EventStream
import io.reactivex.Single
import kotlinx.coroutines.Job
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.rx2.rxSingle
import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import prirelor.quasi.tv.data.model.Episode
import java.util.Date

public class ScheduledEpisodeDaoImpl(
  __db: DatabaseHolder,
) : ScheduledEpisodeDao() {
  public val database: DatabaseHolder

  /**
   * This is the insert adapter the insertAll methods use, so its OR ABORT conflict rule governs
   * them.
   */
  public val __insertAdapterOfScheduledEpisodeEntity: InsertOrAbortAdapter

  public val __deleteAdapterOfScheduledEpisodeEntity: DeleteAdapter

  public val __updateAdapterOfScheduledEpisodeEntity: UpdateAdapter

  init {
    database = __db
    __insertAdapterOfScheduledEpisodeEntity = InsertOrAbortAdapter()
    // The insert-or-replace adapter is built but not kept.
    InsertOrReplaceAdapter()
    __deleteAdapterOfScheduledEpisodeEntity = DeleteAdapter()
    __updateAdapterOfScheduledEpisodeEntity = UpdateAdapter()
  }

  /**
   * The insert runs in a writable transaction, and the action's result is cast through Number so
   * that any integer type becomes the Long row id.
   */
  public override fun insertEpisode(episode: ScheduledEpisodeEntity): Long = (performBlocking(database, false, true, ScheduledEpisodeInsertAction(this, episode)) as Number).toLong()

  /**
   * Returns one row id per item, in list order; a conflict aborts the statement, and the exception
   * ends the transaction without committing it.
   */
  public override fun insertAllReturningIds(items: List<ScheduledEpisodeEntity>): List<Long> = performBlocking(database, false, true) { __insertAdapterOfScheduledEpisodeEntity.insertAndReturnIdsList(it, items) }

  public override fun insertAll(programList: List<ScheduledEpisodeEntity>) {
    performBlocking(database, false, true) { __insertAdapterOfScheduledEpisodeEntity.insert(it, programList) }
  }

  public override fun insertAll(vararg scheduledEpisodes: ScheduledEpisodeEntity) {
    performBlocking(database, false, true) { __insertAdapterOfScheduledEpisodeEntity.insert(it, scheduledEpisodes) }
  }

  public override fun update(episode: ScheduledEpisodeEntity) {
    performBlocking(database, false, true) { __updateAdapterOfScheduledEpisodeEntity.handle(it, episode) }
  }

  public override fun deleteAll() {
    performBlocking(database, false, true) { it.prepare("DELETE FROM scheduled_episodes").use { _stmt -> _stmt.step() } }
  }

  public override fun deleteByEpisodeId(episodeId: String) {
    performBlocking(database, false, true) { it.prepare("DELETE FROM scheduled_episodes WHERE episodeId = ?").use { _stmt -> _stmt.bindText(1, episodeId); _stmt.step() } }
  }

  public override fun replaceForChannel(channelId: Long, ids: ArrayList<Long>) {
    // For ids 7 and 9 the SQL becomes "... AND id IN (?,?)". channelId binds to slot 1 and the ids
    // to slots 2 and 3, so only rows of that channel with a listed id are deleted.
    val builder: StringBuilder = StringBuilder("DELETE FROM scheduled_episodes WHERE channelId = ? AND id IN (")
    // One "?" per id
    appendPlaceholders(builder, ids.size)
    val sql: String = builder.append(")").toString()
    performBlocking(database, false, true) {
      it.prepare(sql).use { _stmt ->
        _stmt.bindLong(1, channelId)
        ids.forEachIndexed { i, id -> _stmt.bindLong(i + 2, id) }
        _stmt.step()
      }
    }
  }

  public override fun deleteAllForChannel(channelId: Long) {
    performBlocking(database, false, true) { it.prepare("DELETE FROM scheduled_episodes WHERE channelId = ?").use { _stmt -> _stmt.bindLong(1, channelId); _stmt.step() } }
  }

  public override fun deleteBefore(episodeTime: Date) {
    // Dates bind as their millisecond time and the comparison is strict, so a row ending exactly
    // at episodeTime is kept.
    performBlocking(database, false, true) { it.prepare("DELETE FROM scheduled_episodes WHERE endDate < ?").use { _stmt -> _stmt.bindLong(1, episodeTime.time); _stmt.step() } }
  }

  /**
   * Columns are read by position, following the explicit column list, and dates are rebuilt
   * directly from the stored millisecond values; the id is set separately after the entity is
   * constructed.
   */
  public override fun getAll(): List<ScheduledEpisodeEntity> = performBlocking(database, true, true) { it.prepare("SELECT channelId, episodeId, startDate, endDate, duration, id FROM scheduled_episodes").use { _stmt ->
    val _result = mutableListOf<ScheduledEpisodeEntity>()
    while (_stmt.step()) {
      _result.add(ScheduledEpisodeEntity(_stmt.getLong(0), _stmt.getText(1), Date(_stmt.getLong(2)), Date(_stmt.getLong(3)), _stmt.getLong(4)).apply { id = _stmt.getLong(5) })
    }
    _result
  } }

  public override fun getDetailedForChannel(
    id: Long,
  ): List<ScheduledEpisode> = performBlocking(database, true, true, ScheduledEpisodesQuery2(id))

  /**
   * The query returns Any?, so the list is cast unchecked, and the annotation silences that
   * warning.
   */
  @Suppress("UNCHECKED_CAST")
  public override fun getForChannel(id: Long): List<ScheduledEpisodeEntity> =
      performBlocking(database, true, true, ScheduledEpisodesByChannelQuery(id)) as List<ScheduledEpisodeEntity>

  /**
   * rxSingle rejects a context that carries a Job, so the Job is removed from the query context.
   * The query runs when the Single is subscribed, emits its list once and completes, and does not
   * re-run on later changes.
   */
  public override fun observeForChannelAfter(channelId: Long, now: Date): Single<List<Episode>> =
      rxSingle(database.getQueryContext().minusKey(Job)) { performSuspending(database, true, false, ProfileScheduleQuery(channelId, now)) }

  public override fun observeAfter(now: Date): Single<List<Episode>> =
      rxSingle(database.getQueryContext().minusKey(Job)) { performSuspending(database, true, false, ScheduledEpisodesAfterQuery(null, now)) }

  /**
   * This read runs outside a transaction, and its result is cast to a nullable Episode, so the
   * block may yield null.
   */
  public override fun getEpisodeAt(channelId: Long, date: Date): Episode? = performBlocking(database, true, false, ScheduleBlock(date,
      channelId, 1)) as Episode?

  public override fun observeEpisodesForChannel(channelId: Long, date: Date): EventStream<List<Episode>> {
    // A change to any of these tables re-runs the query and emits a new list;
    // profile_channel_relation is watched here as well, unlike in the two stream methods below.
    val tables = arrayOf("scheduled_episodes", "episode", "channel", "profile_channel_relation")
    return createFlow(database, true, tables, ScheduledEpisodesAfterQuery(channelId, date)).asObservable(database.getQueryContext())
  }

  public override fun observeEpisodesAfter(now: Date): EventStream<List<Episode>> {
    val tables = arrayOf("scheduled_episodes", "episode", "channel")
    return createFlow(database, true, tables, ScheduledEpisodesAfterQuery(null, now)).asObservable(database.getQueryContext())
  }

  public override fun observeEpisodesAfterForChannel(channelId: Long, startDate: Date): EventStream<List<Episode>> {
    val tables = arrayOf("scheduled_episodes", "episode", "channel")
    return createFlow(database, true, tables, ChannelScheduleQuery(channelId, startDate)).asObservable(database.getQueryContext())
  }

  public class InsertOrAbortAdapter : EntityInsertAdapter<Any?>() {
    /**
     * OR ABORT makes a conflicting insert throw instead of overwriting. nullif turns an id of 0
     * into NULL, so with an INTEGER PRIMARY KEY column an unsaved entity gets a new rowid rather
     * than a stored 0.
     */
    override fun createQuery(): String = "INSERT OR ABORT INTO `scheduled_episodes` (`channelId`,`episodeId`,`startDate`,`endDate`,`duration`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))"

    override fun bind(statement: SQLiteStatement, o: Any?) {
      val entity = o as ScheduledEpisodeEntity
      statement.bindLong(1, entity.channelId)
      statement.bindText(2, entity.episodeId)
      // The converter may return null for a date, in which case the column is bound to NULL rather
      // than a number.
      val _tmp: Long? = TimestampConverter.toTimestamp(entity.startDate)
      if (_tmp == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmp)
      }
      val _tmp_1: Long? = TimestampConverter.toTimestamp(entity.endDate)
      if (_tmp_1 == null) {
        statement.bindNull(4)
      } else {
        statement.bindLong(4, _tmp_1)
      }
      statement.bindLong(5, entity.duration)
      statement.bindLong(6, entity.id)
    }
  }

  public class InsertOrReplaceAdapter : EntityInsertAdapter<Any?>() {
    /**
     * This adapter differs from the abort adapter only in OR REPLACE, which deletes any row that
     * conflicts on a unique key before inserting.
     */
    override fun createQuery(): String = "INSERT OR REPLACE INTO `scheduled_episodes` (`channelId`,`episodeId`,`startDate`,`endDate`,`duration`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))"

    override fun bind(statement: SQLiteStatement, o: Any?) {
      val entity = o as ScheduledEpisodeEntity
      statement.bindLong(1, entity.channelId)
      statement.bindText(2, entity.episodeId)
      val _tmp: Long? = TimestampConverter.toTimestamp(entity.startDate)
      if (_tmp == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmp)
      }
      val _tmp_1: Long? = TimestampConverter.toTimestamp(entity.endDate)
      if (_tmp_1 == null) {
        statement.bindNull(4)
      } else {
        statement.bindLong(4, _tmp_1)
      }
      statement.bindLong(5, entity.duration)
      statement.bindLong(6, entity.id)
    }
  }

  public class DeleteAdapter : EntityDeleteOrUpdateAdapter<Any?>() {
    /**
     * Rows are matched on id alone, so the entity's other fields play no part in the delete.
     */
    override fun createQuery(): String = "DELETE FROM `scheduled_episodes` WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, o: Any?) {
      val entity = o as ScheduledEpisodeEntity
      statement.bindLong(1, entity.id)
    }
  }

  public class UpdateAdapter : EntityDeleteOrUpdateAdapter<Any?>() {
    /**
     * The row is matched on its current id, and binding the same id to the SET and WHERE slots
     * keeps the key unchanged.
     */
    override fun createQuery(): String = "UPDATE OR ABORT `scheduled_episodes` SET `channelId` = ?,`episodeId` = ?,`startDate` = ?,`endDate` = ?,`duration` = ?,`id` = ? WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, o: Any?) {
      val entity = o as ScheduledEpisodeEntity
      statement.bindLong(1, entity.channelId)
      statement.bindText(2, entity.episodeId)
      val _tmp: Long? = TimestampConverter.toTimestamp(entity.startDate)
      if (_tmp == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmp)
      }
      val _tmp_1: Long? = TimestampConverter.toTimestamp(entity.endDate)
      if (_tmp_1 == null) {
        statement.bindNull(4)
      } else {
        statement.bindLong(4, _tmp_1)
      }
      statement.bindLong(5, entity.duration)
      statement.bindLong(6, entity.id)
      // Slot 7 is the WHERE id, the same value as the SET id in slot 6.
      statement.bindLong(7, entity.id)
    }
  }

  public override fun deleteAll(items: List<ScheduledEpisodeEntity>) {
    // Runs one delete per entity inside a single transaction, and an entity whose id matches no
    // row deletes nothing.
    performBlocking(database, false, true) { __deleteAdapterOfScheduledEpisodeEntity.handleMultiple(it, items) }
  }
}
