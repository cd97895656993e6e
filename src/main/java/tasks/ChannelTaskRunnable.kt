/*
 * Runs one of several deferred jobs chosen by the taskId given at construction, casting the
 * untyped target to the type that branch needs. Id 1 opens settings for admins and launches a
 * picker otherwise. Id 0 reports an unfinished ArgumentFragment's result to its listener, id 2
 * runs a channel update against the profile database, and any other id finishes an
 * EditProfileFragment's activity with a changed result.
 */
package tasks

import android.content.Intent
import app.channels.ChannelUpdateTask
import app.channels.ProfileManager
import app.database2.safeRun
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.ui.MainActivity
import prirelor.quasi.tv.ui.settings.SettingsActivity
import logging.Logger
import app.profile.EditProfileFragment
import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.entity.profilePermissions

public class ChannelTaskRunnable : Runnable {
    @JvmField
    val taskId: Int

    @JvmField
    val target: Any?

    constructor(target: Any?, taskId: Int) {
        this.target = target
        this.taskId = taskId
    }

    override fun run() {
        val target = this.target
        when (this.taskId) {
            1 -> {
                val activity = target as MainActivity
                // Admin is assumed unless lastAdminGranted is 0; then the active profile's
                // permissions decide, and a missing profile id, entity or permissions object keeps
                // it true.
                var isAdmin = true
                if (0L == AppSettings.lastAdminGranted) {
                    val id = AppSettings.getActiveProfileId()
                    val entity =
                            if (id != null) ProfileManager.db.getProfileDao().getById(id.toLong()) else null
                    val perms = entity?.profilePermissions
                    if (perms != null) {
                        isAdmin = perms.isAdmin
                    }
                }
                if (!isAdmin) {
                    // Non-admins get the picker launcher instead of SettingsActivity.
                    activity.pickerLauncher.launch(Unit, null)
                } else {
                    activity.startActivity(Intent(activity, SettingsActivity::class.java))
                }
                return
            }
            0 -> {
                val fragment = target as ArgumentFragment
                // The listener is called only while done is false; a null listener at that point
                // throws NullPointerException from the !! operator.
                if (!fragment.done) {
                    fragment.listener!!.onResult(fragment)
                }
                return
            }
            2 -> {
                val entityId = (target as ChannelEntity).id
                // The active profile id may be null and is passed to ChannelUpdateTask unchanged.
                val profileId = AppSettings.getActiveProfileId()
                val db = ProfileManager.db
                safeRun(db,
                        ChannelUpdateTask(db, entityId, profileId))
                return
            }
            else -> {
                val editFragment = target as EditProfileFragment
                try {
                    val act = editFragment.activity
                    if (act != null) {
                        val result = Intent()
                        result.putExtra("changed", true)
                        // -1 is Activity.RESULT_OK; a null activity skips finishing, and any
                        // exception is logged rather than propagated.
                        act.setResult(-1, result)
                        act.finish()
                    }
                } catch (t: Throwable) {
                    Logger.logger.logError("safeRun %s", t, t.message)
                }
                return
            }
        }
    }
}
