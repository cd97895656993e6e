package app.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import prirelor.quasi.tv.data.database.entity.GenreMovieRelationEntity

/**
 * Links genres to movies in the `genre_movie_relation` table.
 */
abstract class GenreMovieRelationDao {
  abstract fun insert(entity: GenreMovieRelationEntity): Long
}

class GenreMovieRelationDao_Impl(val __db: RoomDatabase) : GenreMovieRelationDao() {
  val insertAdapter: EntityInsertAdapter<GenreMovieRelationEntity> = object : EntityInsertAdapter<GenreMovieRelationEntity>() {
    override fun createQuery(): String =
        "INSERT OR ABORT INTO `genre_movie_relation` (`genreId`,`movieId`,`id`) VALUES (?,?,nullif(?, 0))"

    override fun bind(statement: SQLiteStatement, entity: GenreMovieRelationEntity) {
      statement.bindLong(1, entity.genreId)
      statement.bindText(2, entity.movieId)
      statement.bindLong(3, entity.id)
    }
  }

  override fun insert(entity: GenreMovieRelationEntity): Long = performBlocking(__db, false, true, GenreMovieRelationInsert(this, entity)) as Long
}
