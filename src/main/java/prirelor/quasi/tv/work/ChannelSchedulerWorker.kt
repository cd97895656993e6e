/*
 * Background job that builds channel schedules. It reads how many hours ahead to schedule (default
 * 24), a channel id (default -1 for all channels) and a reschedule flag. It deletes scheduled
 * episodes older than 168 hours and, when asked, clears a single channel first. It then runs
 * ChannelScheduleTask for each channel, logging failures and carrying on. It can post a finish
 * event, and it returns success whatever happened.
 */
package prirelor.quasi.tv.work

import timber.log.Timber

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.data.tasks.ChannelScheduleTask
import app.data.tasks.ClearChannelDataTask
import app.events.ChannelItem
import prirelor.quasi.tv.data.database.QuasiDatabase
import java.util.Calendar
import java.util.Date
import scheduling.EpisodeMapper
import scheduling.ShowFilter
import scheduling.TimeSlotHelper
import app.database2.safeRun

class ChannelSchedulerWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    val database = QuasiDatabase.getInstance(context)

    val showFilter = ShowFilter()

    val episodeMapper = EpisodeMapper()

    val timeSlotHelper = TimeSlotHelper()

    override fun doWork(): Result {
        val now = Date()

        val scheduleTime = inputData.getInt("scheduleTime", 24)
        val scheduleChannelId = inputData.getLong("channelId", -1L)
        val reschedule = inputData.getBoolean("reschedule", false)

        // For example, scheduleTime 24 at 10:00 gives a cutoff of 10:00 the next day.
        val targetScheduleTime =
            Calendar.getInstance().apply { add(Calendar.HOUR, scheduleTime) }.time
        // 168 hours back is seven days before now.
        val expiryTime = Calendar.getInstance().apply { add(Calendar.HOUR, -168) }.time

        Timber.d("Expiring old episodes: $expiryTime")
        Timber.d("Scheduling until cutoff: $targetScheduleTime")

        database.getScheduledEpisodeDao().deleteBefore(expiryTime)

        // -1 schedules every channel
        val channels = when (scheduleChannelId) {
            -1L -> database.getChannelDao().getChannelList()
            else -> listOfNotNull(database.getChannelDao().getChannelById(scheduleChannelId))
        }

        // Clearing happens only for a single channel; rescheduling all channels clears nothing.
        if (reschedule && scheduleChannelId != -1L) {
            database.safeRun(
                ClearChannelDataTask(
                    database,
                    scheduleChannelId
                )
            )
        }

        // Each task gets its position and the total, such as index 0 of 3.
        channels.forEachIndexed { index, channel ->
            try {
                database.safeRun(
                    ChannelScheduleTask(
                        channel,
                        database,
                        this,
                        now,
                        index,
                        channels.size,
                        targetScheduleTime
                    )
                )
            } catch (tr: Throwable) {
                // Catching here keeps one channel's failure from stopping the others.
                Timber.e(tr, "safeRun %s", tr.message)
            }
            Thread.sleep(1)
        }

        // Posts a "Finished" ChannelItem on the default EventBus only when reportStatus is set.
        if (inputData.getBoolean("reportStatus", false)) {
            org.greenrobot.eventbus.EventBus.getDefault().post(ChannelItem("Finished", "", 1F, true))
        }

        // Returns success even when channel tasks failed.
        return Result.success()
    }
}
