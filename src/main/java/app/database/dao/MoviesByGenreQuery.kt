package app.database.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import prirelor.quasi.tv.data.database.entity.MovieEntity

public class MoviesByGenreQuery(
  public val genreId: Long,
) : (Any?) -> Any? {
  public override fun invoke(p1: Any?): Any? {
    val _tmpKey: Long = genreId
    val _connection = p1 as SQLiteConnection
    // A movie linked to the genre by several relation rows appears once per row; key is quoted so
    // it is read as a column name.
    val _sql: String = "SELECT movie.id as id, movie.name as name, movie.`key` as `key`, movie.year as year, movie.contentRating as contentRating, movie.thumb as thumb FROM movie INNER JOIN genre_movie_relation as rel ON rel.movieId = movie.id WHERE rel.genreId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, _tmpKey)
      // These indexes follow the order of the aliased columns in the SELECT; change both together.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfName: Int = 1
      val _columnIndexOfKey: Int = 2
      val _columnIndexOfYear: Int = 3
      val _columnIndexOfContentRating: Int = 4
      val _columnIndexOfThumb: Int = 5
      val _result: ArrayList<MovieEntity> = ArrayList()
      // A genre with no linked movies gives an empty list.
      while (_stmt.step()) {
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpKey_1: String
        _tmpKey_1 = _stmt.getText(_columnIndexOfKey)
        val _tmpYear: Long
        _tmpYear = _stmt.getLong(_columnIndexOfYear)
        val _tmpContentRating: String
        _tmpContentRating = _stmt.getText(_columnIndexOfContentRating)
        val _tmpThumb: String
        _tmpThumb = _stmt.getText(_columnIndexOfThumb)
        _result.add(MovieEntity(
            _tmpId,
            _tmpName,
            _tmpKey_1,
            _tmpYear,
            _tmpContentRating,
            _tmpThumb,
        ))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }
}
