/*
 * Implements MovieDao on the movie table with Room's blocking and flow helpers. Writes go through
 * adapter classes that pair an INSERT, UPDATE or DELETE statement with the code that binds a
 * MovieEntity into it. Reads prepare a SELECT and hand it to readMovies, which maps columns by
 * name and closes the statement. Each call runs its block through performBlocking on the database,
 * with writes marked read-write and in a transaction. observeAll instead builds a flow that reruns
 * the query when the movie table changes and turns it into an RxJava Observable.
 */
package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.reactivex.Observable as ResultStream
import kotlinx.coroutines.rx2.asObservable
import prirelor.quasi.tv.data.database.entity.MovieEntity

class MovieDao2(val database: RoomDatabase) : MovieDao() {

  /**
   * Uses INSERT OR ABORT, so a row that breaks a table constraint makes the call fail instead of
   * overwriting.
   */
  val insertionAdapter = MovieInsertAdapter()

  // Created but not kept
  init {
    MovieInsertOrReplaceAdapter()
  }

  val deleteAdapter = MovieDeleteAdapter()

  val updateAdapter = MovieUpdateAdapter()

  /**
   * All rows go in one transaction, so an exception on any row means none of the list is kept.
   */
  override fun insertMovies(list: List<MovieEntity>) {
    performBlocking(database, isReadOnly = false, inTransaction = true) { insertionAdapter.insert(it, list) }
  }

  override fun insertMovie(item: MovieEntity): Long {
    val _ret = performBlocking(database, isReadOnly = false, inTransaction = true) { insertionAdapter.insertAndReturnId(it, item) }
    // The block's result has no static type, so it is cast through Number; the value is the row id
    // of the inserted row.
    return (_ret as Number).toLong()
  }

  override fun insertMovieArray(vararg item: MovieEntity) {
    performBlocking(database, isReadOnly = false, inTransaction = true) { insertionAdapter.insert(it, item) }
  }

  override fun update(item: MovieEntity) {
    performBlocking(database, isReadOnly = false, inTransaction = true) { updateAdapter.handle(it, item) }
  }

  /**
   * Each entity is matched by id only; entities with no matching row are skipped without error.
   */
  override fun delete(items: List<MovieEntity>) {
    performBlocking(database, isReadOnly = false, inTransaction = true) { deleteAdapter.handleMultiple(it, items) }
  }

  override fun deleteAll() {
    // Clears only the movie table; genre_movie_relation rows are left in place.
    performBlocking(database, isReadOnly = false, inTransaction = true) { it.prepare("DELETE FROM movie").use { _stmt -> _stmt.step() } }
  }

  override fun getAll(): List<MovieEntity> {
    return performBlocking(database, isReadOnly = true, inTransaction = true) { readMovies(it.prepare("SELECT * FROM movie")) }
  }

  override fun observeAll(): ResultStream<List<MovieEntity>> {
    // Results are delivered on the database's query context, not on the caller's thread.
    return createFlow(database, true, arrayOf("movie")) { readMovies(it.prepare("SELECT * FROM movie")) }.asObservable(database.getQueryContext())
  }

  override fun count(): Long {
    // COUNT(*) always yields one row, so the 0L branch is only a fallback; this read runs outside
    // a transaction.
    return performBlocking(database, isReadOnly = true, inTransaction = false) { it.prepare("SELECT COUNT(*) FROM movie").use { _stmt -> if (_stmt.step()) _stmt.getLong(0) else 0L } }
  }

  override fun getByGenre(genreId: Long): List<MovieEntity> {
    // The query is delegated to a MoviesByGenreQuery function object, and its untyped result is
    // cast to the list type.
    val _ret = performBlocking(database, isReadOnly = true, inTransaction = true,
        block = MoviesByGenreQuery(genreId))
    return _ret as List<MovieEntity>
  }

