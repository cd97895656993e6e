/*
 * Maps rows of the channel table to ChannelEntity objects for the ChannelDao contract, using
 * Room's connection helpers rather than cursors. Writes go through three statement adapters that
 * init builds once; each binds an entity's fields to fixed parameter positions, and every write
 * runs inside performBlocking as a transaction. One-shot reads also use performBlocking. The
 * observe methods wrap a query in createFlow, which reruns it whenever a listed table changes, and
 * turn that Flow into an RxJava Observable on the database's query context. Every reader decodes
 * rows the same way: it looks up column indexes by name, steps through the rows, turns the integer
 * flags into booleans and checks ownerId for NULL before parsing it.
 */
package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase as DatabaseHolder
import androidx.room.util.performBlocking
import androidx.room.util.getColumnIndexOrThrow as getColumnIndexOfName
import io.reactivex.Observable
import kotlinx.coroutines.rx2.asObservable
import androidx.room.coroutines.createFlow
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import androidx.sqlite.SQLiteConnection as SqliteConnection
import androidx.sqlite.SQLiteStatement as SqliteStatement

/**
 * Keeps the database so each method can borrow a connection from it; the adapters below are
 * created once per instance and reused by every call.
 */
class ChannelDaoImpl(val __db: DatabaseHolder) : ChannelDao() {
  /**
   * The insert uses OR ABORT, so a row that breaks a constraint fails the statement instead of
   * replacing the stored row, and the exception propagates out of performBlocking.
   */
  val insertAdapter: EntityInsertAdapter<ChannelEntity>

  /**
   * Deletes by primary key only; the other fields of the entity passed in are ignored.
   */
  val deleteAdapter: EntityDeleteOrUpdateAdapter<ChannelEntity>

  /**
   * Rewrites every column of the row whose id equals the entity's id.
   */
  val updateAdapter: EntityDeleteOrUpdateAdapter<ChannelEntity>

