package app.dispatch

import android.widget.TextView
import androidx.fragment.app.Fragment
import app.channels.ProfileManager
import app.executors.AppExecutors
import app.settings2.AppSettings
import prirelor.quasi.tv.R
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.database.entity.profilePermissions

/**
 * Kind 2 shows [value] as the guided step's description (SyncSetupFragment's connecting message); any other kind
 * saves the profile [value] from the profile editor [target] and closes the editor. A new admin profile becomes the
 * owner when there is none yet. (The tree's be/d_2 holds the same two branches among library ones.)
 */
class DispatchTask(val kind: Int, val target: Any, val value: Any?) : Runnable {
    override fun run() {
        val fragment = target as Fragment
        if (kind == 2) {
            fragment.view?.findViewById<TextView>(R.id.guidance_description)?.text = value as String
            return
        }
        val profile = value as ProfileEntity
        if (profile.id != 0L) {
            ProfileManager.saveProfile(profile)
        } else {
            val profileId = ProfileManager.db.getProfileDao().insertAndReturnId(profile)
            if (profile.profilePermissions.isAdmin && AppSettings.ownerProfileId == -1L && profileId != -1L) {
                AppSettings.ownerProfileId = profileId
                ProfileManager.upgradeForAdminProfile(profileId)
            }
        }
        AppExecutors.mainThread.execute { fragment.activity?.finish() }
    }
}