  override fun getByKeys(movieIds: List<String>): List<MovieEntity> {
    val _stringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM movie WHERE id IN (")
    val _inputSize: Int = movieIds.size
    // Adds one placeholder per id, so three ids give "IN (?,?,?)".
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(database, isReadOnly = true, inTransaction = true) {
      // Statement parameters are numbered from 1, hence i + 1 for each list index.
      readMovies(it.prepare(_sql).apply { movieIds.forEachIndexed { i, id -> bindText(i + 1, id) } })
    }
  }

  override fun getByKey(query: String): List<MovieEntity> {
    // The key column name is backquoted in the SQL; several rows can match, so a list is returned.
    return performBlocking(database, isReadOnly = true, inTransaction = true) { readMovies(it.prepare("SELECT * FROM movie WHERE `key` = ?").apply { bindText(1, query) }) }
  }

  /**
   * Reads every row of a `movie` query and closes the statement.
   */
  private fun readMovies(statement: SQLiteStatement): List<MovieEntity> = statement.use { _stmt ->
    val idIndex = getColumnIndexOrThrow(_stmt, "id")
    // Indexes are resolved by name once before the loop, so the order of columns in SELECT * does
    // not matter; a missing column throws.
    val nameIndex = getColumnIndexOrThrow(_stmt, "name")
    val keyIndex = getColumnIndexOrThrow(_stmt, "key")
    val yearIndex = getColumnIndexOrThrow(_stmt, "year")
    val ratingIndex = getColumnIndexOrThrow(_stmt, "contentRating")
    val thumbIndex = getColumnIndexOrThrow(_stmt, "thumb")
    val _result = mutableListOf<MovieEntity>()
    while (_stmt.step()) {
      _result.add(MovieEntity(_stmt.getText(idIndex), _stmt.getText(nameIndex), _stmt.getText(keyIndex), _stmt.getLong(yearIndex),
          _stmt.getText(ratingIndex), _stmt.getText(thumbIndex)))
    }
    _result
  }

  /**
   * The adapters accept Any and cast it, so passing anything other than a MovieEntity throws
   * ClassCastException during bind.
   */
  class MovieInsertAdapter : EntityInsertAdapter<Any>() {
    override fun createQuery(): String =
        "INSERT OR ABORT INTO `movie` (`id`,`name`,`key`,`year`,`contentRating`,`thumb`) VALUES (?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, value: Any) {
      val entity = value as MovieEntity
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.key)
      statement.bindLong(4, entity.year.toLong())
      statement.bindText(5, entity.contentRating)
      statement.bindText(6, entity.thumb)
    }
  }

  class MovieInsertOrReplaceAdapter : EntityInsertAdapter<Any>() {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `movie` (`id`,`name`,`key`,`year`,`contentRating`,`thumb`) VALUES (?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, value: Any) {
      val entity = value as MovieEntity
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.key)
      statement.bindLong(4, entity.year.toLong())
      statement.bindText(5, entity.contentRating)
      statement.bindText(6, entity.thumb)
    }
  }

  class MovieDeleteAdapter : EntityDeleteOrUpdateAdapter<Any>() {
    override fun createQuery(): String = "DELETE FROM `movie` WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, value: Any) {
      val entity = value as MovieEntity
      statement.bindText(1, entity.id)
    }
  }

  /**
   * The id is bound twice: position 1 writes it back and position 7 selects the row in WHERE, so
   * the row keeps its id.
   */
  class MovieUpdateAdapter : EntityDeleteOrUpdateAdapter<Any>() {
    override fun createQuery(): String =
        "UPDATE OR ABORT `movie` SET `id` = ?,`name` = ?,`key` = ?,`year` = ?,`contentRating` = ?,`thumb` = ? WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, value: Any) {
      val entity = value as MovieEntity
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.key)
      statement.bindLong(4, entity.year.toLong())
      statement.bindText(5, entity.contentRating)
      statement.bindText(6, entity.thumb)
      statement.bindText(7, entity.id)
    }
  }

  /**
   * Relation rows are deleted before movie rows, and both steps share one transaction, so a
   * failure leaves both tables untouched.
   */
  override fun deleteAllMovies() {
    performBlocking(database, isReadOnly = false, inTransaction = true) {
      it.prepare("DELETE FROM genre_movie_relation").use { stmt -> stmt.step() }
      it.prepare("DELETE FROM movie").use { stmt -> stmt.step() }
    }
  }

  /**
   * Leaves genre_movie_relation rows in place, unlike deleteAllMovies.
   */
  override fun deleteAllMoviesOnly() {
    performBlocking(database, isReadOnly = false, inTransaction = true) { it.prepare("DELETE FROM movie").use { stmt -> stmt.step() } }
  }

  override fun searchMovies(pattern: String): List<MovieEntity> =
    performBlocking(database, isReadOnly = true, inTransaction = true) { readMovies(it.prepare("SELECT * FROM movie WHERE name LIKE ?").apply { bindText(1, pattern) }) }
}
