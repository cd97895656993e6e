/*
 * Looks up one work spec id fixed at construction. Kind 0 reports whether any dependency row names
 * that id as its prerequisite, and every other kind deletes the workspec row with that id. Both
 * close their statement in finally.
 */
package app.database

class WorkSpecLambda(@JvmField val workSpecId: String, @JvmField val kind: Int) : (Any?) -> Any? {
   override fun invoke(p1: Any?): Any? = when (kind) {
      0 -> run {
         val _connection = p1 as h4.a_2
         val _stmt = _connection.F0("SELECT COUNT(*)>0 FROM dependency WHERE prerequisite_id=?")
         try {
            _stmt.K(1, workSpecId)
            val _result = if (_stmt.C0()) {
               val _tmp: Int
               _tmp = _stmt.getLong(0).toInt()
               // Only a nonzero result means at least one dependency exists; with no row, false is
               // returned.
               _tmp != 0
            } else {
               false
            }
            _result
         } finally {
            _stmt.close()
         }
      }
      else -> run {
         val _connection = p1 as h4.a_2
         // Deleting an id that matches no row changes nothing and still returns Unit.
         val _stmt = _connection.F0("DELETE FROM workspec WHERE id=?")
         try {
            _stmt.K(1, workSpecId)
            _stmt.C0()
         } finally {
            _stmt.close()
         }
         Unit
      }
   }
}
