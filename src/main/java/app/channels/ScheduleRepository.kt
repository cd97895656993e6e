/*
 * Loads episodes after the current moment, limited to the active profile when one is set, and
 * blocks the calling thread until the query's result arrives.
 */
package app.channels

import app.database.dao.ScheduledEpisodeDao
import app.settings2.AppSettings
import prirelor.quasi.tv.data.model.Episode
import java.util.Calendar

class ScheduleRepository(private val scheduleDao: ScheduledEpisodeDao) {

  fun getSchedule(): List<Episode> {
    val time = Calendar.getInstance().time
    val profileId = AppSettings.getActiveProfileId()
    return if (profileId != null) {
      scheduleDao.observeForChannelAfter(
        profileId,
        time
      )
    } else {
      scheduleDao.observeAfter(
        time
      )
    }.blockingGet()
  }
}
