/*
 * Runs one of several operations on its argument, choosing by the index given at construction.
 * Indices 0 to 3 cast the argument and pass it to library calls. Index 4 reads a channel's name.
 * Index 5 loads every channel row whose `custom` column is 0. Any other index loads every movie
 * row. Both loaders take an open `SQLiteConnection`, prepare a statement, copy each row into an
 * entity and close the statement before returning the list.
 */
package app.config

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.MovieEntity
import io.ktor.client.plugins.websocket.BuildersKt
import io.ktor.client.request.BuildersJvmKt
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.network.sockets.SocketOptions
import io.ktor.network.sockets.UDPSocketBuilder
import io.ktor.server.engine.internal.AutoReloadUtilsKt
import kotlin.reflect.KFunction

internal class QueryDispatcher(
    private val index: Int,
) : Function1<Any, Any> {
    override fun invoke(arg: Any): Any {
        return when (index) {
            0 -> run { BuildersJvmKt.f(arg as HttpRequestBuilder) }
            1 -> run { BuildersKt.e(arg as HttpRequestBuilder) }
            2 -> run { UDPSocketBuilder.b(arg as SocketOptions.UDPSocketOptions) }
            3 -> run { AutoReloadUtilsKt.c(arg as KFunction<*>) }
            4 -> run {
                val it = arg as ChannelEntity
                it.name
            }
            5 -> run {
                val connection = arg as SQLiteConnection
                // The filter compares the stored integer flag with 0, so rows with any nonzero
                // `custom` value are skipped.
                val statement: SQLiteStatement = connection.prepare("SELECT * FROM channel WHERE custom == 0")
                try {
                    // Column positions are looked up once, before any row is read, and reused for
                    // every row. `getColumnIndexOrThrow` throws if the result has no column with
                    // that name.
                    var _bundledIndex = getColumnIndexOrThrow(statement, "name")
                    val _rulesIndex = getColumnIndexOrThrow(statement, "rules")
                    val _customIndex = getColumnIndexOrThrow(statement, "custom")
                    val _hiddenIndex = getColumnIndexOrThrow(statement, "hidden")
                    val _ownerIdIndex = getColumnIndexOrThrow(statement, "ownerId")
                    val _pkIndex = getColumnIndexOrThrow(statement, "id")
                    val _result: ArrayList<ChannelEntity> = ArrayList()
                    // `step()` moves to the next row and returns false once no rows remain. A
                    // table with no matching rows therefore yields an empty list.
                    while (statement.step()) {
                        val _item: ChannelEntity
                        var _tmpBundledName: String
                        _tmpBundledName = statement.getText(_bundledIndex)
                        val _tmpRules: String
                        _tmpRules = statement.getText(_rulesIndex)
                        val _tmpCustom: Boolean
                        val _tmp: Int
                        // Booleans are stored as integers: 0 becomes false and any other value,
                        // such as 1 or 2, becomes true.
                        _tmp = statement.getLong(_customIndex).toInt()
                        _tmpCustom = _tmp != 0
                        val _tmpHidden: Boolean
                        val _tmp_1: Int
                        _tmp_1 = statement.getLong(_hiddenIndex).toInt()
                        _tmpHidden = _tmp_1 != 0
                        val _tmpOwnerId: Long?
                        if (statement.isNull(_ownerIdIndex)) {
                            _tmpOwnerId = null
                        } else {
                            _tmpOwnerId = statement.getLong(_ownerIdIndex)
                        }
                        _item = ChannelEntity(_tmpBundledName,_tmpRules,_tmpCustom,_tmpHidden,_tmpOwnerId)
                        val _tmpId: Long
                        _tmpId = statement.getLong(_pkIndex)
                        // The constructor takes five column values but not `id`, so the primary
                        // key is assigned after the entity is built.
                        _item.id = _tmpId
                        _result.add(_item)
                    }
                    _result
                } finally {
                    statement.close()
                }
            }
            else -> run {
                val connection = arg as SQLiteConnection
                // No WHERE clause is used, so every movie row is returned, in the order SQLite
                // yields them.
                val statement: SQLiteStatement = connection.prepare("SELECT * FROM movie")
                try {
                    // Here `id` is read as text, while the channel query reads its `id` as a Long.
                    var _bundledIndex = getColumnIndexOrThrow(statement, "id")
                    val _nameIndex = getColumnIndexOrThrow(statement, "name")
                    val _keyIndex = getColumnIndexOrThrow(statement, "key")
                    val _yearIndex = getColumnIndexOrThrow(statement, "year")
                    val _contentRatingIndex = getColumnIndexOrThrow(statement, "contentRating")
                    val _thumbIndex = getColumnIndexOrThrow(statement, "thumb")
                    val _result: ArrayList<MovieEntity> = ArrayList()
                    while (statement.step()) {
                        val _item: MovieEntity
                        var _tmpBundledId: String
                        _tmpBundledId = statement.getText(_bundledIndex)
                        val _tmpName: String
                        _tmpName = statement.getText(_nameIndex)
                        val _tmpKey: String
                        _tmpKey = statement.getText(_keyIndex)
                        val _tmpYear: Long
                        // `year` is the only movie column read as a number. All the other movie
                        // fields are read as text.
                        _tmpYear = statement.getLong(_yearIndex)
                        val _tmpContentRating: String
                        _tmpContentRating = statement.getText(_contentRatingIndex)
                        val _tmpThumb: String
                        _tmpThumb = statement.getText(_thumbIndex)
                        _item = MovieEntity(_tmpBundledId,_tmpName,_tmpKey,_tmpYear,_tmpContentRating,_tmpThumb)
                        _result.add(_item)
                    }
                    _result
                } finally {
                    statement.close()
                }
            }
        }
    }
}
