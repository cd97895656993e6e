package billing

import androidx.fragment.app.FragmentActivity

/** BillingManager.runWhenReady's callback from the channel editor: launches the billing flow for productId (kind 0). */
class PurchaseLauncher(
    val activity: FragmentActivity,
    val manager: BillingManager,
    val productId: String,
    val kind: Int,
) : (Boolean) -> Unit {
    override fun invoke(ready: Boolean) {
        manager.launchBillingFlow(activity, productId)
    }
}
