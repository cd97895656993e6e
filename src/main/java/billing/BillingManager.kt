/*
 * Wraps a Play Billing client to sell six one-time in-app products and records what the user owns
 * in AppSettings flags. The constructor builds the client with a purchases-updated listener.
 * runWhenReady hands a ReadyListener to the client; on a good setup, ReadyListener queries details
 * for all six ids, and ProductDetailsCallback stores them in the nullable details fields that
 * launchBillingFlow reads later. Purchases from the listener go through acknowledgePurchase. It
 * either sends an acknowledgement and lets PurchaseAcknowledgeListener grant access on success, or
 * grants access at once if the purchase is already acknowledged. grantEntitlements sets the
 * matching flag, refreshes profile access for every id except unlimited channels, and posts
 * purchase proof on the event bus for the three ultimate ids.
 */
package billing

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.channels.ProfileManager
import app.settings2.AppSettings
import stubs.billing.BillingClientStandIn as a_2
import stubs.billing.BillingClientStandIn as b_2
import com.android.billingclient.api.BillingFlowParams as c_2
import com.android.billingclient.api.BillingResult as d_2
import com.android.billingclient.api.ProductDetails as e_2
import com.android.billingclient.api.QueryProductDetailsParams as f_2
import stubs.billing.BillingClientStandIn as g_2
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import org.json.JSONObject
import prirelor.quasi.tv.data.model.qtvsync.ClientProofPayload
import logging.Logger

class BillingManager(activity: FragmentActivity) {
    /**
     * Built once in init and shared by every request; ReadyListener and ProductDetailsCallback
     * reach it through their manager reference.
     */
    val billingClient: b_2
    /**
     * Set only by ReadyListener: true after a setup result with code 0, false after a failed setup
     * or a disconnect. runWhenReady skips the setup step while it is true.
     */
    var isConnected = false
    /**
     * Each details field stays null until ProductDetailsCallback receives that product's details.
     * While a field is null, launchBillingFlow returns 0 for that product.
     */
    var unlimitedChannelsDetails: e_2? = null
    var premiumDetails: e_2? = null
    var proToPremiumDetails: e_2? = null
    var ultimateDetails: e_2? = null
    var premiumToUltimateDetails: e_2? = null
    var proToUltimateDetails: e_2? = null

    init {
        // TaggedCallbackAdapter kind 1's onPurchasesUpdated (that grab-bag stays out): acknowledges each purchase made.
        val listener = com.android.billingclient.api.PurchasesUpdatedListener { result, purchases -> if (result.responseCode == 0 && purchases != null) purchases.forEach { acknowledgePurchase(it) } }
        val builder = a_2.Builder(activity)
        builder.c = listener
        // Pending one-time purchases are enabled here because the builder is rejected by the check
        // below when this is missing.
        builder.a = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        if (builder.c == null) {
            throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
        }
        if (builder.a == null) {
            throw IllegalArgumentException("Pending purchases for one-time products must be supported.")
        }
        billingClient = if (builder.c != null) {
            if (builder.a()) g_2(builder.a, activity, builder.c, builder) else b_2(builder.a, activity, builder.c, builder)
        } else {
            if (builder.a()) g_2(builder.a, activity, builder) else b_2(builder.a, activity, builder)
        }
    }

    /**
     * When already connected, the callback gets true at once. Otherwise a ReadyListener goes to
     * the client and the callback fires from there: true after product details arrive, false on a
     * failed setup or a disconnect. Each call made while not yet connected passes a new
     * ReadyListener. The same callback can fire a second time with false if the service
     * disconnects later.
     */
    fun runWhenReady(callback: (Boolean) -> Unit) {
        if (!isConnected) {
            val readyListener = ReadyListener(callback, this)
            billingClient.d(readyListener)
        } else {
            callback.invoke(isConnected)
        }
    }

    /**
     * Works from the purchase's raw JSON. Nothing happens when purchaseState is 4; a missing
     * purchaseState defaults to 1 and is processed. A purchase whose "acknowledged" is false gets
     * an acknowledgement with its token, taken from "token" or else "purchaseToken", and its
     * entitlements are granted only later in PurchaseAcknowledgeListener. A missing "acknowledged"
     * key counts as true, so access is granted at once.
     */
    fun acknowledgePurchase(purchase: Purchase) {
        val jsonPurchase = JSONObject(purchase.originalJson)
        var isUnacknowledgedPurchase = false
        if (jsonPurchase.optInt("purchaseState", 1) != 4) {
            isUnacknowledgedPurchase = true
        }
        if (isUnacknowledgedPurchase) {
            if (!jsonPurchase.optBoolean("acknowledged", true)) {
                val purchaseToken = jsonPurchase.optString("token", jsonPurchase.optString("purchaseToken"))
                if (purchaseToken == null) {
                    throw IllegalArgumentException("Purchase token must be set")
                }
                val acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
                val acknowledgeListener = PurchaseAcknowledgeListener(this, purchase)
                billingClient.a(acknowledgeParams, acknowledgeListener)
            } else {
                grantEntitlements(purchase)
            }
        }
    }

