/*
 * Uses a mode number to pick what apply and invoke do. apply calls ActionFunction when mode is 2
 * and DispatchingLambda otherwise. invoke passes the listener a field of target in mode 0, or
 * target itself otherwise.
 */
package tvbinding

import io.reactivex.functions.Function

import app.background.ActionFunction
import app.settings.DispatchingLambda

class FunctionStep(private val target: Any, private val mode: Int) : m1.p_2.a_2, Function {
    /**
     * The first argument is unused, and mode 1 routes invoke to its else branch.
     */
    constructor(ignored: r1.b_2.a_2, target: q1.c_2) : this(target, 1)

    override fun apply(obj: Any): Any? {
        return when (mode) {
            2 -> (target as ActionFunction).invoke(obj)
            else -> (target as DispatchingLambda).invoke(obj)
        }
    }

    override fun invoke(listener: Any?) {
        when (mode) {
            0 -> {
                val foo1 = target as androidx.media3.exoplayer.d_2
                val vh = listener as j1.y_2.c_2
                vh.b0(foo1.R)
            }
            else -> {
                val foo1 = target as q1.c_2
                val vh = listener as r1.b_2
                vh.b(foo1)
            }
        }
    }
}
