/*
 * Completes acknowledgePurchase: when the store answers the acknowledgement with code 0, the
 * purchase's entitlements are granted; any other code grants nothing here.
 */
package billing

import com.android.billingclient.api.BillingResult as d_2
import com.android.billingclient.api.Purchase

class PurchaseAcknowledgeListener(
    val manager: BillingManager,
    val purchase: Purchase
) : com.android.billingclient.api.AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: d_2) {
        if (billingResult.responseCode == 0) {
            BillingManager.grantEntitlements(purchase)
        }
    }
}