    /**
     * Returns -1 when AppSettings already marks the product owned or the store reports code 7. It
     * returns 1 when the store answers 0, and 0 when the details are not loaded or for any other
     * code. An unknown productId maps to true in the first lookup, so it returns -1 before any
     * details are checked.
     */
    fun launchBillingFlow(activity: FragmentActivity, productId: String): Int {
        val isProductUpgraded = when (productId) {
            "prirelor.quasitv.unlimited_channels" -> AppSettings.isProUpgraded
            "prirelor.quasitv.premium" -> AppSettings.isPremiumUpgraded
            "prirelor.quasitv.pro_to_premium_upgrade" -> AppSettings.isProToPremiumUpgraded
            "prirelor.quasitv.ultimate" -> AppSettings.isUltimateUpgraded
            "prirelor.quasitv.pro_to_ultimate_upgrade" -> AppSettings.isProToUltimateUpgraded
            "prirelor.quasitv.premium_to_ultimate_upgrade" -> AppSettings.isPremiumToUltimateUpgraded
            else -> true
        }
        if (isProductUpgraded) {
            return -1
        }
        val productDetails = when (productId) {
            "prirelor.quasitv.unlimited_channels" -> unlimitedChannelsDetails
            "prirelor.quasitv.premium" -> premiumDetails
            "prirelor.quasitv.pro_to_premium_upgrade" -> proToPremiumDetails
            "prirelor.quasitv.ultimate" -> ultimateDetails
            "prirelor.quasitv.pro_to_ultimate_upgrade" -> proToUltimateDetails
            "prirelor.quasitv.premium_to_ultimate_upgrade" -> premiumToUltimateDetails
            else -> null
        }
        if (productDetails == null) {
            // This is reached when the id is known but ProductDetailsCallback has not stored its
            // details, for example before runWhenReady has finished.
            Logger.instance.e("Product details not found: $productId")
            return 0
        }
        val builder = c_2.ProductDetailsParams.newBuilder()
        builder.setProductDetails(productDetails)
        // The offer token is set only when the product has one-time offer details that carry a
        // token; otherwise the params hold only the details.
        if (productDetails.oneTimePurchaseOfferDetails != null) {
            val offerToken = productDetails.oneTimePurchaseOfferDetails!!.offerToken
            if (offerToken != null) {
                builder.setOfferToken(offerToken)
            }
        }
        val productDetailsParamsList = listOf(
            builder.build()
        )
        // A mutable copy is given to the flow params, and it always holds exactly the one product
        // built above.
        val paramsList = ArrayList(productDetailsParamsList)
        if (paramsList.isEmpty()) {
            throw IllegalArgumentException("Details of the products must be provided.")
        }
        for (productParams in paramsList) {
            if (productParams == null) {
                throw IllegalArgumentException("ProductDetailsParams cannot be null.")
            }
        }
        val params = c_2.newBuilder()
        val hasOldPurchase = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null))
        val noExternalTransaction = TextUtils.isEmpty(null)
        if (hasOldPurchase && !noExternalTransaction) {
            throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
        }
        params.setProductDetailsParamsList(paramsList)
        val responseCode = billingClient.b(activity, params.build()).responseCode
        if (responseCode == 0) {
            return 1
        }
        // Response code 7 means the item is already owned.
        return if (responseCode != 7) 0 else -1
    }

    companion object {
        /**
         * Walks every product id in the purchase, so a purchase with several ids sets several
         * flags; unknown ids are ignored. This method only ever sets flags to true. It is static
         * so PurchaseAcknowledgeListener can call it without a manager instance.
         */
        @JvmStatic
        fun grantEntitlements(purchase: Purchase) {
            for (productId in purchase.products) {
                when (productId) {
                    "prirelor.quasitv.unlimited_channels" -> {
                        AppSettings.isProUpgraded = true
                        Logger.instance.d("Granting access to QuasiTV Pro")
                    }
                    "prirelor.quasitv.premium" -> {
                        AppSettings.isPremiumUpgraded = true
                        Logger.instance.d("Granting access to QuasiTV Premium")
                        // Profile access is refreshed only after the flag has been set, in this
                        // and each of the later branches.
                        ProfileManager.updateProfileAccess()
                    }
                    "prirelor.quasitv.pro_to_premium_upgrade" -> {
                        AppSettings.isProToPremiumUpgraded = true
                        Logger.instance.d("Granting access to QuasiTV Pro to Premium upgrade")
                        ProfileManager.updateProfileAccess()
                    }
                    "prirelor.quasitv.ultimate" -> {
                        Logger.instance.d("Granting access to QuasiTV Ultimate")
                        AppSettings.isUltimateUpgraded = true
                        ProfileManager.updateProfileAccess()
                        // Ultimate grants also post the store name, raw purchase JSON and
                        // signature as a ClientProofPayload on the default EventBus, to be picked
                        // up by whatever subscriber is registered for it.
                        org.greenrobot.eventbus.EventBus.getDefault().post(
                            ClientProofPayload(
                                "google",
                                purchase.originalJson,
                                purchase.signature
                            )
                        )
                    }
                    "prirelor.quasitv.pro_to_ultimate_upgrade" -> {
                        Logger.instance.d("Granting access to QuasiTV Pro to Ultimate upgrade")
                        AppSettings.isProToUltimateUpgraded = true
                        ProfileManager.updateProfileAccess()
                        org.greenrobot.eventbus.EventBus.getDefault().post(
                            ClientProofPayload(
                                "google",
                                purchase.originalJson,
                                purchase.signature
                            )
                        )
                    }
                    "prirelor.quasitv.premium_to_ultimate_upgrade" -> {
                        Logger.instance.d("Granting access to QuasiTV Premium to Ultimate upgrade")
                        AppSettings.isPremiumToUltimateUpgraded = true
                        ProfileManager.updateProfileAccess()
                        org.greenrobot.eventbus.EventBus.getDefault().post(
                            ClientProofPayload(
                                "google",
                                purchase.originalJson,
                                purchase.signature
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Carries the caller's callback across the asynchronous setup and reports each outcome through
     * it. It writes isConnected on the manager it was given.
     */
    class ReadyListener(
        val callback: (Boolean) -> Unit,
        val manager: BillingManager
    ) : com.android.billingclient.api.BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: d_2) {
            // Only code 0 counts as connected; any other code reports false straight to the
            // callback without querying products.
            manager.isConnected = billingResult.responseCode == 0
            if (manager.isConnected) {
                val productIds = listOf(
                    "prirelor.quasitv.unlimited_channels",
                    "prirelor.quasitv.premium",
                    "prirelor.quasitv.pro_to_premium_upgrade",
                    "prirelor.quasitv.ultimate",
                    "prirelor.quasitv.pro_to_ultimate_upgrade",
                    "prirelor.quasitv.premium_to_ultimate_upgrade"
                )
                // All six ids are queried together as in-app products. The answer goes to
                // ProductDetailsCallback, which fills the manager's details fields before calling
                // the same callback with true.
                val alistOfProducts = productIds
                    .map { productId ->
                        val productBuilder = f_2.Product.newBuilder().setProductType("inapp")
                        productBuilder.setProductId(productId)
                        if (productId == null) {
                            throw IllegalArgumentException("Product id must be provided.")
                        }
                        productBuilder.build()
                    }
                val queryParamsBuilder = f_2.newBuilder()
                if (alistOfProducts.isEmpty()) {
                    throw IllegalArgumentException("Product list cannot be empty.")
                }
                val productTypes = HashSet<String>()
                for (product in alistOfProducts) {
                    productTypes.add("inapp")
                }
                if (productTypes.size > 1) {
                    throw IllegalArgumentException("All products should be of the same product type.")
                }
                val productList = alistOfProducts
                queryParamsBuilder.setProductList(productList)
                if (productList == null) {
                    throw IllegalArgumentException("Product list must be set to a non empty list.")
                }
                manager.billingClient.c(queryParamsBuilder.build(), ProductDetailsCallback(callback, manager))
            } else {
                callback.invoke(manager.isConnected)
            }
        }

        /**
         * A disconnect clears isConnected so the next runWhenReady sets the client up again. It
         * reports false through a callback that may already have received true.
         */
        override fun onBillingServiceDisconnected() {
            manager.isConnected = false
            callback.invoke(manager.isConnected)
        }
    }
}
