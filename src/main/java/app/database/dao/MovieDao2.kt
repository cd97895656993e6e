package app.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import app.config.MappingFunction
import app.config.QueryDispatcher
import app.database.InsertMovieBlock
import app.database.WorkSpecQuery
import app.database2.MultiCaseLambda
import androidx.room.RoomDatabase
import app.rx.CreateObservable
import dbhelper.QueryUtil
import androidx.room.util.performBlocking
import prirelor.quasi.tv.data.database.entity.MovieEntity
import io.ktor.client.b_2
import io.ktor.client.engine.d_2
import io.ktor.client.engine.e_2
import mapper.ObservableMapper
import scheduling.ObserveOnSource
import androidx.sqlite.SQLiteStatement
import stream.ResultStream

class MovieDao2(val database: RoomDatabase?) : MovieDao() {

  val insertionAdapter = MovieInsertAdapter()

  // Created but not kept
  init {
    MovieInsertOrReplaceAdapter()
  }

  val deleteAdapter = MovieDeleteAdapter()

  val updateAdapter = MovieUpdateAdapter()

  override fun insertMovies(list: List<MovieEntity>) {
    performBlocking(database, readOnly = false, inTransaction = true,
        databaseConnection = d_2(1, this, list as ArrayList<MovieEntity>))
  }

  override fun insertMovie(item: MovieEntity): Long {
    val _ret = performBlocking(database, readOnly = false, inTransaction = true,
        databaseConnection = InsertMovieBlock(3, this, item))
    return (_ret as Number).toLong()
  }

  override fun insertMovieArray(vararg item: MovieEntity) {
    performBlocking(database, readOnly = false, inTransaction = true,
        databaseConnection = e_2(4, this, item))
  }

  override fun deleteAll() {
    performBlocking(database, readOnly = false, inTransaction = true, databaseConnection = MappingFunction(4))
  }

  override fun getAll(): List<MovieEntity> {
    val _ret = performBlocking(database, readOnly = true, inTransaction = true,
        databaseConnection = QueryDispatcher(6))
    // This is an unchecked cast. A wrong element type only surfaces later, when the elements are
    // read.
    return _ret as List<MovieEntity>
  }

  override fun observeAll(): ResultStream<List<MovieEntity>> {
    // Unlike the other methods, this throws NullPointerException right away when there is no
    // database holder.
    val _tmp = database!!
    val _flow = QueryUtil.observe(
        receiver = _tmp,
        inTransaction = true,
        tableNames = arrayOf("movie"),
        casing = MultiCaseLambda(10))
    // Results are delivered on the holder's own scheduler, not on the caller's thread.
    return CreateObservable(ObserveOnSource(_tmp.scheduler(), ObservableMapper(_flow))).toStream()
  }

  override fun count(): Long {
    // A single read, so it runs without a transaction, unlike the list queries.
    val _ret = performBlocking(database, readOnly = true, inTransaction = false,
        databaseConnection = WorkSpecQuery(3))
    return (_ret as Number).toLong()
  }

  override fun getByGenre(genreId: Long): List<MovieEntity> {
    val _ret = performBlocking(database, readOnly = true, inTransaction = true,
        databaseConnection = MoviesByGenreQuery(genreId))
    return _ret as List<MovieEntity>
  }

  override fun getByKeys(movieIds: List<String>): List<MovieEntity> {
    val _stringBuilder = StringBuilder()
    // One placeholder per id, so three ids give "IN (?,?,?)" with three bound values. SQLite caps
    // the host parameters in one statement, so a very long list fails to prepare.
    _stringBuilder.append("SELECT * FROM movie WHERE id IN (")
    val _inputSize: Int = movieIds.size
    QueryUtil.appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _ret = performBlocking(database, readOnly = true, inTransaction = true,
        databaseConnection = MovieQuery(movieIds, 1, _sql))
    return _ret as List<MovieEntity>
  }

  override fun getByKey(query: String): List<MovieEntity> {
    val _ret = performBlocking(database, readOnly = true, inTransaction = true,
        databaseConnection = b_2(query, 3))
    return _ret as List<MovieEntity>
  }

  class MovieInsertAdapter : EntityInsertAdapter<Any>() {
    override fun createQuery(): String =
        "INSERT OR ABORT INTO `movie` (`id`,`name`,`key`,`year`,`contentRating`,`thumb`) VALUES (?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, value: Any) {
      val entity = value as MovieEntity
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.key)
      // year is widened to Long for bindLong.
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
      // Parameter 7 is the WHERE key. Binding id twice keeps a movie's id unchanged on update.
      statement.bindText(7, entity.id)
    }
  }
}
