/*
 * Reconciles stored profile-channel relations with an incoming list: an id missing from
 * existingById goes to dao.I, one whose stored copy differs by equals goes to dao.Z, and an
 * unchanged one is skipped. Stored relations whose ids are not keys of incomingById are then
 * passed together to dao.C. Progress is posted over EventBus every fiftieth item from a counter
 * held by reference, so the count outlives run().
 */
package app.data.tasks

import app.database.dao.ProfileChannelRelationDao
import app.events.ChannelItem as ProgressUpdate
import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity
import timber.log.Timber
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
class ProfileChannelSyncRunnable(
  val profileChannels: MutableList<ProfileChannelRelationEntity>,
  val existing: MutableList<ProfileChannelRelationEntity>,
  val dao: ProfileChannelRelationDao,
  val showProgress: Boolean,
  val progressCounter: Ref.IntRef,
  val progressStep: Float,
  val existingById: LinkedHashMap<Long, ProfileChannelRelationEntity>,
  val incomingById: LinkedHashMap<Long, ProfileChannelRelationEntity>
) : Runnable {
  override fun run() {
    profileChannels.forEach { profileChannel ->
      if (showProgress) {
        // The check comes before the increment, so posts fire at counts 0, 50 and 100.
        if (progressCounter.element % 50 == 0) {
          EventBus.getDefault().post(
            ProgressUpdate(
              "Syncing Profile Channels",
              "",
              (progressCounter.element / progressStep),
              false
            )
          )
        }
        progressCounter.element++
      }

      if (profileChannel.id !in existingById) {
        Timber.d("Inserting profile channel")
        dao.I(profileChannel)
      } else if (existingById[profileChannel.id] != profileChannel) {
        Timber.d("Updating profile channel")
        dao.Z(profileChannel)
      }
    }

    val profilesToDelete = existing.filter { schedule ->
      schedule.id !in incomingById.keys
    }
    Timber.d("Removing ${profilesToDelete.size} profile channels")
    dao.C(profilesToDelete)
  }
}
