/*
 * Mode 0 forwards the connection and the value to K on the target's b. Any other mode treats the
 * target as SQL text and binds each id in order. It then maps every result row to a ShowEntity, so
 * the SQL must have exactly one placeholder per id.
 */
package app.database

import prirelor.quasi.tv.data.database.entity.ShowEntity

class ShowQuery(@JvmField val mode: Int, @JvmField val target: Any?, @JvmField val value: Any?) : (Any?) -> Any? {
   override fun invoke(p1: Any?): Any? = when (mode) {
      0 -> run {
         (target as g_2).b.K(p1 as h4.a_2, value as a_2)
         Unit
      }
      else -> run {
         val ids = value as List<String>
         val _connection = p1 as h4.a_2
         val _stmt = _connection.F0(target as String)
         try {
            // Parameters are numbered from 1, so the ids [a, b] bind to parameters 1 and 2.
            var _argIndex = 1
            for (_item in ids) {
               _stmt.K(_argIndex, _item)
               _argIndex++
            }
            val _columnIndexOfId = e4.i.e(_stmt, "id")
            val _columnIndexOfName = e4.i.e(_stmt, "name")
            val _columnIndexOfKey = e4.i.e(_stmt, "key")
            val _columnIndexOfStudioId = e4.i.e(_stmt, "studioId")
            val _columnIndexOfYear = e4.i.e(_stmt, "year")
            val _columnIndexOfThumb = e4.i.e(_stmt, "thumb")
            val _result = mutableListOf<ShowEntity>()
            while (_stmt.C0()) {
               val _item_1: ShowEntity
               val _tmpId: String
               _tmpId = _stmt.d0(_columnIndexOfId)
               val _tmpName: String
               _tmpName = _stmt.d0(_columnIndexOfName)
               val _tmpKey: String
               _tmpKey = _stmt.d0(_columnIndexOfKey)
               val _tmpStudioId: Long
               // studioId and year are read as Long, while id, name, key and thumb are read as
               // text.
               _tmpStudioId = _stmt.getLong(_columnIndexOfStudioId)
               val _tmpYear: Long
               _tmpYear = _stmt.getLong(_columnIndexOfYear)
               val _tmpThumb: String
               _tmpThumb = _stmt.d0(_columnIndexOfThumb)
               _item_1 = ShowEntity(_tmpId,_tmpName,_tmpKey,_tmpStudioId,_tmpYear,_tmpThumb)
               _result.add(_item_1)
            }
            _result
         } finally {
            _stmt.close()
         }
      }
   }
}
