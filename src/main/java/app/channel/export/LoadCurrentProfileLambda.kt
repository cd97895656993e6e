/*
 * Fetches the active profile by id from the profile DAO, returning null without querying when no
 * active id is set.
 */
package app.channel.export

import app.channels.ProfileManager
import app.settings2.AppSettings
import prirelor.quasi.tv.data.database.entity.ProfileEntity

class LoadCurrentProfileLambda {
    suspend operator fun invoke(): ProfileEntity? {
        val activeProfileId = AppSettings.getActiveProfileId() ?: return null
        return ProfileManager.db.getProfileDao().getById(activeProfileId)
    }
}
