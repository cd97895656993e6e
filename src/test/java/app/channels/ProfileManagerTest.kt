package app.channels

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.settings2.AppSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.buy
import testsupport.offMain
import stubs.billing.PlayBillingStandIn
import testsupport.resetDatabase
import testsupport.setUpApp
import prefs.SettingsHolder
import prirelor.quasi.tv.data.database.QuasiDatabase
import prirelor.quasi.tv.data.database.entity.ProfileEntity
import prirelor.quasi.tv.data.database.entity.profilePermissions

/** Profiles through ProfileManager and its channel tasks: own channels per profile, the owner rule, the Premium gate. */
@RunWith(RobolectricTestRunner::class)
class ProfileManagerTest {
    private lateinit var context: Context
    private lateinit var db: QuasiDatabase

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        setUpApp(context)
        resetDatabase(context)
        db = QuasiDatabase.getInstance(context)
        // ProfileManager works on whatever database this field holds, so it is set only after
        // resetDatabase and getInstance.
        ProfileManager.db = db
    }

    @After
    fun tearDown() { resetDatabase(context); PlayBillingStandIn.reset() }



    /**
     * The profile gets an empty permissions JSON, so it has no admin rights, and the DAO returns
     * its generated id.
     */
    private fun profile(name: String) = db.getProfileDao().insertAndReturnId(ProfileEntity(name, "{}", "", "1234"))

    /**
     * The !! makes the test fail outright if the DAO returns null instead of a list.
     */
    private fun channelNames(profileId: Long) = db.getChannelDao().getChannelsForProfile(profileId)!!.map { it.name }

    @Test
    fun profilesKeepTheirOwnChannelsAndTheOwnerStaysAdmin() = offMain {
        val owner = profile("Owner")
        val kid = profile("Kid")
        AppSettings.ownerProfileId = owner
        // Channels made before there are profiles; the first admin profile gets them all and becomes active.
        ChannelCreateTask("News", db, null).run()
        ChannelCreateTask("news", db, null).run()
        // The asserts below show the upgrade's effects: the owner becomes the active profile,
        // forceResetPlayback is set, and the owner receives the two channels made without a
        // profile.
        ProfileManager.upgradeForAdminProfile(owner)
        assertEquals(owner, AppSettings.getActiveProfileId())
        assertTrue(AppSettings.forceResetPlayback)
        // Because it is created with the Kid's id, this channel is listed only for the Kid.
        ChannelCreateTask("Cartoons", db, kid).run()
        assertEquals(listOf("Cartoons"), channelNames(kid))
        assertEquals(listOf("News", "news 2"), channelNames(owner))

        // A custom channel goes with the last profile that had it.
        val cartoons = db.getChannelDao().getChannelByName("Cartoons")!!.id
        // Here the Kid is the last holder of the channel, so the update deletes the channel row as
        // well as the Kid's entry.
        ChannelUpdateTask(db, cartoons, kid).run()
        assertNull(db.getChannelDao().getChannelById(cartoons))
        assertEquals(listOf<String>(), channelNames(kid))

        // Saving can't take admin rights from the owner; another profile keeps what it is given.
        ProfileManager.saveProfile(db.getProfileDao().getById(owner)!!)
        ProfileManager.saveProfile(db.getProfileDao().getById(kid)!!.deepCopy(name = "Kiddo"))
        assertTrue(db.getProfileDao().getById(owner)!!.profilePermissions.isAdmin)
        assertFalse(db.getProfileDao().getById(kid)!!.profilePermissions.isAdmin)
        assertEquals("Kiddo", db.getProfileDao().getById(kid)!!.name)
    }

    @Test
    fun profileAccessFollowsThePremiumTier() {
        // The raw preference key is written directly, so a stored active id of 5 exists without
        // Premium; updateProfileAccess then makes getActiveProfileId return null.
        SettingsHolder.settings.edit().putLong("profile_activeId", 5L).apply()
        ProfileManager.updateProfileAccess()
        assertNull(AppSettings.getActiveProfileId())

        // updateProfileAccess is not called again, so the purchase alone brings the stored id 5
        // back.
        buy("prirelor.quasitv.premium")
        assertEquals(5L, AppSettings.getActiveProfileId())
    }

    @Test
    fun aStoredProfileThatIsGoneRevertsToNoProfileMode() = offMain {
        // Profile 9 was never inserted into the reset database, so the check task clears the
        // active profile and sets the owner id to -1.
        AppSettings.ownerProfileId = 9L
        SettingsHolder.settings.edit().putLong("profile_activeId", 9L).apply()
        aldanor.ProfileCheckTask().run()
        assertNull(AppSettings.getActiveProfileId())
        assertEquals(-1L, AppSettings.ownerProfileId)
    }
}
