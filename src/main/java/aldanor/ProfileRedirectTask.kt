/*
 * Decides whether the main activity may open the channel editor. An active profile whose
 * permissions exist but grant none of admin, edit or create launches the activity's request
 * launcher instead. Having no active profile, or having null permissions, opens the editor.
 */
package aldanor

import android.content.Intent
import app.channels.ProfileManager
import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.entity.profilePermissions
import prirelor.quasi.tv.ui.MainActivity
import prirelor.quasi.tv.ui.editor.ChannelEditorActivity

class ProfileRedirectTask(private val activity: MainActivity) : Runnable {

    override fun run() {
        val activeProfileId = AppSettings.activeProfileId
        val activeProfile = activeProfileId?.let {
            ProfileManager.db.getProfileDao().getById(it)
        }

        if(activeProfile != null) {
            val permissions = activeProfile.profilePermissions
            if(permissions != null && !(permissions.isAdmin || permissions.editChannels || permissions.createChannels)) {
                activity.requestLauncher.launch(Unit, null)
                return
            }
        }

        activity.startActivity(Intent(activity, ChannelEditorActivity::class.java))
    }
}
