/*
 * Reconciles stored profiles with an incoming list: new ids go to dao.I, and entries that differ
 * by equals from their stored copy go to dao.Z. Stored profiles whose ids are not keys of
 * incomingById then go together to dao.C.
 */
package app.data.tasks

import app.database.dao.ProfileDao
import app.events.ChannelItem as ProgressUpdate
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import timber.log.Timber
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
class ProfileSyncRunnable(
  val profiles: MutableList<ProfileEntity>,
  val existing: MutableList<ProfileEntity>,
  val dao: ProfileDao,
  val showProgress: Boolean,
  val progressCounter: Ref.IntRef,
  val progressStep: Float,
  val existingById: LinkedHashMap<Long, ProfileEntity>,
  val incomingById: LinkedHashMap<Long, ProfileEntity>
) : Runnable {
  override fun run() {
    profiles.forEach { profile ->
      if (showProgress) {
        // Every fiftieth item posts; a count of 100 with progressStep 400 reports 0.25.
        if (progressCounter.element % 50 == 0) {
          EventBus.getDefault().post(
            ProgressUpdate(
              "Syncing Profiles",
              "",
              (progressCounter.element / progressStep),
              false
            )
          )
        }
        progressCounter.element++
      }

      if (profile.id !in existingById) {
        Timber.d("Inserting profile")
        dao.I(profile)
      } else if (existingById[profile.id] != profile) {
        Timber.d("Updating profile")
        dao.Z(profile)
      }
    }

    // This runs even when nothing is stale, so dao.C may receive an empty list.
    val profilesToDelete = existing.filter { schedule ->
      schedule.id !in incomingById.keys
    }
    Timber.d("Removing ${profilesToDelete.size} profiles")
    dao.C(profilesToDelete)
  }
}
