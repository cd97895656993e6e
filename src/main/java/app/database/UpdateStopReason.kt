/*
 * Sets stop_reason on the workspec row whose id matches: the Int reason is widened to Long and
 * bound as parameter 1, and the id is bound as parameter 2. The statement is closed in finally,
 * and the call returns Unit.
 */
package app.database

class UpdateStopReason(@JvmField val stopReason: Int, @JvmField val workSpecId: String) : (Any?) -> Any? {
   override fun invoke(p1: Any?): Any? {
      val _connection = p1 as h4.a_2
      val _stmt = _connection.F0("UPDATE workspec SET stop_reason=? WHERE id=?")
      try {
         _stmt.g(1, stopReason.toLong())
         _stmt.K(2, workSpecId)
         _stmt.C0()
      } finally {
         _stmt.close()
      }
      return Unit
   }
}
