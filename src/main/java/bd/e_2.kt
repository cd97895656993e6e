/*
 * Search step that keeps the first b_2 that predicate b accepts, storing it in the shared
 * reference a and returning it as the result.
 */
package bd

import kotlin.jvm.internal.Ref
import ud.b_2.a_2
import vb.b_2

class e_2(
    val a: Ref.ObjectRef<b_2?>,
    val b: (b_2) -> Boolean
) : a_2<b_2, b_2?>() {

    override fun a(): b_2? {
        return a.element
    }

    override fun b(current: b_2) {
        // Only the first match is stored; once element is set, later matching items are ignored.
        if (a.element == null && b.invoke(current)) {
            a.element = current
        }
    }

    /**
     * Returns true while nothing has been found and false once a match is stored.
     */
    override fun c(current: b_2): Boolean {
        return a.element == null
    }
}
