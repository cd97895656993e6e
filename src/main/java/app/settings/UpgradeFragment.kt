/*
 * Shows a guided-step list of in-app upgrades whose rows depend on which licenses AppSettings
 * reports as owned, and starts a billing purchase for the chosen SKU. onCreateActions always adds
 * a pro row, then a premium or pro-to-premium row, then one of three ultimate rows, then sync info
 * and cancel rows. Rows for owned upgrades, and the pro row once premium is owned, get 96 instead
 * of 112. onResume subscribes to six license-state streams and rebuilds the whole list whenever
 * any of them emits, until AutoDispose ends the subscriptions.
 */
package app.settings

import android.os.Bundle
import android.graphics.drawable.Drawable
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import prirelor.quasi.tv.R
import app.settings2.AppSettings
import g8.AppUtils
import billing.BillingManager
import billing.*
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import guidedstep.GuidedActionFields
import java.util.ArrayList

// The rows below are built field by field (the app's leanback names), on a GuidedAction that takes them.
private fun GuidedAction() = GuidedActionFields()

class UpgradeFragment : GuidedStepSupportFragment() {

    // Each lazy reads its AppSettings license state once, on the first .value access in onResume,
    // and keeps that object from then on.
    val proLicenseState = lazy {
        AppSettings.proLicenseState
    }

    val premiumLicenseState = lazy {
        AppSettings.premiumLicenseState
    }

    val proToPremiumLicenseState = lazy {
        AppSettings.proToPremiumLicenseState
    }

    val premiumToUltimateLicenseState = lazy {
        AppSettings.premiumToUltimateLicenseState
    }

    val proToUltimateLicenseState = lazy {
        AppSettings.proToUltimateLicenseState
    }

    val ultimateLicenseState = lazy {
        AppSettings.ultimateLicenseState
    }

    // Action flags: 112 = enabled, focusable, autorestore; 96 = the same without enabled
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Pro upgrade

        requireContext()
        val proText = AppUtils.getStringResource(R.string.pro_upgrade)

        // Traced: with premium owned this gives pro_upgrade_desc with flag 96 below; with pro not
        // owned, pro_upgrade_desc with 112; with pro owned but not premium, purchased with 96.
        val proDescription = if (AppSettings.isPremiumUpgraded) {
            AppUtils.getStringResource(R.string.pro_upgrade_desc)
        } else if (!AppSettings.isProUpgraded) {
            AppUtils.getStringResource(R.string.pro_upgrade_desc)
        } else {
            AppUtils.getStringResource(R.string.purchased)
        }

        // Same three cases as the description, so the pro row is only selectable while neither pro
        // nor premium is owned.
        val proAction: Int = if (AppSettings.isPremiumUpgraded) {
            96
        } else if (!AppSettings.isProUpgraded) {
            112
        } else {
            96
        }

        actions.add(
            GuidedAction().apply {
                a = 0L
                c = proText
                g = null
                d = proDescription
                h = null
                b = null
                i = 0
                j = 524289
                k = 524289
                l = 1
                m = 1
                f = proAction
                n = 0
                o = null
            }
        )

        // Pro to premium upgrade

        if (AppSettings.isProUpgraded) {
            // Owning pro swaps the premium row for the pro-to-premium row, so exactly one of the
            // two is added.
            requireContext()
            val proToPremiumText = AppUtils.getStringResource(R.string.pro_to_premium_upgrade)

            val proToPremiumDescription = if (AppSettings.isProToPremiumUpgraded) {
                AppUtils.getStringResource(R.string.purchased)
            } else {
                AppUtils.getStringResource(R.string.pro_to_premium_upgrade_desc)
            }

            // Only ownership of the pro-to-premium upgrade decides text and flag here; pro is
            // already known to be owned.
            val proToPremiumAction = if (AppSettings.isProToPremiumUpgraded) {
                96
            } else {
                112
            }

            actions.add(
                GuidedAction().apply {
                    a = 2L
                    c = proToPremiumText
                    g = null
                    d = proToPremiumDescription
                    h = null
                    b = null
                    i = 0
                    j = 524289
                    k = 524289
                    l = 1
                    m = 1
                    f = proToPremiumAction
                    n = 0
                    o = null
                }
            )
        } else {

            // Premium upgrade

            requireContext()
            // Reached only without pro; premium ownership alone decides the text and the flag.
            val premiumText = AppUtils.getStringResource(R.string.premium_upgrade)

            val premiumDescription = if (AppSettings.isPremiumUpgraded) {
                AppUtils.getStringResource(R.string.purchased)
            } else {
                AppUtils.getStringResource(R.string.premium_upgrade_desc)
            }

            val premiumAction = if (AppSettings.isPremiumUpgraded) {
                96
            } else {
                112
            }

            actions.add(
                GuidedAction().apply {
                    a = 1L
                    c = premiumText
                    g = null
                    d = premiumDescription
                    h = null
                    b = null
                    i = 0
                    j = 524289
                    k = 524289
                    l = 1
                    m = 1
                    f = premiumAction
                    n = 0
                    o = null
                }
            )
        }

