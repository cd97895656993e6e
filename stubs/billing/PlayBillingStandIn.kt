// Stands in for Google Play Billing: the billing client (com.android.billingclient's BillingClientImpl) and the Play
// Store service behind it, which can't be had here. Built into the app (build/prepare.sh links this folder in).
// It answers unpaid: nothing is owned and a billing flow buys nothing. Only a test's own call to
// PlayBillingStandIn.purchase(productId) makes it report a purchase; revoke(productId) takes one back.
package stubs.billing

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import org.json.JSONObject

/** The store: its catalog of one-time products, what the user owns, and the listener of the last client built. */
object PlayBillingStandIn {
    val catalog = listOf("prirelor.quasitv.unlimited_channels", "prirelor.quasitv.premium",
        "prirelor.quasitv.pro_to_premium_upgrade", "prirelor.quasitv.ultimate",
        "prirelor.quasitv.pro_to_ultimate_upgrade", "prirelor.quasitv.premium_to_ultimate_upgrade")
    val owned = mutableListOf<Purchase>()
    var listener: PurchasesUpdatedListener? = null

    fun result(code: Int): BillingResult = BillingResult.newBuilder().setResponseCode(code).build()

    private fun purchase(productId: String, acknowledged: Boolean) = Purchase(JSONObject().put("orderId", "GPA.$productId")
        .put("packageName", "prirelor.quasi.tv").put("productId", productId).put("purchaseState", 1)
        .put("purchaseToken", "token.$productId").put("acknowledged", acknowledged).toString(), "signature.$productId")

    /** The user pays for productId: the store owns it (unacknowledged) and tells the app's listener. */
    fun purchase(productId: String): Purchase {
        val bought = purchase(productId, false)
        owned += bought
        listener?.onPurchasesUpdated(result(0), listOf(bought))
        return bought
    }

    /** The purchase is refunded or cancelled: the store no longer lists it. */
    fun revoke(productId: String) = owned.removeAll { productId in it.products }

    fun reset() { owned.clear(); listener = null }
}

/** The billing client the app builds (BillingClient.Builder -> BillingClientImpl), member names as the app calls them. */
class BillingClientStandIn(val pending: PendingPurchasesParams?, val context: Context, listener: PurchasesUpdatedListener?) {
    constructor(pending: PendingPurchasesParams?, context: Context, listener: PurchasesUpdatedListener?, builder: Builder) : this(pending, context, listener)
    constructor(pending: PendingPurchasesParams?, context: Context, builder: Builder) : this(pending, context, null)

    init { PlayBillingStandIn.listener = listener }

    /** BillingClient.Builder: a = pending purchases params, c = purchases-updated listener, a() = alternative billing only. */
    class Builder(val context: Context) {
        var a: PendingPurchasesParams? = null
        var c: PurchasesUpdatedListener? = null
        fun a() = false
    }

    /** startConnection: the stand-in store is always reachable. */
    fun d(listener: BillingClientStateListener) = listener.onBillingSetupFinished(PlayBillingStandIn.result(0))

    /** queryProductDetailsAsync: the catalog's products. */
    fun c(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val make = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
        val details = PlayBillingStandIn.catalog.map { make.newInstance(JSONObject().put("productId", it)
            .put("type", "inapp").put("title", it).put("name", it).put("description", it).toString()) }
        listener.onProductDetailsResponse(PlayBillingStandIn.result(0), QueryProductDetailsResult.create(details, emptyList()))
    }

    /** launchBillingFlow: there is no Play Store screen to pay on, so the flow starts and nothing is bought. */
    fun b(activity: android.app.Activity, params: BillingFlowParams): BillingResult = PlayBillingStandIn.result(0)

    /** acknowledgePurchase: marks the owned purchase with that token acknowledged. */
    fun a(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val index = PlayBillingStandIn.owned.indexOfFirst { it.purchaseToken == params.purchaseToken }
        if (index < 0) return listener.onAcknowledgePurchaseResponse(PlayBillingStandIn.result(8))
        val p = PlayBillingStandIn.owned[index]
        PlayBillingStandIn.owned[index] = Purchase(JSONObject(p.originalJson).put("acknowledged", true).toString(), p.signature)
        listener.onAcknowledgePurchaseResponse(PlayBillingStandIn.result(0))
    }

    /** queryPurchasesAsync (one-time products): what the store lists as owned now. */
    fun queryPurchasesAsync(listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(PlayBillingStandIn.result(0), PlayBillingStandIn.owned.toList())
}
