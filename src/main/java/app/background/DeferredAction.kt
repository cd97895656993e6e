/*
 * Runs a deferred background job chosen by an action code, with its two inputs passed untyped and
 * cast only when it runs. The one action rebuilds sync scheduling: it cancels existing sync work,
 * enqueues the initial sync requests, then installs the periodic schedule update built by the
 * given scheduler.
 */
package app.background

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest

class DeferredAction(private val action: Int, private val first: Any?, private val second: Any?) : Runnable{
    override fun run() {
        // Action codes other than SCHEDULE_UPDATE do nothing.
        when (action) {
            SCHEDULE_UPDATE -> {
                val scheduler = first as SyncScheduler2
                val context = second as Context
                SyncScheduler2.cancelSync(context)
                val requests = SyncScheduler2.buildInitialSyncRequests(
                    episodeCount = 1L,
                    reportStatus = true
                )
                val workManager = WorkManager.getInstance(context)
                // A single request is enqueued directly. Longer lists run strictly in order, each
                // after the previous one, and every request must be a OneTimeWorkRequest or the
                // cast throws.
                if (requests.size == 1) {
                    workManager.enqueue(requests[0])
                } else {
                    // Chain the remaining requests after the first one
                    val firstRequests = listOf(requests[0] as OneTimeWorkRequest)
                    if (firstRequests.isEmpty()) {
                        throw IllegalArgumentException("beginWith needs at least one OneTimeWorkRequest.")
                    }
                    var continuation = workManager.beginWith(firstRequests)
                    for (index in 1 until requests.size) {
                        continuation = continuation.then(requests[index] as OneTimeWorkRequest)
                    }
                    continuation.enqueue()
                }
                // REPLACE under this unique name means repeated runs swap out the existing
                // periodic job instead of adding another.
                val periodicRequest = scheduler.buildUpdateRequest()
                WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork("quasitv_updateSchedule", ExistingPeriodicWorkPolicy.REPLACE, periodicRequest)
            }
        }
    }

    companion object {
        const val SCHEDULE_UPDATE = 0
    }

}
