package app.background

import android.content.Context
import app.executors.AppExecutors
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.work.ScheduleQuasiTVSyncWorker
import java.util.concurrent.TimeUnit
import app.work.c0_2
import app.work.f0_2
import app.work.v_2

class SyncScheduler : SyncScheduler2() {

    override fun buildScheduleRequests(
        interval: Int,
        reportStatus: Boolean
    ): List<f0_2> {
        val pairs = arrayOf(
            Pair("reportStatus", reportStatus),
            Pair("scheduleTime", interval)
        )
        val dataBuilder = androidx.work.c_2.a_2()
        for (pair in pairs) {
            dataBuilder.b(pair.second, pair.first)
        }
        val data = dataBuilder.a()
        val builder = v_2.a_2(ScheduleQuasiTVSyncWorker::class.java)
        builder.b.e = data
        builder.c.add("quasitv_channelScheduler")
        return listOf(builder.a())
    }

    override fun buildPeriodicRequest(): c0_2 {
        val unit = TimeUnit.MINUTES
        val builder = c0_2.a_2(ScheduleQuasiTVSyncWorker::class.java)
        builder.c()
        builder.c.add("quasitv_periodicScheduler")
        return builder.a() as c0_2
    }

    override fun postScheduleUpdate(
        context: Context
    ) {
        // Work setup runs on the background executor instead of the caller's thread.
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
    ): List<f0_2> {
        val showCount = QuasiDatabase.getInstance(context)
            .getShowDao()
            .count()

        // List order is the chain order. When shows exist, scheduling runs before sync; with none
        // stored, sync runs first so scheduling has shows to use.
        return if (showCount > 0L)
            buildScheduleRequests(24, reportStatus) + buildSyncRequests(reportStatus)
        else
            buildSyncRequests(reportStatus) + buildScheduleRequests(24, reportStatus)
    }
}
