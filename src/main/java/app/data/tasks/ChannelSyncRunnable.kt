/*
 * Reconciles stored channels with an incoming list: an incoming id absent from existingById goes
 * to dao.I, and one whose stored copy differs by equals goes to dao.Z. Stored channels whose ids
 * are not keys of incomingById are then removed, with their scheduled episodes deleted first.
 * Progress goes out over EventBus through a counter held by reference.
 */
package app.data.tasks

import app.database.dao.ChannelDao
import app.database.dao.ScheduledEpisodeDao
import app.events.ChannelItem as ProgressUpdate
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import timber.log.Timber
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
class ChannelSyncRunnable(
  val channels: MutableList<ChannelEntity>,
  val existing: MutableList<ChannelEntity>,
  val dao: ChannelDao,
  val showProgress: Boolean,
  val progressCounter: Ref.IntRef,
  val progressStep: Float,
  val existingById: LinkedHashMap<Long, ChannelEntity>,
  val incomingById: LinkedHashMap<Long, ChannelEntity>,
  val scheduleDao: ScheduledEpisodeDao
) : Runnable {
  override fun run() {
    channels.forEach { quasiChannel ->
      if (showProgress) {
        // The check comes before the increment, so posts fire at counts 0, 10, 20; a count of 30
        // with progressStep 200 gives 0.15.
        if (progressCounter.element % 10 == 0) {
          EventBus.getDefault().post(
            ProgressUpdate(
              "Syncing Channels",
              "",
              (progressCounter.element / progressStep),
              false
            )
          )
        }
        progressCounter.element++
      }

      if (quasiChannel.id in existingById) {
        if (quasiChannel != existingById[quasiChannel.id]) {
          Timber.d("Updating channel: ${quasiChannel.name}")
          dao.Z(quasiChannel)
        }
      } else {
        Timber.d("Inserting channel: ${quasiChannel.name}")
        dao.I(quasiChannel)
      }
    }

    // This is keyed on incomingById, not on channels, so that map must hold every incoming id.
    val channelsToDelete = existing.filter { channel ->
      channel.id !in incomingById.keys
    }
    Timber.d("Removing ${channelsToDelete.size} channels")
    channelsToDelete.forEach { channel ->
      scheduleDao.deleteAllForChannel(channel.id)
    }
    dao.C(channelsToDelete)
  }
}
