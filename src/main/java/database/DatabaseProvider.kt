package database

import app.channels.ProfileManager
import app.settings2.AppSettings
import io.reactivex.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import prirelor.quasi.tv.data.database.entity.ProfileEntity

/** The app's database, as the side menu reads it. */
object DatabaseProvider {
    val profiles = Profiles

    object Profiles {
        /** Emits the profiles whenever the profile table changes. */
        fun flowable(): Flowable<List<ProfileEntity>> =
            Flowable.fromPublisher(ProfileManager.db.getProfileDao().observeAll().toFlowable(BackpressureStrategy.LATEST))

        /** The active profile, else the owner's; a blank one while no profile exists. */
        fun current(): ProfileEntity = ProfileManager.db.getProfileDao()
            .getById(AppSettings.getActiveProfileId() ?: AppSettings.ownerProfileId) ?: ProfileEntity("", "", "", null)
    }
}
