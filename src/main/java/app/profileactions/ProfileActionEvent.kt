package app.profileactions

import app.actions.FinishWithResultTask
import app.actions.ResultFragment
import app.channels.ProfileManager
import app.executors.AppExecutors
import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.entity.ProfileEntity

/**
 * Kind 1 (the only one the app posts) deletes [profile]; the active profile hands over to the owner first, as the web
 * admin's delete does. Then [fragment]'s activity finishes with a "changed" result.
 */
class ProfileActionEvent(val kind: Int, val profile: ProfileEntity, val fragment: ResultFragment) : Runnable {
    override fun run() {
        if (profile.id == AppSettings.getActiveProfileId() && AppSettings.ownerProfileId != -1L) {
            ProfileManager.upgradeForAdminProfile(AppSettings.ownerProfileId)
        }
        ProfileManager.db.getProfileDao().delete(profile)
        AppExecutors.mainThread.execute(FinishWithResultTask(fragment, true))
    }
}