        // The ultimate slot gets one row: premium-to-ultimate if premium is owned, else
        // pro-to-ultimate if pro is owned, else plain ultimate. Example: with pro and premium both
        // owned, the premium-to-ultimate row is added because premium is tested first.
        if (AppSettings.isPremiumUpgraded) {
            requireContext()
            val premiumToUltimateText = AppUtils.getStringResource(R.string.premium_to_ultimate_upgrade)

            // All three ultimate rows show ultimate_upgrade_desc until owned; only the title and
            // the ownership setting tested differ.
            val premiumToUltimateDescription = if (AppSettings.isPremiumToUltimateUpgraded) {
                AppUtils.getStringResource(R.string.purchased)
            } else {
                AppUtils.getStringResource(R.string.ultimate_upgrade_desc)
            }

            val premiumToUltimateAction = if (AppSettings.isPremiumToUltimateUpgraded) {
                96
            } else {
                112
            }

            actions.add(
                GuidedAction().apply {
                    a = 5L
                    c = premiumToUltimateText
                    g = null
                    d = premiumToUltimateDescription
                    h = null
                    b = null
                    i = 0
                    j = 524289
                    k = 524289
                    l = 1
                    m = 1
                    f = premiumToUltimateAction
                    n = 0
                    o = null
                }
            )
        } else if (AppSettings.isProUpgraded) {
            requireContext()
            val proToUltimateText = AppUtils.getStringResource(R.string.pro_to_ultimate_upgrade)

            val proToUltimateDescription = if (AppSettings.isProToUltimateUpgraded) {
                AppUtils.getStringResource(R.string.purchased)
            } else {
                AppUtils.getStringResource(R.string.ultimate_upgrade_desc)
            }

            val proToUltimateAction = if (AppSettings.isProToUltimateUpgraded) {
                96
            } else {
                112
            }

            actions.add(
                GuidedAction().apply {
                    a = 4L
                    c = proToUltimateText
                    g = null
                    d = proToUltimateDescription
                    h = null
                    b = null
                    i = 0
                    j = 524289
                    k = 524289
                    l = 1
                    m = 1
                    f = proToUltimateAction
                    n = 0
                    o = null
                }
            )
        } else {
            // Ultimate upgrade

            requireContext()
            // Reached only when neither premium nor pro is owned.
            val ultimateText = AppUtils.getStringResource(R.string.ultimate_upgrade)

            val ultimateDescription = if (AppSettings.isUltimateUpgraded) {
                AppUtils.getStringResource(R.string.purchased)
            } else {
                AppUtils.getStringResource(R.string.ultimate_upgrade_desc)
            }

            val ultimateAction = if (AppSettings.isUltimateUpgraded) {
                // Owned ultimate gives 96, so per the flag note above the row is not enabled.
                96
            } else {
                112
            }

            actions.add(
                GuidedAction().apply {
                    a = 3L
                    c = ultimateText
                    g = null
                    d = ultimateDescription
                    h = null
                    b = null
                    i = 0
                    j = 524289
                    k = 524289
                    l = 1
                    m = 1
                    f = ultimateAction
                    n = 0
                    o = null
                }
            )
        }

        // Sync server
        requireContext()
        // The sync row is always 112 and only opens SyncInfoFragment; no purchase is tied to it.
        val syncText = AppUtils.getStringResource(R.string.quasitv_sync)
        val syncDescription = AppUtils.getStringResource(R.string.more_info)

