/*
 * Worker that runs FixChannelsTask once through safeRun and always reports success.
 */
package prirelor.quasi.tv.work

import timber.log.Timber

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.data.tasks.FixChannelsTask
import prirelor.quasi.tv.data.database.QuasiDatabase
import kotlin.properties.Delegates
import app.database2.safeRun

class FixChannelsWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    val database = QuasiDatabase.getInstance(context)

    /**
     * Delegates.notNull throws IllegalStateException if this is read before it is assigned; the
     * same holds for maxShows.
     */
    private var minShows: Int by Delegates.notNull()

    private var maxShows: Int by Delegates.notNull()

    override fun doWork(): Result {
        Timber.d("Fixing channels")

        database.safeRun(FixChannelsTask(this, 0))

        return Result.success()
    }
}
