/*
 * Reconciles the stored upgrade flags in AppSettings with the purchases that the billing client
 * reports. Only an OK response (code 0) is acted on. Each counted purchase marks the tiers of its
 * product ids and is acknowledged through BillingManager. Afterward, every stored flag with no
 * matching product is cleared. Flags are only cleared here, never set.
 */
package app.settings

import timber.log.Timber

import billing.BillingManager
import app.channels.ProfileManager
import app.settings2.AppSettings
import billing.*
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import org.json.JSONObject

/**
 * The purchases the store lists as owned: each is acknowledged, and a tier flag whose purchase is gone is revoked.
 */
class PurchaseListener(
    val source: Any?,
) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchaseList: List<Purchase>) {
        val billingManager = source as BillingManager
        // Any other response code leaves every stored flag unchanged.
        if (billingResult.responseCode == 0) {
            var premium = false
            var unlimitedChannels = false
            var proToPremium = false
            var premiumToUltimate = false
            var proToUltimate = false
            var ultimate = false
            for (purchase in purchaseList) {
                // A missing purchaseState reads as 1 and counts. A purchase with state 4 is
                // neither counted nor acknowledged, so if it was the only one for a tier, that
                // tier is revoked below.
                if (JSONObject(purchase.originalJson).optInt("purchaseState", 1) != 4) {
                    // Product ids outside the six listed are ignored, and repeats across purchases
                    // just set the same flag again.
                    purchase.products.forEach { sku ->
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
                    // Acknowledgement happens for each counted purchase, whether or not its
                    // products matched a tier.
                    billingManager.acknowledgePurchase(purchase)
                }
            }
            // The Pro flag follows the unlimited_channels product. Example: with Premium and
            // Ultimate stored and only the ultimate product owned, Premium is cleared and Ultimate
            // stays set.
            if (AppSettings.isProUpgraded() && !unlimitedChannels) {
                Timber.d("Revoking access to QuasiTV Pro")
                AppSettings.isProUpgraded = false
            }
            if (AppSettings.isPremiumUpgraded() && !premium) {
                Timber.d("Revoking access to QuasiTV Premium")
                AppSettings.isPremiumUpgraded = false
                // Every revocation except Pro also calls ProfileManager.updateProfileAccess, once
                // per cleared flag.
                ProfileManager.updateProfileAccess()
            }
            if (AppSettings.isProToPremiumUpgraded() && !proToPremium) {
                Timber.d("Revoking access to QuasiTV Pro to Premium upgrade")
                AppSettings.isProToPremiumUpgraded = false
                ProfileManager.updateProfileAccess()
            }
            if (AppSettings.isUltimateUpgraded() && !ultimate) {
                Timber.d("Revoking access to QuasiTV Ultimate")
                AppSettings.isUltimateUpgraded = false
                ProfileManager.updateProfileAccess()
            }
            if (AppSettings.isProToUltimateUpgraded() && !proToUltimate) {
                Timber.d("Revoking access to QuasiTV Pro to Ultimate upgrade")
                AppSettings.isProToUltimateUpgraded = false
                ProfileManager.updateProfileAccess()
            }
            if (AppSettings.isPremiumToUltimateUpgraded() && !premiumToUltimate) {
                Timber.d("Revoking access to QuasiTV Premium to Ultimate upgrade")
                AppSettings.isPremiumToUltimateUpgraded = false
                ProfileManager.updateProfileAccess()
            }
        }
    }
}