  init {
    // Parameter positions 1 to 6 follow the column list in createQuery; if one side is reordered
    // without the other, values land in the wrong columns.
    this.insertAdapter = object : EntityInsertAdapter<ChannelEntity>() {
      public override fun bind(statement: SqliteStatement, entity: ChannelEntity) {
        // name and rules are bound with bindText and no null branch, so both columns always get a
        // text value.
        statement.bindText(1, entity.name)
        statement.bindText(2, entity.rules)
        // Booleans are stored as integers, 1 for true and 0 for false; the readers below turn them
        // back into booleans with != 0.
        val tmp = if (entity.custom) {
          1L
        } else {
          0L
        }
        statement.bindLong(3, tmp)
        val tmp_1 = if (entity.hidden) {
          1L
        } else {
          0L
        }
        statement.bindLong(4, tmp_1)
        // Copying to a local lets the smart cast from Long? to Long apply; a null ownerId is bound
        // as SQL NULL.
        val _tmpownerId: Long? = entity.ownerId
        if (_tmpownerId == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpownerId)
        }
        // The id is bound last because it fills the nullif(?, 0) slot.
        statement.bindLong(6, entity.id)
      }

      // nullif(?, 0) sends an id of 0 as NULL, so an entity with id 0 gets a row id chosen by
      // SQLite, which insert reads back through lastInsertRowId. For example, id 0 gives a
      // generated id, while id 5 is written as 5 and aborts if a row 5 already exists.
      public override fun createQuery(): String =
          "INSERT OR ABORT INTO `channel` (`name`,`rules`,`custom`,`hidden`,`ownerId`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))"
    }
    // The INSERT OR REPLACE adapter is created but never stored or used.
    object : EntityInsertAdapter<ChannelEntity>() {
      /**
       * Binds in the same order as the insert adapter above; only the conflict clause in its query
       * differs.
       */
      public override fun bind(statement: SqliteStatement, entity: ChannelEntity) {
        statement.bindText(1, entity.name)
        statement.bindText(2, entity.rules)
        val tmp = if (entity.custom) {
          1L
        } else {
          0L
        }
        statement.bindLong(3, tmp)
        val tmp_1 = if (entity.hidden) {
          1L
        } else {
          0L
        }
        statement.bindLong(4, tmp_1)
        val _tmpownerId: Long? = entity.ownerId
        if (_tmpownerId == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpownerId)
        }
        statement.bindLong(6, entity.id)
      }

      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `channel` (`name`,`rules`,`custom`,`hidden`,`ownerId`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))"
    }
    this.deleteAdapter = object : EntityDeleteOrUpdateAdapter<ChannelEntity>() {
      // Only position 1 is bound, the id that the WHERE clause matches.
      public override fun bind(statement: SqliteStatement, entity: ChannelEntity) {
        statement.bindLong(1, entity.id)
      }

      public override fun createQuery(): String =
          "DELETE FROM `channel` WHERE `id` = ?"
    }
    // Binds seven parameters: the six SET values, then the id again for the WHERE clause.
    this.updateAdapter = object : EntityDeleteOrUpdateAdapter<ChannelEntity>() {
      public override fun bind(statement: SqliteStatement, entity: ChannelEntity) {
        statement.bindText(1, entity.name)
        statement.bindText(2, entity.rules)
        val tmp = if (entity.custom) {
          1L
        } else {
          0L
        }
        statement.bindLong(3, tmp)
        val tmp_1 = if (entity.hidden) {
          1L
        } else {
          0L
        }
        statement.bindLong(4, tmp_1)
        val _tmpownerId: Long? = entity.ownerId
        if (_tmpownerId == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpownerId)
        }
        statement.bindLong(6, entity.id)
        // Because the same id fills both SET id and WHERE id, an update never moves a row to
        // another id, and an entity whose id matches no row changes nothing.
        statement.bindLong(7, entity.id)
      }

      public override fun createQuery(): String =
          "UPDATE OR ABORT `channel` SET `name` = ?,`rules` = ?,`custom` = ?,`hidden` = ?,`ownerId` = ?,`id` = ? WHERE `id` = ?"
    }
  }

  /**
   * handleMultiple runs the delete once per item inside the single transaction; an id with no
   * matching row affects zero rows and raises no error.
   */
  public override fun delete(items: List<ChannelEntity>) {
    return performBlocking(__db, false, true, fun(_connection: SqliteConnection): Unit {
      deleteAdapter.handleMultiple(_connection, items)
    })
  }

  /**
   * The insert and the row-id read share one connection inside the same transaction, and SQLite
   * keeps last_insert_rowid per connection, so the two calls must stay together in this block.
   */
  public override fun insert(item: ChannelEntity): Long = performBlocking(__db, false, true, fun(_connection: SqliteConnection): Long {
    insertAdapter.insert(_connection, item)
    return lastInsertRowId(_connection)
  })

  /**
   * Returns ids in the same order as items; for two new entities with id 0, if SQLite assigns 9
   * and 10 the result is [9, 10]. If any insert aborts, the exception ends the transaction and no
   * list is returned.
   */
  public override fun insertAll(items: List<ChannelEntity>): List<Long> = performBlocking(__db, false, true, fun(_connection: SqliteConnection): List<Long> {
    val _result: MutableList<Long> = mutableListOf<Long>()
    for (_item in items) {
      insertAdapter.insert(_connection, _item)
      _result.add(lastInsertRowId(_connection))
    }
    return _result
  })

  /**
   * Reads without a transaction; the query and its result handling live in ChannelUsageCountQuery,
   * which is built with the channel id.
   */
  public override fun countProfiles(channelId: Long): Long = performBlocking(__db, true, false, ChannelUsageCountQuery(channelId))

  /**
   * Each entity is matched by its id; one that aborts on a constraint stops the whole batch.
   */
  public override fun update(items: Array<ChannelEntity>) {
    return performBlocking(__db, false, true, fun(_connection: SqliteConnection): Unit {
      updateAdapter.handleMultiple(_connection, items)
    })
  }

  /**
   * Counts channels linked to the profile through profile_channel_relation. The join yields one
   * row per link, so a channel with two link rows for the same profile is counted twice.
   */
  public override fun countChannels(profileId: Long): Int = performBlocking(__db, false, true, fun(_connection: SqliteConnection): Int {
        val _stmt: SqliteStatement = _connection.prepare("\n        SELECT COUNT(*) FROM channel c\n        INNER JOIN profile_channel_relation pc ON c.id = pc.channelId \n        WHERE pc.profileId = ?\n    ")
        var _result: Int
        try {
          var _argIndex: Int = 1
          _stmt.bindLong(_argIndex, profileId)
          val _tmp: Int
          // COUNT(*) always yields one row, so the 0 branch only guards against step() finding
          // none.
          if (_stmt.step()) {
            val _tmp_1: Int
            // The 64-bit count is narrowed to Int to match the return type.
            _tmp_1 = _stmt.getLong(0).toInt()
            _tmp = _tmp_1
          } else {
            _tmp = 0
          }
          _result = _tmp
        } finally {
          _stmt.close()
        }
        return _result
      })

  /**
   * Removes every channel row in one statement and returns nothing about how many rows went.
   */
  public override fun deleteAllChannels() {
    return performBlocking(__db, false, true, fun(_connection: SqliteConnection): Unit {
        // Without a WHERE clause, this empties the whole table.
        val _stmt: SqliteStatement = _connection.prepare("DELETE FROM channel")
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  public override fun clearChannelRules() {
    return performBlocking(__db, false, true, fun(_connection: SqliteConnection): Unit {
        // Sets the rules column of every row to the literal '[]', the same value that
        // observeChannelCount and observeChannelsByMovie put into the entities they build.
        val _stmt: SqliteStatement = _connection.prepare("UPDATE channel\n    SET rules = '[]'")
        try {
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Deleting an id that does not exist leaves the table unchanged and raises no error.
   */
  public override fun deleteChannel(id: Long) {
    return performBlocking(__db, false, true, fun(_connection: SqliteConnection): Unit {
        val _stmt: SqliteStatement = _connection.prepare("\n        DELETE FROM channel WHERE id = ?\n    ")
        try {
          var _argIndex: Int = 1
          // The only placeholder is the row id to remove.
          _stmt.bindLong(_argIndex, id)
          _stmt.step()
        } finally {
          _stmt.close()
        }
      })
  }

  /**
   * Runs its query in a transaction and reruns it whenever the channel table changes, emitting a
   * fresh full list each time; changes to other tables alone cause no new emission.
   */
  public override fun observeAllChannels(): Observable<List<ChannelEntity>> = createFlow(__db, true, arrayOf("channel"), fun(_connection: SqliteConnection): List<ChannelEntity> {
        // Sorting by custom DESC puts rows with custom = 1 ahead of rows with custom = 0, and
        // names sort ascending within each group: (A, 0), (Z, 1), (B, 0) come out as Z, A, B.
        val _stmt: SqliteStatement = _connection.prepare("SELECT * FROM channel ORDER BY custom DESC, name ASC")
        try {
        // Indexes are looked up by name once per run rather than once per row, and a missing
        // column throws instead of reading the wrong position.
        val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
        val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
        val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
        val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
        val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
        val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
        // A table with no rows gives an empty list, never null.
        val _result: MutableList<ChannelEntity> = mutableListOf<ChannelEntity>()
        while (_stmt.step()) {
          val _item: ChannelEntity
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRules: String
          _tmpRules = _stmt.getText(_columnIndexOfRules)
          val _tmpCustom: Boolean
          // The integer flag is read as text and parsed, so "1" becomes true and "0" false; any
          // other non-zero value also counts as true.
          _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
          val _tmpHidden: Boolean
          _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
          val _tmpOwnerId: Long?
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _tmpOwnerId = null
          } else {
            _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
          }
          val _tmpId: Long
          _tmpId = _stmt.getText(_columnIndexOfId).toLong()
          // The arguments follow the entity's constructor order: name, rules, custom, hidden,
          // ownerId, id.
          _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
          _result.add(_item)
        }
        return _result
        } finally {
          // Closing in finally releases the statement even when a column lookup or a parse throws.
          _stmt.close()
        }
      }).asObservable(__db.getQueryContext())

  /**
   * Watches both channel and profile_channel_relation, so linking or unlinking a channel for this
   * profile re-emits, as do edits to the channels themselves.
   */
  public override fun observeChannelsByProfile(id: Long): Observable<List<ChannelEntity>> = createFlow(__db, true, arrayOf("channel", "profile_channel_relation"), fun(_connection: SqliteConnection): List<ChannelEntity> {
        // SELECT c.* returns only channel columns, so the name lookups below read channel's own id
        // and not the relation row's id.
        val _stmt: SqliteStatement = _connection.prepare("\n        SELECT c.* \n        FROM channel AS c\n        INNER JOIN profile_channel_relation AS pcr ON c.id = pcr.channelId\n        WHERE pcr.profileId = ?\n        ORDER BY c.custom DESC, c.name ASC\n    ")
        try {
          var _argIndex: Int = 1
          // The id argument is bound as pcr.profileId.
          _stmt.bindLong(_argIndex, id)
          val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
          val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
          val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
          val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
          val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
          val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
          val _result: MutableList<ChannelEntity> = mutableListOf<ChannelEntity>()
          while (_stmt.step()) {
            val _item: ChannelEntity
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpRules: String
            _tmpRules = _stmt.getText(_columnIndexOfRules)
            val _tmpCustom: Boolean
            _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
            val _tmpHidden: Boolean
            _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
            val _tmpOwnerId: Long?
            if (_stmt.isNull(_columnIndexOfOwnerId)) {
              _tmpOwnerId = null
            } else {
              _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
            }
            val _tmpId: Long
            _tmpId = _stmt.getText(_columnIndexOfId).toLong()
            _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
      }).asObservable(__db.getQueryContext())

  /**
   * Runs its query without a transaction. It emits only rows with hidden = 0, in the same
   * custom-then-name order as observeAllChannels.
   */
  public override fun observeEnabledChannels(): Observable<List<ChannelEntity>> = createFlow(__db, false, arrayOf("channel"), fun(_connection: SqliteConnection): List<ChannelEntity> {
        val _stmt: SqliteStatement = _connection.prepare("\n        SELECT * \n        FROM channel \n        WHERE hidden = 0 \n        ORDER BY custom DESC, name ASC\n    ")
        try {
        val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
        val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
        val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
        val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
        val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
        val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
        val _result: MutableList<ChannelEntity> = mutableListOf<ChannelEntity>()
        while (_stmt.step()) {
          val _item: ChannelEntity
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRules: String
          _tmpRules = _stmt.getText(_columnIndexOfRules)
          val _tmpCustom: Boolean
          _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
          val _tmpHidden: Boolean
          _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
          val _tmpOwnerId: Long?
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _tmpOwnerId = null
          } else {
            _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
          }
          val _tmpId: Long
          _tmpId = _stmt.getText(_columnIndexOfId).toLong()
          _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
          _result.add(_item)
        }
        return _result
        } finally {
          _stmt.close()
        }
      }).asObservable(__db.getQueryContext())

  /**
   * Binds the id argument as pc.profileId and orders the rows like the other profile queries.
   * Because it selects * across the join, the result also carries the relation table's columns.
   */
  public override fun observeChannelsByCategory(id: Long): Observable<List<ChannelEntity>> = createFlow(__db, false, arrayOf("channel", "profile_channel_relation"), fun(_connection: SqliteConnection): List<ChannelEntity> {
        val _stmt: SqliteStatement = _connection.prepare("\n        SELECT * FROM channel c\n        INNER JOIN profile_channel_relation pc ON c.id = pc.channelId\n        WHERE pc.profileId = ?\n        ORDER BY c.custom DESC, c.name ASC\n    ")
        try {
          var _argIndex: Int = 1
          _stmt.bindLong(_argIndex, id)
          val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
          val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
          val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
          val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
          val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
          val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
          val _result: MutableList<ChannelEntity> = mutableListOf<ChannelEntity>()
          while (_stmt.step()) {
            val _item: ChannelEntity
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpRules: String
            _tmpRules = _stmt.getText(_columnIndexOfRules)
            val _tmpCustom: Boolean
            _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
            val _tmpHidden: Boolean
            _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
            val _tmpOwnerId: Long?
            if (_stmt.isNull(_columnIndexOfOwnerId)) {
              _tmpOwnerId = null
            } else {
              _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
            }
            val _tmpId: Long
            _tmpId = _stmt.getText(_columnIndexOfId).toLong()
            _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
      }).asObservable(__db.getQueryContext())

  /**
   * Blocking read in a transaction with no ORDER BY, so rows come back in whatever order SQLite
   * returns them; getChannelList returns the same rows sorted.
   */
  public override fun getChannelsSnapshot(): List<ChannelEntity> = performBlocking(__db, true, true, fun(_connection: SqliteConnection): List<ChannelEntity> {
        val _stmt: SqliteStatement = _connection.prepare("SELECT * FROM channel")
        try {
        val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
        val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
        val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
        val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
        val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
        val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
        val _result: MutableList<ChannelEntity> = mutableListOf<ChannelEntity>()
        while (_stmt.step()) {
          val _item: ChannelEntity
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRules: String
          _tmpRules = _stmt.getText(_columnIndexOfRules)
          val _tmpCustom: Boolean
          _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
          val _tmpHidden: Boolean
          _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
          val _tmpOwnerId: Long?
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _tmpOwnerId = null
          } else {
            _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
          }
          val _tmpId: Long
          _tmpId = _stmt.getText(_columnIndexOfId).toLong()
          _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
          _result.add(_item)
        }
        return _result
        } finally {
          _stmt.close()
        }
      })

  /**
   * Returns the same rows in the same order as observeAllChannels, but without a transaction; the
   * backticks around custom and name do not change the query.
   */
  public override fun observeChannelsOrdered(): Observable<List<ChannelEntity>> = createFlow(__db, false, arrayOf("channel"), fun(_connection: SqliteConnection): List<ChannelEntity> {
        val _stmt: SqliteStatement = _connection.prepare("SELECT * FROM channel ORDER BY `custom` DESC, `name` ASC")
        try {
        val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
        val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
        val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
        val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
        val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
        val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
        val _result: MutableList<ChannelEntity> = mutableListOf<ChannelEntity>()
        while (_stmt.step()) {
          val _item: ChannelEntity
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRules: String
          _tmpRules = _stmt.getText(_columnIndexOfRules)
          val _tmpCustom: Boolean
          _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
          val _tmpHidden: Boolean
          _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
          val _tmpOwnerId: Long?
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _tmpOwnerId = null
          } else {
            _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
          }
          val _tmpId: Long
          _tmpId = _stmt.getText(_columnIndexOfId).toLong()
          _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
          _result.add(_item)
        }
        return _result
        } finally {
          _stmt.close()
        }
      }).asObservable(__db.getQueryContext())

  /**
   * Applies the same filter and order as observeChannelsByProfile, but without a transaction; a
   * plain JOIN behaves as an INNER JOIN.
   */
  public override fun observeChannelsByOwner(id: Long): Observable<List<ChannelEntity>> = createFlow(__db, false, arrayOf("channel", "profile_channel_relation"), fun(_connection: SqliteConnection): List<ChannelEntity> {
        val _stmt: SqliteStatement = _connection.prepare("\n        SELECT c.* \n        FROM `channel` c\n        JOIN profile_channel_relation pcr ON c.id = pcr.channelId\n        WHERE pcr.profileId = ?\n        ORDER BY c.`custom` DESC, c.`name` ASC\n    ")
        try {
          var _argIndex: Int = 1
          _stmt.bindLong(_argIndex, id)
          val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
          val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
          val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
          val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
          val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
          val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
          val _result: MutableList<ChannelEntity> = mutableListOf<ChannelEntity>()
          while (_stmt.step()) {
            val _item: ChannelEntity
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpRules: String
            _tmpRules = _stmt.getText(_columnIndexOfRules)
            val _tmpCustom: Boolean
            _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
            val _tmpHidden: Boolean
            _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
            val _tmpOwnerId: Long?
            if (_stmt.isNull(_columnIndexOfOwnerId)) {
              _tmpOwnerId = null
            } else {
              _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
            }
            val _tmpId: Long
            _tmpId = _stmt.getText(_columnIndexOfId).toLong()
            _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
      }).asObservable(__db.getQueryContext())

  /**
   * Emits one entry per visible channel (hidden = 0). The LEFT JOIN keeps channels with no
   * scheduled episodes, and GROUP BY c.id collapses each channel's episode rows into one. The
   * query also watches scheduled_episodes, so episode changes re-emit the list.
   */
  public override fun observeChannelCount(): Observable<List<ChannelEntity>> = createFlow(__db, false, arrayOf("channel", "scheduled_episodes"), fun(_connection: SqliteConnection): List<ChannelEntity> {
        val _stmt: SqliteStatement = _connection.prepare("\n        SELECT c.id, c.name, COUNT(s.id) as count\n        FROM channel AS c\n        LEFT JOIN scheduled_episodes AS s ON c.id = s.channelId\n        WHERE c.hidden = 0\n        GROUP BY c.id\n        ORDER BY c.custom DESC, c.name ASC\n    ")
        try {
        // Only id and name are looked up; the other columns of the query are not read into the
        // result.
        val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
        val _result: MutableList<ChannelEntity> = mutableListOf<ChannelEntity>()
        while (_stmt.step()) {
          val _item: ChannelEntity
          val _tmpId: Long
          _tmpId = _stmt.getText(_columnIndexOfId).toLong()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          // Each entity is built with rules "[]" and custom false instead of the stored values,
          // and its id is set afterwards through also, so these items are not full copies of their
          // rows.
          _item = ChannelEntity(_tmpName, "[]", false).also { it.id = _tmpId }
          _result.add(_item)
        }
        return _result
        } finally {
          _stmt.close()
        }
      }).asObservable(__db.getQueryContext())

  public override fun observeChannelsByMovie(id: Long): Observable<List<ChannelEntity>> = createFlow(__db, false, arrayOf("channel", "profile_channel_relation", "scheduled_episodes"), fun(_connection: SqliteConnection): List<ChannelEntity> {
        // The inner joins keep only channels that are linked to the profile and have at least one
        // scheduled episode, and GROUP BY c.id merges several episodes into one row. The aliases
        // cid and cname are the names the index lookups below ask for.
        val _stmt: SqliteStatement = _connection.prepare("\n        SELECT c.id as cid, c.name as cname, s.genres as genre\n        FROM channel AS c\n        INNER JOIN profile_channel_relation AS pcr ON c.id = pcr.channelId\n        JOIN scheduled_episodes s ON s.channelId = c.id\n        WHERE pcr.profileId = ?\n        GROUP BY c.id\n    ")
        try {
          var _argIndex: Int = 1
          _stmt.bindLong(_argIndex, id)
          val _columnIndexOfCid: Int = getColumnIndexOfName(_stmt, "cid")
          val _columnIndexOfCname: Int = getColumnIndexOfName(_stmt, "cname")
          val _columnIndexOfGenre: Int = getColumnIndexOfName(_stmt, "genre")
          val _result: MutableList<ChannelEntity> = mutableListOf<ChannelEntity>()
          while (_stmt.step()) {
            val _item: ChannelEntity
            val _tmpId: Long
            _tmpId = _stmt.getText(_columnIndexOfCid).toLong()
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfCname)
            // As in observeChannelCount, only the id and the name come from the row.
            _item = ChannelEntity(_tmpName, "[]", false).also { it.id = _tmpId }
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
      }).asObservable(__db.getQueryContext())

  /**
   * Returns the row with that id, or null when none matches; it reads without a transaction.
   */
  public override fun getChannelById(id: Long): ChannelEntity? = performBlocking(__db, true, false, fun(_connection: SqliteConnection): ChannelEntity? {
    val _stmt: SqliteStatement = _connection.prepare("\n        SELECT * FROM `channel` \n        WHERE `id` = ?\n    ")
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
      val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
      val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
      val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
      val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
      val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
      val _result: ChannelEntity?
      if (_stmt.step()) {
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpRules: String
        _tmpRules = _stmt.getText(_columnIndexOfRules)
        val _tmpCustom: Boolean
        _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
        val _tmpHidden: Boolean
        _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
        val _tmpOwnerId: Long?
        if (_stmt.isNull(_columnIndexOfOwnerId)) {
          _tmpOwnerId = null
        } else {
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
        }
        val _tmpId: Long
        _tmpId = _stmt.getText(_columnIndexOfId).toLong()
        _result = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
      } else {
        _result = null
      }
      return _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * Returns the channel only when it exists and is linked to the given profile, so a channel row
   * with no link to that profile yields null.
   */
  public override fun getChannelByProfileAndId(channelId: Long, profileId: Long): ChannelEntity? = performBlocking(__db, true, false, fun(_connection: SqliteConnection): ChannelEntity? {
    val _stmt: SqliteStatement = _connection.prepare("\n    SELECT c.* FROM channel c\n    JOIN profile_channel_relation pc ON c.id = pc.channelId\n    WHERE c.id = ? AND pc.profileId = ?\n")
    try {
      var _argIndex: Int = 1
      // Placeholders are bound in SQL order: c.id first, then pc.profileId.
      _stmt.bindLong(_argIndex, channelId)
      _argIndex = 2
      _stmt.bindLong(_argIndex, profileId)
      val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
      val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
      val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
      val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
      val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
      val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
      val _result: ChannelEntity?
      if (_stmt.step()) {
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpRules: String
        _tmpRules = _stmt.getText(_columnIndexOfRules)
        val _tmpCustom: Boolean
        _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
        val _tmpHidden: Boolean
        _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
        val _tmpOwnerId: Long?
        if (_stmt.isNull(_columnIndexOfOwnerId)) {
          _tmpOwnerId = null
        } else {
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
        }
        val _tmpId: Long
        _tmpId = _stmt.getText(_columnIndexOfId).toLong()
        _result = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
      } else {
        _result = null
      }
      return _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * Matches the name exactly; if several rows share it, only the first row stepped is returned,
   * and no match gives null.
   */
  public override fun getChannelByName(name: String): ChannelEntity? = performBlocking(__db, true, false, fun(_connection: SqliteConnection): ChannelEntity? {
    val _stmt: SqliteStatement = _connection.prepare("\n        SELECT * FROM channel WHERE name = ?\n    ")
    try {
      var _argIndex: Int = 1
      // The name is bound as text, so no quoting or escaping is done in the SQL string.
      _stmt.bindText(_argIndex, name)
      val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
      val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
      val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
      val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
      val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
      val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
      val _result: ChannelEntity?
      if (_stmt.step()) {
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpRules: String
        _tmpRules = _stmt.getText(_columnIndexOfRules)
        val _tmpCustom: Boolean
        _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
        val _tmpHidden: Boolean
        _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
        val _tmpOwnerId: Long?
        if (_stmt.isNull(_columnIndexOfOwnerId)) {
          _tmpOwnerId = null
        } else {
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
        }
        val _tmpId: Long
        _tmpId = _stmt.getText(_columnIndexOfId).toLong()
        _result = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
      } else {
        _result = null
      }
      return _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * Runs the same query as getChannelsSnapshot: every row, in no set order, read once in a
   * transaction.
   */
  public override fun getChannelsUnsorted(): List<ChannelEntity> = performBlocking(__db, true, true, fun(_connection: SqliteConnection): List<ChannelEntity> {
        val _stmt: SqliteStatement = _connection.prepare("SELECT * FROM channel")
        try {
        val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
        val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
        val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
        val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
        val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
        val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
        val _result: MutableList<ChannelEntity> = mutableListOf<ChannelEntity>()
        while (_stmt.step()) {
          val _item: ChannelEntity
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRules: String
          _tmpRules = _stmt.getText(_columnIndexOfRules)
          val _tmpCustom: Boolean
          _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
          val _tmpHidden: Boolean
          _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
          val _tmpOwnerId: Long?
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _tmpOwnerId = null
          } else {
            _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
          }
          val _tmpId: Long
          _tmpId = _stmt.getText(_columnIndexOfId).toLong()
          _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
          _result.add(_item)
        }
        return _result
        } finally {
          _stmt.close()
        }
      })

  /**
   * The profile test sits in the LEFT JOIN's ON clause, so every channel survives the join, and
   * WHERE pcr.id IS NULL keeps only channels with no link to this profile. For example, with
   * channels 1, 2 and 3 and profile 7 linked only to 2, the result is 1 and 3.
   */
  public override fun observeChannelsForGroup(profileId: Long): Observable<List<ChannelEntity>> = createFlow(__db, true, arrayOf("channel", "profile_channel_relation"), fun(_connection: SqliteConnection): List<ChannelEntity> {
        val _stmt: SqliteStatement = _connection.prepare("\n            SELECT c.* FROM `channel` c\n            LEFT JOIN profile_channel_relation pcr ON c.id = pcr.channelId AND pcr.profileId = ?\n            WHERE pcr.id IS NULL\n            ORDER BY c.`custom` DESC, c.`name` ASC\n        ")
        try {
          var _argIndex: Int = 1
          // The single placeholder is in the ON clause, not in WHERE.
          _stmt.bindLong(_argIndex, profileId)
          val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
          val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
          val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
          val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
          val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
          val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
          val _result: MutableList<ChannelEntity> = mutableListOf<ChannelEntity>()
          while (_stmt.step()) {
            val _item: ChannelEntity
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpRules: String
            _tmpRules = _stmt.getText(_columnIndexOfRules)
            val _tmpCustom: Boolean
            _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
            val _tmpHidden: Boolean
            _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
            val _tmpOwnerId: Long?
            if (_stmt.isNull(_columnIndexOfOwnerId)) {
              _tmpOwnerId = null
            } else {
              _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
            }
            val _tmpId: Long
            _tmpId = _stmt.getText(_columnIndexOfId).toLong()
            _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
      }).asObservable(__db.getQueryContext())

  /**
   * Blocking counterpart of observeAllChannels: the same rows in the same order, read once in a
   * read-only transaction.
   */
  public override fun getChannelList(): List<ChannelEntity> = performBlocking(__db, true, true, fun(_connection: SqliteConnection): List<ChannelEntity> {
        val _stmt: SqliteStatement = _connection.prepare("\n        SELECT * FROM channel\n        ORDER BY custom DESC, name ASC\n    ")
        try {
        val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
        val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
        val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
        val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
        val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
        val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
        val _result: MutableList<ChannelEntity> = mutableListOf<ChannelEntity>()
        while (_stmt.step()) {
          val _item: ChannelEntity
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRules: String
          _tmpRules = _stmt.getText(_columnIndexOfRules)
          val _tmpCustom: Boolean
          _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
          val _tmpHidden: Boolean
          _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
          val _tmpOwnerId: Long?
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _tmpOwnerId = null
          } else {
            _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
          }
          val _tmpId: Long
          _tmpId = _stmt.getText(_columnIndexOfId).toLong()
          _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
          _result.add(_item)
        }
        return _result
        } finally {
          _stmt.close()
        }
      })

  /**
   * The body shown never returns null; a profile with no links gives an empty list, ordered like
   * the observe variants.
   */
  public override fun getChannelsForProfile(id: Long): List<ChannelEntity>? = performBlocking(__db, true, true, fun(_connection: SqliteConnection): List<ChannelEntity>? {
        val _stmt: SqliteStatement = _connection.prepare("\n        SELECT c.* \n        FROM channel c\n        JOIN profile_channel_relation pc ON c.id = pc.channelId\n        WHERE pc.profileId = ?\n        ORDER BY c.custom DESC, c.name ASC\n    ")
        try {
          var _argIndex: Int = 1
          _stmt.bindLong(_argIndex, id)
          val _columnIndexOfName: Int = getColumnIndexOfName(_stmt, "name")
          val _columnIndexOfRules: Int = getColumnIndexOfName(_stmt, "rules")
          val _columnIndexOfCustom: Int = getColumnIndexOfName(_stmt, "custom")
          val _columnIndexOfHidden: Int = getColumnIndexOfName(_stmt, "hidden")
          val _columnIndexOfOwnerId: Int = getColumnIndexOfName(_stmt, "ownerId")
          val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
          val _result: MutableList<ChannelEntity> = mutableListOf<ChannelEntity>()
          while (_stmt.step()) {
            val _item: ChannelEntity
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpRules: String
            _tmpRules = _stmt.getText(_columnIndexOfRules)
            val _tmpCustom: Boolean
            _tmpCustom = _stmt.getText(_columnIndexOfCustom).toInt() != 0
            val _tmpHidden: Boolean
            _tmpHidden = _stmt.getText(_columnIndexOfHidden).toInt() != 0
            val _tmpOwnerId: Long?
            if (_stmt.isNull(_columnIndexOfOwnerId)) {
              _tmpOwnerId = null
            } else {
              _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId).toLong()
            }
            val _tmpId: Long
            _tmpId = _stmt.getText(_columnIndexOfId).toLong()
            _item = ChannelEntity(_tmpName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId,_tmpId)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
      })
}

// Reads the row id of the last INSERT on this connection.
internal fun lastInsertRowId(connection: SqliteConnection): Long {
  // Prepares and closes its own statement, and has to run on the connection that did the insert,
  // straight after it.
  val _stmt: SqliteStatement = connection.prepare("SELECT last_insert_rowid()")
  try {
    // The SELECT always yields one row, so column 0 is read without checking what step() returned.
    _stmt.step()
    return _stmt.getLong(0)
  } finally {
    _stmt.close()
  }
}
