/*
 * Uses a mode number to pick the call: apply sends its argument to AppDataQuery when mode is 1 and
 * to the ktor c_2 otherwise, while invoke always hands the listener two fields of target.
 */
package tvbinding

import io.reactivex.functions.Function

import app.database.AppDataQuery

class PipelineStep(val target: Any, val mode: Int) : m1.p_2.a_2, Function {
    override fun apply(obj: Any): Any? {
        return when (mode) {
            1 -> (target as AppDataQuery).invoke(obj)
            else -> (target as io.ktor.client.plugins.c_2).invoke(obj)
        }
    }

    override fun invoke(listener: Any?) {
        val foo1 = target as q1.x0_2
        val vh = listener as j1.y_2.c_2
        vh.u(foo1.m, foo1.l)
    }
}
