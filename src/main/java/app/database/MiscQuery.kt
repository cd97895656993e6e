/*
 * Holds a fixed kind that picks one job. Kind 0 reports whether any workspec row has a state other
 * than 2, 3 or 5. Kinds 1 to 3 forward to Ktor functions, kind 4 only casts its argument, and
 * every other kind deletes all episode rows.
 */
package app.database

import io.ktor.client.plugins.DoubleReceivePluginKt
import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.events.EventDefinition
import io.ktor.events.Events
import io.ktor.server.application.ApplicationPluginKt

class MiscQuery(@JvmField val kind: Int) : (Any?) -> Any? {
   /**
    * The owner argument is not stored, and this constructor always creates kind 4.
    */
   constructor(owner: we.g0_2) : this(4)

   override fun invoke(p1: Any?): Any? = when (kind) {
      0 -> run {
         val _connection = p1 as h4.a_2
         // The comparison gives 0 or 1 in a single row, which is then read as a Boolean.
         val _stmt = _connection.F0("SELECT COUNT(*) > 0 FROM workspec WHERE state NOT IN (2, 3, 5) LIMIT 1")
         try {
            val _result = if (_stmt.C0()) {
               val _tmp: Boolean
               val _tmp_1: Int
               _tmp_1 = _stmt.getLong(0).toInt()
               _tmp = _tmp_1 != 0
               _tmp
            } else {
               false
            }
            _result
         } finally {
            _stmt.close()
         }
      }
      1 -> DoubleReceivePluginKt.a(p1 as ClientPluginBuilder<*>)
      2 -> Events.a(p1 as EventDefinition<*>)
      3 -> ApplicationPluginKt.c(p1)
      4 -> run {
         // This only checks the argument's type: a wrong type throws ClassCastException, and
         // otherwise the call returns Unit.
         p1 as ue.a_2
         Unit
      }
      else -> run {
         val _connection = p1 as h4.a_2
         // The delete has no WHERE clause, so it removes every episode row.
         val _stmt = _connection.F0("DELETE FROM episode")
         try {
            _stmt.C0()
         } finally {
            _stmt.close()
         }
         Unit
      }
   }
}
