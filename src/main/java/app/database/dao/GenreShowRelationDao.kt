package app.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import prirelor.quasi.tv.data.database.entity.GenreShowRelationEntity

/**
 * Links genres to shows in the `genre_show_relation` table.
 */
abstract class GenreShowRelationDao {
  abstract fun insert(entity: GenreShowRelationEntity): Long

  abstract fun deleteAll()
}

class GenreShowRelationDao_Impl(val __db: RoomDatabase) : GenreShowRelationDao() {
  val insertAdapter: EntityInsertAdapter<GenreShowRelationEntity> = object : EntityInsertAdapter<GenreShowRelationEntity>() {
    override fun createQuery(): String =
        "INSERT OR ABORT INTO `genre_show_relation` (`genreId`,`showId`,`id`) VALUES (?,?,nullif(?, 0))"

    override fun bind(statement: SQLiteStatement, entity: GenreShowRelationEntity) {
      statement.bindLong(1, entity.genreId)
      statement.bindLong(2, entity.showId)
      statement.bindLong(3, entity.id)
    }
  }

  override fun insert(entity: GenreShowRelationEntity): Long = performBlocking(__db, false, true) { insertAdapter.insertAndReturnId(it, entity) }

  override fun deleteAll() = performBlocking(__db, false, true) { it.prepare("DELETE FROM genre_show_relation").use { stmt -> stmt.step() }; Unit }
}