        actions.add(
            GuidedAction().apply {
                a = 6L
                c = syncText
                g = null
                d = syncDescription
                h = null
                b = null
                i = 0
                j = 524289
                k = 524289
                l = 1
                m = 1
                f = 112
                n = 0
                o = null
            }
        )

        // Cancel
        requireContext()
        // The cancel row is always added last and pops this screen when clicked.
        val cancelText = AppUtils.getStringResource(R.string.cancel)
        val cancelDescription = AppUtils.getStringResource(R.string.go_back)

        actions.add(
            GuidedAction().apply {
                a = -1L
                c = cancelText
                g = null
                d = cancelDescription
                h = null
                b = null
                i = 0
                j = 524289
                k = 524289
                l = 1
                m = 1
                f = 112
                n = 0
                o = null
            }
        )
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title = AppUtils.getStringResource(R.string.upgrades)
        val description = AppUtils.getStringResource(R.string.upgrades_desc)
        // No breadcrumb or icon; only the title and description strings are shown.
        val breadcrumb: String? = null
        val icon: Drawable? = null

        return GuidanceStylist.Guidance(title, description, breadcrumb, icon)
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        // Ids 0 to 5 each start a purchase of a fixed SKU, 6 opens SyncInfoFragment, -1 leaves;
        // any other id does nothing.
        when (action.id) {
            -1L -> parentFragmentManager.popBackStack()
            0x0L -> launchPurchaseFlow("prirelor.quasitv.unlimited_channels")
            0x1L -> launchPurchaseFlow("prirelor.quasitv.premium")
            0x2L -> launchPurchaseFlow("prirelor.quasitv.pro_to_premium_upgrade")
            0x3L -> launchPurchaseFlow("prirelor.quasitv.ultimate")
            0x4L -> launchPurchaseFlow("prirelor.quasitv.pro_to_ultimate_upgrade")
            0x5L -> launchPurchaseFlow("prirelor.quasitv.premium_to_ultimate_upgrade")
            0x6L -> {
                SyncInfoFragment().also {
                    // GuidedStepSupportFragment.add puts the new step on parentFragmentManager's
                    // back stack above this one.
                    GuidedStepSupportFragment.add(parentFragmentManager, it)
                }
            }
        }
    }

    fun launchPurchaseFlow(sku: String) {
        // requireActivity throws IllegalStateException if the fragment is detached, so no billing
        // manager is made then.
        val activity = requireActivity()
        // A new BillingManager is made on every click rather than shared.
        val billingManager = BillingManager(activity)

        // launchBillingFlow is passed to runWhenReady instead of being called directly, so when it
        // runs is up to that manager.
        billingManager.runWhenReady {
            billingManager.launchBillingFlow(activity, sku)
        }
    }

    override fun onResume() {
        super.onResume()

        // AndroidLifecycleScopeProvider.from(this) bound in onResume ends each subscription at the
        // matching ON_PAUSE, so every resume adds six fresh subscriptions without old ones piling
        // up. The emitted value is ignored; the handler rebuilds the full list through
        // onCreateActions with a null bundle, which reads AppSettings anew, and passes it to
        // setActions.
        proLicenseState.value.asObservable().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe { _ ->
            setActions(ArrayList<GuidedAction>().also { onCreateActions(it, null) })
        }

        premiumLicenseState.value.asObservable().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe { _ ->
            setActions(ArrayList<GuidedAction>().also { onCreateActions(it, null) })
        }

        // Each of the six streams uses the same handler, so which license changed makes no
        // difference to the rebuild.
        proToPremiumLicenseState.value.asObservable().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe { _ ->
            setActions(ArrayList<GuidedAction>().also { onCreateActions(it, null) })
        }

        premiumToUltimateLicenseState.value.asObservable().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe { _ ->
            setActions(ArrayList<GuidedAction>().also { onCreateActions(it, null) })
        }

        proToUltimateLicenseState.value.asObservable().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe { _ ->
            setActions(ArrayList<GuidedAction>().also { onCreateActions(it, null) })
        }

        ultimateLicenseState.value.asObservable().`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe { _ ->
            setActions(ArrayList<GuidedAction>().also { onCreateActions(it, null) })
        }
    }
}
