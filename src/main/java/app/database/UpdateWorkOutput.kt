/*
 * Writes a work result, serialized to bytes, into the output column of the workspec row with the
 * given id, and closes the statement even if the step fails.
 */
package app.database

import androidx.sqlite.SQLiteConnection
import androidx.work.Data

class UpdateWorkOutput(private val output: Data, private val workSpecId: String) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        (p1 as SQLiteConnection).prepare("UPDATE workspec SET output=? WHERE id=?").apply {
            try { bindBlob(1, Data.toByteArrayInternalV1(output))
                bindText(2, workSpecId)
                step()
            } finally { close() }
        }
    }
}
