/*
 * Looks up the SystemIdInfo row for one work spec id and generation on the given connection, and
 * returns null when no row matches.
 */
package app.database

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.work.impl.model.SystemIdInfo

class FindSystemIdInfo(private val workSpecId: String, private val generation: Int) : (Any?) -> SystemIdInfo?{
    override fun invoke(p1: Any?): SystemIdInfo? {
        val _stmt = (p1 as SQLiteConnection).prepare("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
        return try { _stmt.bindText(1, workSpecId)
            _stmt.bindLong(2, generation.toLong())
            // Columns are found by name because SELECT * fixes no order; a missing column throws
            // before any row is read.
            val _columnIndexOfWorkSpecId = getColumnIndexOrThrow(_stmt, "work_spec_id")
            val _columnIndexOfGeneration = getColumnIndexOrThrow(_stmt, "generation")
            val _columnIndexOfSystemId = getColumnIndexOrThrow(_stmt, "system_id")
            // Only the first row is read, and the finally closes the statement on both paths.
            if (_stmt.step()) {
                val _tmpWorkSpecId: String
                _tmpWorkSpecId = _stmt.getText(_columnIndexOfWorkSpecId)
                val _tmpGeneration: Int
                _tmpGeneration = _stmt.getLong(_columnIndexOfGeneration).toInt()
                val _tmpSystemId: Int
                _tmpSystemId = _stmt.getLong(_columnIndexOfSystemId).toInt()
                SystemIdInfo(_tmpWorkSpecId,_tmpGeneration,_tmpSystemId)
            } else { null } }
        finally { _stmt.close() }
    }
}
