/*
 * Base dispatcher whose subclasses supply G0. Delayed blocks are handed to q0_2.a, and toString
 * names an instance by comparing its identity with p_2.a and that object's G0.
 */
package be

import ae.c1_2
import ae.g0_2
import ae.o0_2
import ae.o2_2
import ae.q0_2
import ae.t0_2
import fe.p_2
import fe.q_2
import ua.h_2

abstract class g_2 : g0_2(), t0_2 {
    abstract fun G0(): g_2

    override fun h(timeMillis: Long, block: o2_2, context: h_2): c1_2 {
        return q0_2.a.h(timeMillis, block, context)
    }

    override fun limitedParallelism(parallelism: Int, name: String?): g0_2 {
        o0_2.a(parallelism)
        // o0_2.a checks parallelism first. A null name returns this; otherwise this is wrapped in
        // q_2 together with the name.
        return name?.let { q_2(this, it) } ?: this
    }

    override fun toString(): String {
        val main = p_2.a
        return when {
            this === main -> "Dispatchers.Main"
            // If G0 throws UnsupportedOperationException, that counts as no immediate variant, and
            // toString falls back to the class name and o0_2.c.
            this === (try {
                main.G0()
            } catch (e: UnsupportedOperationException) {
                null
            }) -> "Dispatchers.Main.immediate"
            else -> null
        } ?: "${javaClass.simpleName}@${o0_2.c(this)}"
    }
}
