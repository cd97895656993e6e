/*
 * Holds the shared database and repositories and switches the active profile, which is stored
 * under the profile_activeId setting. The three lateinit fields must be assigned before any method
 * that reads them runs. Upgrading links channels to the admin profile only on a first activation.
 * Saving forces full permissions on the owner, and access toggling moves the active id to and from
 * a saved slot.
 */
package app.channels

import app.database2.safeRun
import prefs.SettingsHolder
import logging.Logger
import app.settings2.AppSettings
import g8.AppUtils
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.database.entity.profilePermissions
import prirelor.quasi.tv.data.model.ProfilePermissions

object ProfileManager {
  lateinit var db: QuasiDatabase
  lateinit var channelRepository: ChannelRepository
  lateinit var scheduleRepository: ScheduleRepository

  fun upgradeForAdminProfile(adminProfileId: Long) {
    // A stored active id means profiles were already in use, so channels are linked to the admin
    // only the first time.
    if (!SettingsHolder.settings.contains("profile_activeId")) {
      Logger.d("Upgrading database for new admin profile: $adminProfileId")

      db.safeRun(ProfileChannelLinkTask(adminProfileId))
    }
    AppSettings.lastAdminGranted = 0L
    AppSettings.forceResetPlayback = true
    AppSettings.activeProfileSubject.value.onNext(adminProfileId)
  }

  fun getLastChannelKey(): String {
    val profileId = AppSettings.getActiveProfileId()
    return if (profileId != null) {
      "player_lastChannelId_$profileId)"
    } else {
      "player_lastChannelId"
    }
  }

  fun saveProfile(profile: ProfileEntity) {
    if (profile.id == AppSettings.ownerProfileId) {
      // The owner profile always keeps every permission.
      val permissions = profile.profilePermissions
      permissions.isAdmin = true
      permissions.createChannels = true
      permissions.editChannels = true
      permissions.menuSettings = true

      db.getProfileDao().insertArray(arrayOf(
        profile.deepCopy(
          permissions = AppUtils.adapter(ProfilePermissions::class.java).toJson(permissions)
        )
      ))
    } else {
      db.getProfileDao().insertArray(arrayOf(profile))
    }

  }

  fun updateProfileAccess() {
    // When sync is not needed, the active id moves to profile_savedId and the active key is
    // removed. The next branch restores it once sync is needed again. If neither holds, nothing
    // changes.
    if (!AppSettings.isSyncNeeded() && AppSettings.getActiveProfileId() != null) {
      Logger.d("Disabling profile access")

      val activeProfileId = AppSettings.getActiveProfileId()

      if (activeProfileId != null) {
        AppSettings.savedProfileId = activeProfileId
      }

      SettingsHolder.settings.edit().also {
        it.remove("profile_activeId")
        it.apply()
      }
    } else if (AppSettings.isSyncNeeded() && AppSettings.getActiveProfileId() == null &&
      SettingsHolder.settings.contains(
        "profile_savedId"
      )
    ) {
      Logger.d("Restoring profile access")

      AppSettings.forceResetPlayback = true

      SettingsHolder.settings.edit().also {
        it.putLong(
          "profile_activeId",
          AppSettings.savedProfileId
        )
        it.remove("profile_savedId")
        it.apply()
      }
    }
  }

  fun getCurrentProfileId() = AppSettings.getActiveProfileId()
}
