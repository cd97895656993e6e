/*
 * Writes server rows through Room, with insertServer as the only operation. Four adapter classes
 * hold the INSERT, REPLACE, DELETE and UPDATE statements for the server table, and they share one
 * binding order for its eight columns. insertServer runs the insert-or-replace adapter inside a
 * blocking read-write transaction.
 */
package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import prirelor.quasi.tv.data.database.entity.ServerEntity
import androidx.sqlite.SQLiteStatement

class ServerDao(val database: RoomDatabase) : AbstractDao() {

  // All four adapters are created, but only the insert-or-replace one is kept
  init {
    ServerInsertAdapter()
  }

  val insertOrReplaceAdapter = ServerInsertOrReplaceAdapter()

  init {
    ServerDeleteAdapter()
    ServerUpdateAdapter()
  }

  /**
   * Because the adapter uses INSERT OR REPLACE, a row that conflicts with an existing one replaces
   * it instead of failing; the returned row id is cast from Number to Long.
   */
  override fun insertServer(item: ServerEntity): Long {
    val _ret = performBlocking(database, isReadOnly = false, inTransaction = true) { insertOrReplaceAdapter.insertAndReturnId(it, item) }
    return (_ret as Number).toLong()
  }

  /**
   * INSERT OR ABORT makes a constraint conflict fail the statement instead of replacing the row.
   */
  class ServerInsertAdapter : EntityInsertAdapter<Any>() {
    override fun createQuery(): String =
        "INSERT OR ABORT INTO `server` (`id`,`name`,`httpsRequired`,`localAddress`,`localPort`,`remoteAddress`,`remotePort`,`authToken`) VALUES (?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, value: Any) {
      val entity = value as ServerEntity
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      // The boolean is stored as an integer: true becomes 1 and false becomes 0.
      statement.bindLong(3, when (entity.httpsRequired) {
        true -> 1L
        else -> 0L
      })

      statement.bindText(4, entity.localAddress)
      // Ports are widened to Long because integer parameters are bound as Long.
      statement.bindLong(5, entity.localPort.toLong())
      statement.bindText(6, entity.remoteAddress)
      statement.bindLong(7, entity.remotePort.toLong())
      statement.bindText(8, entity.authToken)
    }
  }

  /**
   * On a conflict SQLite deletes the old row and inserts the new one, so every column takes the
   * new values.
   */
  class ServerInsertOrReplaceAdapter : EntityInsertAdapter<Any>() {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `server` (`id`,`name`,`httpsRequired`,`localAddress`,`localPort`,`remoteAddress`,`remotePort`,`authToken`) VALUES (?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, value: Any) {
      val entity = value as ServerEntity
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindLong(3, when (entity.httpsRequired) {
        true -> 1L
        else -> 0L
      })

      statement.bindText(4, entity.localAddress)
      statement.bindLong(5, entity.localPort.toLong())
      statement.bindText(6, entity.remoteAddress)
      statement.bindLong(7, entity.remotePort.toLong())
      statement.bindText(8, entity.authToken)
    }
  }

  /**
   * Matches on id alone, so the other fields of the entity do not affect which row is deleted.
   */
  class ServerDeleteAdapter : EntityDeleteOrUpdateAdapter<Any>() {
    override fun createQuery(): String = "DELETE FROM `server` WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, value: Any) {
      val entity = value as ServerEntity
      statement.bindText(1, entity.id)
    }
  }

  class ServerUpdateAdapter : EntityDeleteOrUpdateAdapter<Any>() {
    override fun createQuery(): String =
        "UPDATE OR ABORT `server` SET `id` = ?,`name` = ?,`httpsRequired` = ?,`localAddress` = ?,`localPort` = ?,`remoteAddress` = ?,`remotePort` = ?,`authToken` = ? WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, value: Any) {
      val entity = value as ServerEntity
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindLong(3, when (entity.httpsRequired) {
        true -> 1L
        else -> 0L
      })

      statement.bindText(4, entity.localAddress)
      statement.bindLong(5, entity.localPort.toLong())
      statement.bindText(6, entity.remoteAddress)
      statement.bindLong(7, entity.remotePort.toLong())
      statement.bindText(8, entity.authToken)
      // Position 9 is the WHERE id, so the row is found by the entity's own id while position 1
      // writes that id back.
      statement.bindText(9, entity.id)
    }
  }
}
