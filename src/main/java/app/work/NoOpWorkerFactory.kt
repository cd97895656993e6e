/*
 * A singleton c_2 whose y override ignores its context, class name and parameters.
 */
package app.work

import android.content.Context
import androidx.leanback.transition.c_2
import androidx.work.WorkerParameters

internal object NoOpWorkerFactory : c_2() {
    override fun y(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ) {
    }
}
