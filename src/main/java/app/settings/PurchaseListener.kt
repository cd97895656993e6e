package app.settings

import io.reactivex.functions.Function

import io.reactivex.functions.Consumer

import timber.log.Timber

import android.content.Context
import billing.BillingManager
import app.channels.ProfileManager
import app.database.EpisodeStateMapper
import app.settings2.AppSettings
import com.android.billingclient.api.BillingResult

/**
 * Which type source must have depends on the method called. A wrong type throws at the cast.
 */
class PurchaseListener(
    val source: Any?,
) : Consumer<Any?>, a7.q_2<Any?>, x6.b_2.a_2, Function<Any, Any> {
    override fun b(): Any? {
        return (source as w6.d_2).p()
    }

    override fun get(): Any? {
        val context = source as Context
        k2.k_2()
        o1.l_2.a_2()
        context.applicationContext
        val factory = c2.i()
        val map = HashMap<Any?, Any?>()
        val map1 = HashMap<Any?, Any?>()
        map.clear()
        map1.clear()
        return factory
    }

    override fun accept(t: Any?) {
        (source as EpisodeStateMapper).invoke(t)
    }

    override fun apply(t: Any): Any {
        return (source as EpisodeStateMapper).invoke(t) as Triple<*, *, *>
    }

    fun handlePurchases(billingResult: BillingResult, purchaseList: List<*>) {
        val billingManager = source as BillingManager
        // Only result code 0 is handled. For any other code no purchase is acknowledged and no
        // flag is revoked.
        if (billingResult.a == 0) {
            var premium = false
            var unlimitedChannels = false
            var proToPremium = false
            var premiumToUltimate = false
            var proToUltimate = false
            var ultimate = false
            @Suppress("UNCHECKED_CAST")
            for (purchase in purchaseList as List<e5.d_2>) {
                // Purchases with purchaseState 4 are skipped and not acknowledged. A missing field
                // defaults to 1, which passes the check.
                if (purchase.c.optInt("purchaseState", 1) != 4) {
                    // One purchase can list several SKUs. Unknown SKUs are ignored.
                    purchase.a().forEach { sku ->
                        when (sku) {
                            "prirelor.quasitv.ultimate" -> {
                                ultimate = true
                            }
                            "prirelor.quasitv.premium" -> {
                                premium = true
                            }
                            "prirelor.quasitv.unlimited_channels" -> {
                                unlimitedChannels = true
                            }
                            "prirelor.quasitv.pro_to_premium_upgrade" -> {
                                proToPremium = true
                            }
                            "prirelor.quasitv.pro_to_ultimate_upgrade" -> {
                                proToUltimate = true
                            }
                            "prirelor.quasitv.premium_to_ultimate_upgrade" -> {
                                premiumToUltimate = true
                            }
                        }
                    }
                    // Each counted purchase is acknowledged once, after its SKUs are read.
                    billingManager.acknowledgePurchase(purchase)
                }
            }
            // These checks only revoke and never grant. A flag already on is cleared when its SKU
            // was absent from this list, so an empty list clears every flag that is on.
            if (AppSettings.isProUpgraded() && !unlimitedChannels) {
                Timber.d("Revoking access to QuasiTV Pro")
                // Each pref passes its own propertyDelegates index, 1 through 6. Keep that pairing
                // when adding a pref.
                AppSettings.unlimitedChannelsPref.setValue(AppSettings.propertyDelegates[1], false)
            }
            if (AppSettings.isPremiumUpgraded() && !premium) {
                Timber.d("Revoking access to QuasiTV Premium")
                AppSettings.premiumPref.setValue(AppSettings.propertyDelegates[2], false)
                // Every revoke except unlimited channels also refreshes profile access.
                ProfileManager.updateProfileAccess()
            }
            if (AppSettings.isProToPremiumUpgraded() && !proToPremium) {
                Timber.d("Revoking access to QuasiTV Pro to Premium upgrade")
                AppSettings.proToPremiumPref.setValue(AppSettings.propertyDelegates[3], false)
                ProfileManager.updateProfileAccess()
            }
            if (AppSettings.isUltimateUpgraded() && !ultimate) {
                Timber.d("Revoking access to QuasiTV Ultimate")
                AppSettings.ultimatePref.setValue(AppSettings.propertyDelegates[4], false)
                ProfileManager.updateProfileAccess()
            }
            if (AppSettings.isProToUltimateUpgraded() && !proToUltimate) {
                Timber.d("Revoking access to QuasiTV Pro to Ultimate upgrade")
                AppSettings.proToUltimatePref.setValue(AppSettings.propertyDelegates[5], false)
                ProfileManager.updateProfileAccess()
            }
            if (AppSettings.isPremiumToUltimateUpgraded() && !premiumToUltimate) {
                Timber.d("Revoking access to QuasiTV Premium to Ultimate upgrade")
                AppSettings.premiumToUltimatePref.setValue(AppSettings.propertyDelegates[6], false)
                ProfileManager.updateProfileAccess()
            }
        }
    }
}
