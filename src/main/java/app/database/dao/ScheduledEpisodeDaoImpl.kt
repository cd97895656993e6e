package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import app.batch.ScheduledEpisodeInsertAllReturningIdsAction
import app.converters.TimestampConverter
import app.coroutines.JobHandle
import androidx.room.util.performBlocking
import app.flows.FlowWrapper
import app.loaders.ScheduledEpisodeGetAllAction
import app.model.ScheduledEpisodeDetails
import app.operations.TextKeyAction
import androidx.room.RoomDatabase
import app.persistence.QueryCoroutine
import app.publish.FlowPublisher
import app.publish.SingleSubscription
import app.query.QuerySupport
import app.reactive.PublisherAdapter
import app.single.SingleResult
import androidx.sqlite.SQLiteStatement
import app.streams.EventStream
import app.tasks.ScheduledEpisodeGetEpisodeAtQuery
import app.tasks.ScheduledEpisodeInsertAllAction
import app.tasks.ScheduledEpisodeObserveEpisodesAfterQuery
import app.text.StringBuilders
import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import prirelor.quasi.tv.data.model.Episode
import java.util.Date

public class ScheduledEpisodeDaoImpl(
  __db: RoomDatabase,
) : ScheduledEpisodeDao() {
  public val database: RoomDatabase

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
   * The result is read through Number so any boxed numeric type converts to the row id as a Long.
   */
  public override fun insertEpisode(episode: ScheduledEpisodeEntity): Long = (performBlocking(database, false, true, ScheduledEpisodeInsertAction(this, episode)) as Number).toLong()

  @Suppress("UNCHECKED_CAST")
  public override fun insertAllReturningIds(items: List<ScheduledEpisodeEntity>): List<Long> = performBlocking(database, false, true, ScheduledEpisodeInsertAllReturningIdsAction(3, this, items)) as List<Long>

  public override fun insertAll(programList: List<ScheduledEpisodeEntity>) {
    performBlocking(database, false, true, ScheduledEpisodeInsertAllAction(4, this, programList))
  }

  public override fun insertAll(vararg scheduledEpisodes: ScheduledEpisodeEntity) {
    performBlocking(database, false, true, io.ktor.client.engine.cio.d_2(3, this, scheduledEpisodes))
  }

  public override fun deleteAll() {
    performBlocking(database, false, true, io.ktor.server.engine.j_2(4))
  }

  public override fun deleteByEpisodeId(episodeId: String) {
    performBlocking(database, false, true, TextKeyAction(episodeId, 2))
  }

  public override fun replaceForChannel(channelId: Long, ids: ArrayList<Long>) {
    // The statement text depends on ids.size, so it is built on every call. With three ids it ends
    // "id IN (?,?,?)". Only rows matching both the channel and one of the ids are deleted.
    val builder: StringBuilder = StringBuilders.create("DELETE FROM scheduled_episodes WHERE channelId = ? AND id IN (")
    // One "?" per id
    QuerySupport.appendPlaceholders(builder, ids.size)
    val sql: String = builder.append(")").toString()
    performBlocking(database, false, true, ScheduledEpisodeReplaceForChannelAction(channelId, sql, ids))
  }

  public override fun deleteAllForChannel(channelId: Long) {
    performBlocking(database, false, true, ScheduledEpisodeDeleteAllForChannelAction(channelId, 1))
  }

  public override fun deleteBefore(episodeTime: Date) {
    performBlocking(database, false, true, io.ktor.client.plugins.sse.f_2(episodeTime, 7))
  }

  @Suppress("UNCHECKED_CAST")
  public override fun getAll(): List<ScheduledEpisodeEntity> = performBlocking(database, true, true, ScheduledEpisodeGetAllAction(5)) as List<ScheduledEpisodeEntity>

  @Suppress("UNCHECKED_CAST")
  public override fun getDetailedForChannel(
    id: Long,
  ): List<ScheduledEpisodeDetails> = performBlocking(database, true, true, ScheduledEpisodeGetDetailedForChannelAction(id)) as List<ScheduledEpisodeDetails>

  @Suppress("UNCHECKED_CAST")
  public override fun getForChannel(id: Long): List<ScheduledEpisodeEntity> =
      performBlocking(database, true, true, ScheduledEpisodeGetForChannelAction(id)) as List<ScheduledEpisodeEntity>

  public override fun observeForChannelAfter(channelId: Long, now: Date): SingleResult<*> {
    val query = ScheduledEpisodeObserveForChannelAfterQuery(channelId, now)
    val db = database
    val context = db.getQueryContext()
    val jobKey = JobHandle.Key
    // Removing the job key leaves the query context without a job, which the check below requires.
    val singleContext = context.minusKey(jobKey)
    val coroutine = QueryCoroutine(db, query, null)
    // The single's lifecycle belongs to its Disposable, so its context may not carry a job.
    if (singleContext.get(jobKey) != null) {
      throw IllegalArgumentException("Single context cannot contain job in it.Its lifecycle should be managed via Disposable handle. Had $singleContext")
    }
    val source = SingleSubscription(singleContext, coroutine)
    return SingleResult(source)
  }

  public override fun observeAfter(now: Date): SingleResult<*> {
    val query = io.ktor.server.routing.a_2(now, 1)
    val db = database
    val context = db.getQueryContext()
    val jobKey = JobHandle.Key
    val singleContext = context.minusKey(jobKey)
    val coroutine = QueryCoroutine(db, query, null)
    // The single's lifecycle belongs to its Disposable, so its context may not carry a job.
    if (singleContext.get(jobKey) != null) {
      throw IllegalArgumentException("Single context cannot contain job in it.Its lifecycle should be managed via Disposable handle. Had $singleContext")
    }
    val source = SingleSubscription(singleContext, coroutine)
    return SingleResult(source)
  }

  /**
   * The result may be null, and the nullable cast passes that through as no episode.
   */
  public override fun getEpisodeAt(channelId: Long, date: Date): Episode? = performBlocking(database, true, false, ScheduledEpisodeGetEpisodeAtQuery(date,
      channelId, 1)) as Episode?

  public override fun observeEpisodesForChannel(channelId: Long, date: Date): EventStream<List<Episode>> {
    // This is the only observe method whose table list includes profile_channel_relation.
    val tables = arrayOf("scheduled_episodes", "episode", "channel", "profile_channel_relation")
    val query = ScheduledEpisodeObserveEpisodesForChannelQuery(channelId, date)
    val db = database
    val flow = QuerySupport.createFlow(db, true, tables, query)
    val wrapped = FlowWrapper(flow)
    val context = db.getQueryContext()
    val publisher = FlowPublisher(context, wrapped)
    return PublisherAdapter<List<Episode>>(publisher).toStream()
  }

  public override fun observeEpisodesAfter(now: Date): EventStream<List<Episode>> {
    val tables = arrayOf("scheduled_episodes", "episode", "channel")
    val query = ScheduledEpisodeObserveEpisodesAfterQuery(now, 3)
    val db = database
    val flow = QuerySupport.createFlow(db, true, tables, query)
    val wrapped = FlowWrapper(flow)
    val context = db.getQueryContext()
    val publisher = FlowPublisher(context, wrapped)
    return PublisherAdapter<List<Episode>>(publisher).toStream()
  }

  public override fun observeEpisodesAfterForChannel(channelId: Long, startDate: Date): EventStream<List<Episode>> {
    val tables = arrayOf("scheduled_episodes", "episode", "channel")
    val query = ScheduledEpisodeObserveEpisodesAfterForChannelQuery(channelId, startDate)
    val db = database
    val flow = QuerySupport.createFlow(db, true, tables, query)
    val wrapped = FlowWrapper(flow)
    val context = db.getQueryContext()
    val publisher = FlowPublisher(context, wrapped)
    return PublisherAdapter<List<Episode>>(publisher).toStream()
  }

  public class InsertOrAbortAdapter : EntityInsertAdapter<Any?>() {
    /**
     * An entity whose id is still 0 binds NULL for the id column through nullif; any other id is
     * written as given. A row that breaks a constraint aborts the statement.
     */
    override fun createQuery(): String = "INSERT OR ABORT INTO `scheduled_episodes` (`channelId`,`episodeId`,`startDate`,`endDate`,`duration`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))"

    /**
     * Bind positions 1 to 6 follow the column order in the SQL above, so adding a column means
     * changing both together.
     */
    override fun bind(statement: SQLiteStatement, o: Any?) {
      val entity = o as ScheduledEpisodeEntity
      statement.bindLong(1, entity.channelId)
      statement.bindText(2, entity.episodeId)
      // A null start date is stored as SQL NULL rather than as a number; the end date below is
      // handled the same way.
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
     * Binds exactly like the abort adapter, but a conflicting row is replaced instead of failing
     * the statement.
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
     * Only the id is read from the entity; its other fields play no part in which row is deleted.
     */
    override fun createQuery(): String = "DELETE FROM `scheduled_episodes` WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, o: Any?) {
      val entity = o as ScheduledEpisodeEntity
      statement.bindLong(1, entity.id)
    }
  }

  public class UpdateAdapter : EntityDeleteOrUpdateAdapter<Any?>() {
    /**
     * The id is bound twice: position 6 sets the stored id and position 7 picks the row, both from
     * entity.id.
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
      // Position 7 is the WHERE key, so an entity whose id matches no row updates nothing.
      statement.bindLong(7, entity.id)
    }
  }
}
