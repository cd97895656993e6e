/*
 * Wraps a single insert of a genre-movie relation as a function over a connection, returning the
 * DAO insert adapter's row id.
 */
package app.database.dao

import androidx.sqlite.SQLiteConnection
import prirelor.quasi.tv.data.database.entity.GenreMovieRelationEntity

class GenreMovieRelationInsert(
    val dao: GenreMovieRelationDao_Impl,
    val entity: GenreMovieRelationEntity,
) : Function1<SQLiteConnection, Any?> {
    override fun invoke(_connection: SQLiteConnection) = dao.insertAdapter.insertAndReturnId(_connection, entity)
}
