/*
 * Wraps a future of Success states and returns it unchanged from result.
 */
package app.work

import f7.c_2
import t.b_2

internal class WorkStateAdapter(
    owner: androidx.lifecycle.v_2,
    val stateFlow: b_2.d_2<WorkOperation.State.Success>
) : WorkOperation {

    override fun result(): c_2<WorkOperation.State.Success> {
        return stateFlow
    }
}
