/*
 * Each override passes field a, false, true and a function object to e4.a_2.g. Method a deletes
 * the WorkProgress rows for one id through LambdaDispatch kind 0, and method b passes
 * ApplySelectionTask(0).
 */
package app.database

class e0_2(@JvmField val a: z3.q_2) : b0_2 {
   init {
      e0_2.a()
   }

   override fun a(workSpecId: String) {
      e4.a_2.g(a, false, true, LambdaDispatch(workSpecId, 0))
   }

   override fun b() {
      e4.a_2.g(a, false, true, ApplySelectionTask(0))
   }

   class a : androidx.leanback.transition.c_2<a0_2>() {
      override fun x(): String = "INSERT OR REPLACE INTO `WorkProgress` (`work_spec_id`,`progress`) VALUES (?,?)"

      override fun u(statement: h4.c_2, entity: a0_2) {
         statement.K(1, null as String?)
         throw NullPointerException()
      }
   }
}
