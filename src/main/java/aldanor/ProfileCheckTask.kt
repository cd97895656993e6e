/*
 * Checks that the stored active profile id still names a profile in the database. If it does not,
 * and an id is stored, the owner profile id is reset to -1 and the stored active-id key is
 * removed.
 */
package aldanor

import app.channels.ProfileManager
import app.settings2.AppSettings
import logging.Logger
import prefs.SettingsHolder
class ProfileCheckTask : Runnable {
    override fun run() {
        val logger = Logger.instance

        val activeProfileId = AppSettings.getActiveProfileId()
        val activeProfile = activeProfileId?.let {
            ProfileManager.db.getProfileDao().getById(it)
        }

        if(activeProfile != null) {
            logger.debug("Active profile = ${activeProfile.name}")
        } else {
            logger.debug("No profiles exist")

            // When no id was stored at all, the log line above is still written, but nothing is
            // reset.
            if(AppSettings.getActiveProfileId() != null){
                logger.info("Reverting to no profile mode")
                AppSettings.ownerProfileId = -1L
                SettingsHolder.settings.edit().remove("profile_activeId").apply()
            }
        }
    }
}
