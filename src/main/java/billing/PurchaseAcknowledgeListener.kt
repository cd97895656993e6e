package billing

import com.android.billingclient.api.d_2

class PurchaseAcknowledgeListener(
    val manager: BillingManager,
    val purchase: e5.d_2
) {
    fun onAcknowledgeResponse(billingResult: d_2) {
        if (billingResult.a == 0) {
            BillingManager.grantEntitlements(purchase)
        }
    }
}
