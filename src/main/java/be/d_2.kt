/*
 * Runnable whose tag a picks one of six unrelated actions, each casting b and c to the types it
 * needs. The actions cover a call on l_2, a consumer, fragment text, a name update, saving a
 * channel and its profile link, and saving a profile. A wrong pairing of tag and argument types
 * throws ClassCastException at the cast.
 */
package be

import ae.l_2
import app.channels.ProfileManager
import app.executors.AppExecutors
import app.profile.EditProfileFragment
import app.settings2.AppSettings
import app.sync.SyncSetupFragment
import tasks.a0_2
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ChannelEntity
import prirelor.quasi.tv.data.database.entity.ProfileChannelRelationEntity
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import timber.log.Timber
import i2.c0_2
import util.i
import ra.r_2

class d_2(
    val a: Int,
    val b: Any?,
    val c: Any?
): Runnable {
    override fun run() {
        // Any tag above 4 falls through to the profile-saving branch.
        when (a) {
            0 -> {
                val thisRef = b as l_2
                val destination = c as f_2
                thisRef.B(destination, Unit)
            }

            1 -> {
                val consumer = b as i<Any?>
                consumer.accept(c)
            }

            2 -> {
                val _this = b as SyncSetupFragment
                val connection = c as String
                // Any failure while setting the text is logged and not rethrown.
                try {
                    _this.descTextView.text = connection
                } catch (e: Throwable) {
                    Timber.e(e, "safeRun %s", e.message)
                }
            }

            3 -> {
                val _this = b as c0_2.a_2
                val name = c as String
                _this.b.d(name)
            }

            4 -> {
                val channel = b as ChannelEntity
                val database = c as QuasiDatabase
                val profileId = AppSettings.profileId
                // An id of -1 marks a channel that has not been stored yet: it is inserted as a
                // new entity and its id is replaced by the returned row id.
                if (channel.id == -1L) {
                    channel.channelRules.apply {
                        // An empty order is built by r_2.U from showIds and movieIds, and rules is
                        // reserialized so the inserted copy carries the new order.
                        if (order.isEmpty()) {
                            order = r_2.U(showIds, movieIds)
                            channel.rules = toJson2()
                        }
                    }

                    // The new entity gets only name and rules from the channel, with
                    // hasDownloadedEpisodes set true; other fields take their constructor
                    // defaults.
                    channel.id = database.movieDao.insert(
                        ChannelEntity(
                            name = channel.name,
                            rules = channel.rules,
                            hasDownloadedEpisodes = true
                        )
                    )
                }

                // With no current profile the channel is saved but linked to no profile.
                if (profileId != null)
                    database.channelDao.insert(
                        ProfileChannelRelationEntity(
                            profileId,
                            channel.id
                        )
                    )
            }

            else -> {
                val _this = b as EditProfileFragment
                val profile = c as ProfileEntity
                val existing = _this.profile
                // When editing, the profile keeps the existing id so that saveProfile updates the
                // same profile; the activity is then closed.
                if (existing != null) {
                    profile.id = existing.id
                    ProfileManager.saveProfile(profile)
                    _this.requireActivity().finish()
                } else {
                    val database = ProfileManager.db

                    val profileId = database.serverDao.insert(profile)
                    // The new profile becomes owner only if it is an admin, no owner is set yet
                    // (-1) and the insert returned a real id. Example: with ownerProfileId -1 and
                    // an insert returning 7, the owner becomes 7.
                    if (profile.profilePermissions.isAdmin && AppSettings.ownerProfileId == -1L && profileId != -1L) {
                        Timber.d("Setting ${profile.name} as owner")
                        AppSettings.ownerProfileId = profileId
                        ProfileManager.upgradeForAdminProfile(profileId)

                        // In this branch the activity is left open, and a0_2 with tag 5 is posted
                        // to the main thread.
                        AppExecutors.mainThread.execute(a0_2(_this, 5))
                    } else {
                        _this.requireActivity().finish()
                    }
                }
            }
        }
    }
}
