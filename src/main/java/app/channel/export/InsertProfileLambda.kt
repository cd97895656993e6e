/*
 * Inserts the wrapped profile through the profile DAO and returns the DAO-reported id.
 */
package app.channel.export

import app.channels.ProfileManager
import prirelor.quasi.tv.data.database.entity.ProfileEntity

class InsertProfileLambda(
    private val profile: ProfileEntity
) {
    suspend operator fun invoke(): Long {
        return ProfileManager.db.getProfileDao().insertAndReturnId(profile)
    }
}
