package app.settings

import android.os.Looper
import androidx.leanback.app.GuidedStepSupportFragment
import app.settings2.AppSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prirelor.quasi.tv.ui.StartScreens
import prirelor.quasi.tv.ui.settings.SettingsActivity
import stubs.billing.PlayBillingStandIn

/** From the settings hub: Upgrades lists the tiers; the Play Billing stand-in answers unpaid until the test buys. */
@RunWith(RobolectricTestRunner::class)
class UpgradesTest {
    /**
     * Set only by openUpgrades; current and click read it, so they must not run before
     * openUpgrades has been called.
     */
    private lateinit var activity: SettingsActivity

    @Before
    fun setUp() = PlayBillingStandIn.reset()

    @After
    fun tearDown() = PlayBillingStandIn.reset()

    /**
     * Runs the tasks posted to Robolectric's main looper, which otherwise stay pending, such as
     * fragment transactions and purchase callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun current() = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager)

    /**
     * The !! makes clicking a row the screen does not list throw, so the test fails instead of
     * skipping that click.
     */
    private fun click(id: Long) = current().let { it.onGuidedActionClicked(it.findActionById(id)!!) }.also { idle() }

    /** SettingsActivity -> main menu -> Upgrades: the ids of the rows listed. */
    private fun openUpgrades(): UpgradeFragment {
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Row 5 of the main menu is the one that opens Upgrades.
        click(5L)
        return current() as UpgradeFragment
    }

    /**
     * The ids in display order, so comparing the whole list checks both which rows are shown and
     * their order.
     */
    private fun rows(upgrades: UpgradeFragment) = upgrades.actions.map { it.id }

    /** Chooses a row, then pays in the stand-in store for what it sells. */
    private fun buy(upgrades: UpgradeFragment, id: Long, productId: String) {
        click(id)
        PlayBillingStandIn.purchase(productId)
        idle()
        // Fails unless the app acknowledged the purchase; first throws if no owned purchase holds
        // the product at all.
        assertTrue(PlayBillingStandIn.owned.first { productId in it.products }.isAcknowledged)
    }

    @Test
    fun unpaidTiersAreListedAndTheGatesStayShut() {
        val upgrades = openUpgrades()
        assertEquals(listOf(0L, 1L, 3L, 6L, -1L), rows(upgrades))
        click(0L)
        click(3L)
        // Clicking rows without paying buys nothing, so no gate may open and the rows stay the
        // same.
        assertTrue(PlayBillingStandIn.owned.isEmpty())
        assertFalse(AppSettings.isSyncActive() || AppSettings.isSyncNeeded() || AppSettings.hasUltimateFeatures())
        assertEquals(listOf(0L, 1L, 3L, 6L, -1L), rows(upgrades))
    }

    @Test
    fun proThenItsUpgradesEachSetTheirFlagAndOpenTheirGates() {
        val upgrades = openUpgrades()
        buy(upgrades, 0L, "prirelor.quasitv.unlimited_channels")
        assertTrue(AppSettings.isProUpgraded() && AppSettings.isSyncActive())
        assertFalse(AppSettings.hasProFeatures())
        // After row 0's purchase, rows 1 and 3 give way to 2 and 4; row 0 stays listed but, as the
        // next line checks, disabled.
        assertEquals(listOf(0L, 2L, 4L, 6L, -1L), rows(upgrades))
        assertFalse(upgrades.findActionById(0L)!!.isEnabled)
        buy(upgrades, 2L, "prirelor.quasitv.pro_to_premium_upgrade")
        assertTrue(AppSettings.hasProFeatures() && AppSettings.isSyncNeeded())
        assertFalse(AppSettings.hasUltimateFeatures())
        buy(upgrades, 4L, "prirelor.quasitv.pro_to_ultimate_upgrade")
        assertTrue(AppSettings.hasUltimateFeatures())
        assertFalse(upgrades.findActionById(4L)!!.isEnabled)
    }

    @Test
    fun premiumAndUltimateEachSetTheirFlag() {
        val upgrades = openUpgrades()
        buy(upgrades, 3L, "prirelor.quasitv.ultimate")
        assertTrue(AppSettings.isUltimateUpgraded() && AppSettings.hasUltimateFeatures())
        buy(upgrades, 1L, "prirelor.quasitv.premium")
        assertTrue(AppSettings.isPremiumUpgraded() && AppSettings.hasProFeatures())
        // Owning both tiers, the list shows row 5 in place of 3 while keeping 0 and 1.
        assertEquals(listOf(0L, 1L, 5L, 6L, -1L), rows(upgrades))
    }

    @Test
    fun aPurchaseNoLongerOwnedIsRevoked() {
        val upgrades = openUpgrades()
        buy(upgrades, 1L, "prirelor.quasitv.premium")
        buy(upgrades, 5L, "prirelor.quasitv.premium_to_ultimate_upgrade")
        PlayBillingStandIn.revoke("prirelor.quasitv.premium_to_ultimate_upgrade")
        StartScreens.openMain() // the next start asks the store what is still owned
        assertTrue(AppSettings.isPremiumUpgraded())
        assertFalse(AppSettings.isPremiumToUltimateUpgraded() || AppSettings.hasUltimateFeatures())
        // Losing the upgrade leaves the premium flag set and brings row 5 back as enabled, so it
        // can be bought again.
        assertEquals(listOf(0L, 1L, 5L, 6L, -1L), rows(upgrades))
        assertTrue(upgrades.findActionById(5L)!!.isEnabled)
    }
}
