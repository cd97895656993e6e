/*
 * Walks the schedule forward one hour at a time for 26 windows, handing each window's start and
 * end to worker.refreshScheduleWindow together with both id maps. It then removes scheduled
 * episodes whose ids are not keys of incomingById. The calendar is advanced in place, so after
 * run() it sits 26 hours past its starting time, and startTime and endTime hold the last window.
 */
package app.data.tasks

import app.events.ChannelItem as ProgressUpdate
import app.media.QuasiTvSyncServer
import app.database.dao.ScheduledEpisodeDao
import prirelor.quasi.tv.data.database.entity.ScheduledEpisodeEntity
import prirelor.quasi.tv.work.ScheduleQuasiTVSyncWorker
import timber.log.Timber
import java.util.Calendar
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
class ScheduleSyncRunnable(
  val showProgress: Boolean,
  val startTime: Ref.LongRef,
  val calendar: Calendar,
  val endTime: Ref.LongRef,
  val worker: ScheduleQuasiTVSyncWorker,
  val database: QuasiTvSyncServer,
  val existingById: LinkedHashMap<Long, ScheduledEpisodeEntity>,
  val incomingById: LinkedHashMap<Long, ScheduledEpisodeEntity>,
  val scheduledEpisodes: MutableList<ScheduledEpisodeEntity>,
  val scheduleDao: ScheduledEpisodeDao
) : Runnable {
  override fun run() {
    val scheduleDays = 26
    for (i in 0 until scheduleDays) {
      if (showProgress) {
        // This is posted before each window, so the fraction runs 0, 1/26 and on up to 25/26
        // (about 0.96) and never reaches 1.
        EventBus.getDefault().post(
          ProgressUpdate(
            "Syncing Schedule",
            "",
            i / scheduleDays.toFloat(),
            false
          )
        )
      }
      startTime.element = calendar.timeInMillis
      calendar.add(Calendar.HOUR, 1)
      endTime.element = calendar.timeInMillis
      worker.refreshScheduleWindow(
        db = database,
        existingById = existingById,
        incomingById = incomingById,
        startTime = startTime.element,
        endTime = endTime.element
      )
    }

    val schedulesToDelete = scheduledEpisodes.filter { schedule ->
      schedule.id !in incomingById.keys
    }
    Timber.d("Removing ${schedulesToDelete.size} items from schedule")
    scheduleDao.C(schedulesToDelete)
  }
}
