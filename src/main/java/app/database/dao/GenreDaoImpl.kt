/*
 * Implements GenreDao against the genre table through Room, using performBlocking to get a
 * connection for each call. Inserts go through an adapter that binds a GenreEntity's name and id.
 * The listing query looks up its columns by name and sets each entity's id after construction.
 */
package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.RoomDatabase as DatabaseHolder
import prirelor.quasi.tv.data.database.entity.GenreEntity
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

public class GenreDaoImpl(
  public val __db: DatabaseHolder,
) : GenreDao() {
  public val __insertAdapterOfGenreEntity: EntityInsertAdapter<Any> = object : EntityInsertAdapter<Any>() {
    // nullif turns an id of 0 into NULL, which for an integer primary key column lets SQLite
    // assign a fresh row id. Any other id is stored as given.
    public override fun createQuery(): String =
        "INSERT OR ABORT INTO `genre` (`name`,`id`) VALUES (?,nullif(?, 0))"

    public override fun bind(statement: SQLiteStatement, obj: Any) {
      val entity: GenreEntity = obj as GenreEntity
      statement.bindText(1, entity.name)
      statement.bindLong(2, entity.id)
    }
  }

  /**
   * Binds the same way as the insert adapter, but a conflicting row is replaced instead of causing
   * an abort.
   */
  private val __upsertAdapterOfGenreEntity: EntityInsertAdapter<Any> = object : EntityInsertAdapter<Any>() {
    public override fun createQuery(): String =
        "INSERT OR REPLACE INTO `genre` (`name`,`id`) VALUES (?,nullif(?, 0))"

    public override fun bind(statement: SQLiteStatement, obj: Any) {
      val entity: GenreEntity = obj as GenreEntity
      statement.bindText(1, entity.name)
      statement.bindLong(2, entity.id)
    }
  }

  private val __deleteAdapterOfGenreEntity: EntityDeleteOrUpdateAdapter<Any> = object : EntityDeleteOrUpdateAdapter<Any>() {
    public override fun createQuery(): String = "DELETE FROM `genre` WHERE `id` = ?"

    public override fun bind(statement: SQLiteStatement, obj: Any) {
      val entity: GenreEntity = obj as GenreEntity
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfGenreEntity: EntityDeleteOrUpdateAdapter<Any> = object : EntityDeleteOrUpdateAdapter<Any>() {
    public override fun createQuery(): String =
        "UPDATE OR ABORT `genre` SET `name` = ?,`id` = ? WHERE `id` = ?"

    // The id is bound twice, once for SET and once for WHERE, so an update never changes the key.
    public override fun bind(statement: SQLiteStatement, obj: Any) {
      val entity: GenreEntity = obj as GenreEntity
      statement.bindText(1, entity.name)
      statement.bindLong(2, entity.id)
      statement.bindLong(3, entity.id)
    }
  }

  /**
   * Any object other than a GenreEntity fails the cast. The returned value is the row id SQLite
   * assigned.
   */
  public override fun insertAndReturnId(obj: Any): Long = performBlocking(__db, false, true) { __insertAdapterOfGenreEntity.insertAndReturnId(it, obj as GenreEntity) }

  public override fun getAllGenres(): List<GenreEntity> {
    return performBlocking(__db, true, true) { it.prepare("SELECT * FROM genre").use { exec ->
      val index0 = getColumnIndexOrThrow(exec, "name")
      val index1 = getColumnIndexOrThrow(exec, "id")
      val result = mutableListOf<GenreEntity>()
      while (exec.step()) result.add(GenreEntity(exec.getText(index0)).apply { id = exec.getLong(index1) })
      result
    } }
  }
}
