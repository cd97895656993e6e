/*
 * Receives the product-details answer for the query started by ReadyListener, stores each returned
 * product in the matching BillingManager field, then reports readiness to the waiting caller.
 */
package billing

import com.android.billingclient.api.BillingResult as d_2
import com.android.billingclient.api.QueryProductDetailsResult as e_2

class ProductDetailsCallback(
    val onResult: (Boolean) -> Unit,
    val manager: BillingManager
) : com.android.billingclient.api.ProductDetailsResponseListener {
    /**
     * onResult gets true whatever the result code is. Ids missing from the list keep their earlier
     * field value, which may be null, so launchBillingFlow returns 0 for them.
     */
    override fun onProductDetailsResponse(billingResult: d_2, result: e_2) {
        for (details in result.productDetailsList) {
            when (details.productId) {
                "prirelor.quasitv.pro_to_ultimate_upgrade" -> manager.proToUltimateDetails = details
                "prirelor.quasitv.pro_to_premium_upgrade" -> manager.proToPremiumDetails = details
                "prirelor.quasitv.ultimate" -> manager.ultimateDetails = details
                "prirelor.quasitv.premium_to_ultimate_upgrade" -> manager.premiumToUltimateDetails = details
                "prirelor.quasitv.unlimited_channels" -> manager.unlimitedChannelsDetails = details
                "prirelor.quasitv.premium" -> manager.premiumDetails = details
            }
        }
        onResult.invoke(true)
    }
}
