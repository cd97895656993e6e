/*
 * Builds and enqueues WorkManager requests that run ScheduleQuasiTVSyncWorker, both as a one-time
 * schedule job and as a periodic job. enqueueUpdate moves the full reschedule onto a background
 * executor through DeferredAction, which uses this instance's buildUpdateRequest.
 */
package app.background

import android.content.Context
import app.executors.AppExecutors
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.work.ScheduleQuasiTVSyncWorker
import java.util.concurrent.TimeUnit
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkRequest

class SyncScheduler : SyncScheduler2() {

    override fun buildScheduleRequests(
        interval: Int,
        reportStatus: Boolean
    ): List<WorkRequest> {
        // The worker receives reportStatus and the interval under the key scheduleTime;
        // buildWorkRequests passes 24.
        val pairs = arrayOf(
            Pair("reportStatus", reportStatus),
            Pair("scheduleTime", interval)
        )
        val dataBuilder = Data.Builder()
        for (pair in pairs) {
            dataBuilder.put(pair.first, pair.second)
        }
        val data = dataBuilder.build()
        val builder = OneTimeWorkRequest.Builder(ScheduleQuasiTVSyncWorker::class.java)
        builder.setInputData(data)
        // The tag lets this work be looked up or cancelled as a group.
        builder.addTag("quasitv_channelScheduler")
        return listOf(builder.build())
    }

    override fun buildUpdateRequest(): PeriodicWorkRequest {
        val unit = TimeUnit.MINUTES
        // The periodic job repeats every 60 minutes.
        val builder = PeriodicWorkRequest.Builder(ScheduleQuasiTVSyncWorker::class.java, 60, unit)
        builder.addTag("quasitv_periodicScheduler")
        return builder.build()
    }

    override fun enqueueUpdate(
        context: Context
    ) {
        AppExecutors.background.execute(
            DeferredAction(
                DeferredAction.SCHEDULE_UPDATE,
                this,
                context
            )
        )
    }

    override fun buildWorkRequests(
        context: Context,
        reportStatus: Boolean
    ): List<WorkRequest> {
        // showCount holds the number of stored episodes.
        val showCount = QuasiDatabase.getInstance(context)
            .getEpisodeDao()
            .count()

        // With at least one stored episode, the schedule requests come before the sync requests;
        // with none, the sync requests come first.
        return if (showCount > 0L)
            buildScheduleRequests(24, reportStatus) + buildSyncRequests(reportStatus)
        else
            buildSyncRequests(reportStatus) + buildScheduleRequests(24, reportStatus)
    }
}
