/*
 * Reads and writes the profile_channel_relation link table, where each row ties one profile id to
 * one channel id under its own row id. Three adapters built in init bind entities to fixed
 * parameter positions for insert, delete and update, and the other methods prepare their own
 * statements. Every call borrows a connection through performBlocking; writes run in a
 * transaction, while the count queries read without one. insert relies on lastInsertRowId, defined
 * beside ChannelDaoImpl, being called on the same connection straight after the insert.
 */
package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase as DatabaseHolder
import androidx.room.util.performBlocking
import androidx.room.util.getColumnIndexOrThrow as getColumnIndexOfName
import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement as SqliteStatement

/**
 * Data Access Object for the profile_channel_relation table.
 */
public class `ProfileChannelRelationDaoImpl`(
  val __db: DatabaseHolder,
) : ProfileChannelRelationDao() {
  /**
   * With OR ABORT, a constraint conflict fails the insert and throws out of performBlocking
   * instead of replacing the stored row.
   */
  val insertAdapter: EntityInsertAdapter<ProfileChannelRelationEntity>

  val deleteAdapter: EntityDeleteOrUpdateAdapter<ProfileChannelRelationEntity>

  val updateAdapter: EntityDeleteOrUpdateAdapter<ProfileChannelRelationEntity>

  init {
    this.insertAdapter = object : EntityInsertAdapter<ProfileChannelRelationEntity>() {
      // nullif sends an id of 0 as NULL, so a new link with id 0 gets a row id chosen by SQLite,
      // which insert then returns.
      public override fun createQuery(): String =
          "INSERT OR ABORT INTO `profile_channel_relation` (`profileId`,`channelId`,`id`) VALUES (?,?,nullif(?, 0))"

      public override fun bind(statement: SqliteStatement, entity: ProfileChannelRelationEntity) {
        statement.bindLong(1, entity.profileId)
        statement.bindLong(2, entity.channelId)
        statement.bindLong(3, entity.id)
      }
    }
    // The INSERT OR REPLACE adapter is created but never stored or used.
    object : EntityInsertAdapter<ProfileChannelRelationEntity>() {
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `profile_channel_relation` (`profileId`,`channelId`,`id`) VALUES (?,?,nullif(?, 0))"

      public override fun bind(statement: SqliteStatement, entity: ProfileChannelRelationEntity) {
        statement.bindLong(1, entity.profileId)
        statement.bindLong(2, entity.channelId)
        statement.bindLong(3, entity.id)
      }
    }
    this.deleteAdapter = object : EntityDeleteOrUpdateAdapter<ProfileChannelRelationEntity>() {
      public override fun createQuery(): String =
          "DELETE FROM `profile_channel_relation` WHERE `id` = ?"

      public override fun bind(statement: SqliteStatement, entity: ProfileChannelRelationEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    // Binds four parameters: the three SET values, then the id again for the WHERE clause.
    this.updateAdapter = object : EntityDeleteOrUpdateAdapter<ProfileChannelRelationEntity>() {
      public override fun createQuery(): String =
          "UPDATE OR ABORT `profile_channel_relation` SET `profileId` = ?,`channelId` = ?,`id` = ? WHERE `id` = ?"

      public override fun bind(statement: SqliteStatement, entity: ProfileChannelRelationEntity) {
        statement.bindLong(1, entity.profileId)
        statement.bindLong(2, entity.channelId)
        statement.bindLong(3, entity.id)
        // Binding the same id as both the new value and the match key means an update changes
        // profileId and channelId but never the row's id.
        statement.bindLong(4, entity.id)
      }
    }
  }

  /**
   * Each item is deleted by its id alone, running the statement once per item inside one
   * transaction.
   */
  public override fun delete(items: List<ProfileChannelRelationEntity>) {
    return performBlocking(__db, false, true, fun(_connection: SQLiteConnection): Unit {
      deleteAdapter.handleMultiple(_connection, items)
    })
  }

  /**
   * The insert and lastInsertRowId run on the same connection in one transaction, so the id
   * returned belongs to this insert.
   */
  public override fun insert(item: ProfileChannelRelationEntity): Long = performBlocking(__db, false, true, fun(_connection: SQLiteConnection): Long {
    insertAdapter.insert(_connection, item)
    return lastInsertRowId(_connection)
  })

  /**
   * Ids come back in input order; if one insert aborts, the exception ends the transaction and no
   * id list is returned.
   */
  public override fun insertAll(items: List<ProfileChannelRelationEntity>): List<Long> = performBlocking(__db, false, true, fun(_connection: SQLiteConnection): List<Long> {
    val _result: MutableList<Long> = mutableListOf<Long>()
    for (_item in items) {
      insertAdapter.insert(_connection, _item)
      _result.add(lastInsertRowId(_connection))
    }
    return _result
  })

  public override fun update(items: Array<ProfileChannelRelationEntity>) {
    return performBlocking(__db, false, true, fun(_connection: SQLiteConnection): Unit {
          updateAdapter.handleMultiple(_connection, items)
        })
  }

  /**
   * use closes the statement even when binding or stepping throws; this removes every link to the
   * channel, across all profiles.
   */
  public override fun deleteByChannelId(channelId: Long) {
    return performBlocking(__db, false, true, fun(_connection: SQLiteConnection): Unit {
          _connection.prepare("DELETE FROM profile_channel_relation WHERE channelId = ?").use { it.bindLong(1, channelId); it.step() }
        })
  }

  public override fun deleteAll() {
    return performBlocking(__db, false, true, fun(_connection: SQLiteConnection): Unit {
          val _stmt: SqliteStatement = _connection.prepare("DELETE FROM profile_channel_relation")
          try {
            _stmt.step()
          } finally {
            _stmt.close()
          }
        })
  }

  /**
   * Removes only the link between this profile and this channel; the bindings follow the
   * placeholders, with channelId first, although the method takes profileId first.
   */
  public override fun deleteRelation(profileId: Long, channelId: Long) {
    return performBlocking(__db, false, true, fun(_connection: SQLiteConnection): Unit {
          val _stmt: SqliteStatement = _connection.prepare("\n            DELETE FROM profile_channel_relation WHERE channelId = ? AND profileId = ?\n        ")
          try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, channelId)
            _argIndex = 2
            _stmt.bindLong(_argIndex, profileId)
            _stmt.step()
          } finally {
            _stmt.close()
          }
        })
  }

  /**
   * No ORDER BY, so rows arrive in SQLite's order; the ids are read directly with getLong.
   */
  public override fun getAll(): List<ProfileChannelRelationEntity> = performBlocking(__db, true, true, fun(_connection: SQLiteConnection): List<ProfileChannelRelationEntity> {
        val _stmt: SqliteStatement = _connection.prepare("SELECT * FROM profile_channel_relation")
        try {
        val _columnIndexOfProfileId: Int = getColumnIndexOfName(_stmt, "profileId")
        val _columnIndexOfChannelId: Int = getColumnIndexOfName(_stmt, "channelId")
        val _columnIndexOfId: Int = getColumnIndexOfName(_stmt, "id")
        val _result: MutableList<ProfileChannelRelationEntity> = mutableListOf<ProfileChannelRelationEntity>()
        while (_stmt.step()) {
          val _item: ProfileChannelRelationEntity
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpChannelId: Long
          _tmpChannelId = _stmt.getLong(_columnIndexOfChannelId)
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          _item = ProfileChannelRelationEntity(_tmpProfileId,_tmpChannelId,_tmpId)
          _result.add(_item)
        }
        return _result
        } finally {
          _stmt.close()
        }
      })

  /**
   * Reads without a transaction; COUNT(*) yields one row, so the 0 fallback covers only a missing
   * row.
   */
  public override fun countByProfileId(profileId: Long): Long = performBlocking(__db, true, false, fun(_connection: SQLiteConnection): Long {
        val _stmt: SqliteStatement = _connection.prepare("SELECT COUNT(*) FROM profile_channel_relation WHERE profileId = ?")
        var _result: Long
        try {
          var _argIndex: Int = 1
          _stmt.bindLong(_argIndex, profileId)
          val _tmp: Long
          if (_stmt.step()) {
            val _tmp_1: Long
            _tmp_1 = _stmt.getLong(0)
            _tmp = _tmp_1
          } else {
            _tmp = 0L
          }
          _result = _tmp
        } finally {
          _stmt.close()
        }
        return _result
      })

  /**
   * A result of 0 means the pair is not linked; any larger number is how many rows hold that exact
   * profile and channel pair.
   */
  public override fun countRelations(profileId: Long, channelId: Long): Long = performBlocking(__db, true, false, fun(_connection: SQLiteConnection): Long {
        val _stmt: SqliteStatement = _connection.prepare("SELECT COUNT(*) FROM profile_channel_relation WHERE profileId = ? AND channelId = ?")
        var _result: Long
        try {
          var _argIndex: Int = 1
          _stmt.bindLong(_argIndex, profileId)
          _argIndex = 2
          _stmt.bindLong(_argIndex, channelId)
          val _tmp: Long
          if (_stmt.step()) {
            val _tmp_1: Long
            _tmp_1 = _stmt.getLong(0)
            _tmp = _tmp_1
          } else {
            _tmp = 0L
          }
          _result = _tmp
        } finally {
          _stmt.close()
        }
        return _result
      })
}
