/*
 * Connects to the Play Billing service, finds the user's subscription purchases and the configured
 * subscription's product details, and pushes the resulting subscription state into the profile and
 * the UI event bus. Construction builds the client and starts connecting right away; once setup
 * succeeds, queryPurchases and querySubscriptions run, and purchase results flow through
 * onPurchasesUpdated into handlePurchase, which queries product details again before recording
 * price and expiration. executeServiceRequest gates every request on mIsServiceConnected and
 * reconnects first when needed. premiumProductDetails must be loaded by querySubscriptions before
 * initSubscriptionFlow can launch a purchase, and initialize must run before getInstance is used.
 */
package com.garmefen.play.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.garmefen.play.Common
import com.garmefen.play.data.bus.DisplayAboutToExpireDialogEvent
import com.garmefen.play.data.bus.HideSubscriptionDialogEvent
import com.garmefen.play.data.bus.PremiumSubscription
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.statistics.StatisticsManager
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.Period

/**
 * Registered as the client's PurchasesUpdatedListener in init, so both live purchase results and
 * forwarded query results arrive in onPurchasesUpdated.
 */
class PlayBillingManager(val activity: Activity) :
    PurchasesUpdatedListener {

    companion object {
        /**
         * The lateinit property would generate a JVM getter named getInstance, clashing with the
         * explicit function below; renaming the getter avoids that clash.
         */
        @get:JvmName("instanceValue")
        lateinit var instance: PlayBillingManager
        /**
         * Throws UninitializedPropertyAccessException until initialize has been called.
         */
        fun getInstance() = instance

        /**
         * Each call replaces the shared instance with a new manager, which builds its own client
         * and starts a fresh connection and query.
         */
        fun initialize(activity: Activity)  {
            instance =
                PlayBillingManager(activity)
        }
    }
    private val TAG: String = "PlayBillingManager"
    /**
     * Set to true only when setup returns OK and back to false on disconnect; read by
     * executeServiceRequest to decide whether to reconnect first.
     */
    private var mIsServiceConnected = false
    private var billingClient: BillingClient
    /**
     * Null until a product details query succeeds; while null, initiatePurchaseFlow only logs an
     * error.
     */
    private var premiumProductDetails: ProductDetails? = null
    /**
     * The empty initial value is always overwritten in init by the stored preference, which may be
     * null; when it is null, querySubscriptions does nothing and handlePurchase matches no
     * product.
     */
    private var subscriptionProductId: String? = ""

    // Fallback subscription length of 30 days, in milliseconds
    private val MONTH_PERIOD_TIME: Double = 2.592E9

    init {
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build()
        // setListener(this) routes every purchase update from the client to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases(pendingPurchasesParams)
            .setListener(this)
            .build()
        // Read once at construction, so the preference must already hold premiumPackageId and
        // Common.instance must be ready; later changes to the preference are not picked up.
        subscriptionProductId = Common.instance
            .sharedPreferences
            .getString("premiumPackageId", null)
        // Only starts the asynchronous connection; subscription state and prices are updated
        // later, from the billing callbacks.
        retrievePurchasesAndSubscriptions()
    }

    /**
     * Has no visible effect beyond a log entry if the product details have not loaded yet.
     */
    fun initSubscriptionFlow() {
        initiatePurchaseFlow()
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase?>?
    ) {
        Log.d(TAG, "onPurchasesUpdated")
        // An OK result with no purchases is treated as "not subscribed" and clears premium state;
        // result codes other than OK, USER_CANCELED and ERROR are only logged and leave the state
        // unchanged.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null && purchases.size > 0) {
                Log.i(TAG, "onPurchasesUpdated() - purchases.size: " + purchases.size)
                for (purchase in purchases) {
                    // Every purchase in the list is handled independently; a null element would
                    // throw here.
                    handlePurchase(purchase!!)
                }
            } else {
                Log.i(TAG, "onPurchasesUpdated() - purchases is null or empty")
                updatePurchasePayment(createPurchasePayment(false))
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
            StatisticsManager.instance.trackSubscriptionPurchaseCanceled()
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ERROR) {
            Log.w(TAG, "onPurchasesUpdated() got error processing request")
            StatisticsManager.instance.trackSubscriptionPurchaseFailed()
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: $billingResult")
        }
    }

    private fun retrievePurchasesAndSubscriptions() {
        Log.d(TAG, "retrievePurchases")
        startServiceConnection {
            Log.d(TAG, "Setup successful. Querying inventory.")
            // Both requests are issued from the setup callback, so they run only after a
            // successful connection, and each answers through its own asynchronous callback.
            queryPurchases()

            querySubscriptions(object : SubscriptionDetailListener {
                override fun onProductDetailsFound(productDetails: ProductDetails) {
                    try {
                        // Only the first offer and its first pricing phase are used to derive the
                        // displayed price.
                        val offerDetails =
                            productDetails.subscriptionOfferDetails?.firstOrNull()
                        val pricingPhase =
                            offerDetails?.pricingPhases?.pricingPhaseList?.firstOrNull()

                        if (pricingPhase != null) {
                            // The price in micros is divided by one million, e.g. 4990000 becomes
                            // 4.99; the about-to-expire event is posted only when a pricing phase
                            // was found.
                            ProfileManager.instance.updateProfilePaymentPrice(
                                pricingPhase.formattedPrice,
                                pricingPhase.priceAmountMicros.toFloat() / 1000000,
                                pricingPhase.priceCurrencyCode
                            )
                            UIEventBus.instance.post(
                                DisplayAboutToExpireDialogEvent()
                            )
                        }
                    } catch (ex: Throwable) {
                        ex.printStackTrace()
                    }
                }
            })

        }
    }

    /**
     * The success action runs only when setup returns OK; on any other code nothing runs and the
     * connected flag is left unchanged.
     */
    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(TAG, "Setup finished. Response code: $billingResult")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true
                    executeOnSuccess?.run()
                }
            }

            override fun onBillingServiceDisconnected() {
                // Only clears the flag; reconnection happens lazily on the next
                // executeServiceRequest call.
                mIsServiceConnected = false
            }
        })
    }

    /**
     * Calls Google Play to determine what products user owns.
     */
    private fun queryPurchases() {
        Log.d(TAG, "queryPurchases")
        executeServiceRequest {
            try {
                val time = System.currentTimeMillis()
                // When the device does not support subscriptions, no query is made and no
                // subscription state is updated.
                if (areSubscriptionsSupported()) {
                    val params = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                    billingClient.queryPurchasesAsync(params) { billingResult, purchasesList ->
                        try {
                            Log.i(
                                TAG,
                                "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms"
                                        + "; subscriptions result code: " + billingResult.responseCode
                                        +
                                        " purchasesList.size: " + purchasesList
                                    .size
                            )
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                if (!purchasesList.isEmpty()) {
                                    Log.i(
                                        TAG,
                                        "queryPurchases() - purchases.size: " + purchasesList.size
                                    )
                                } else {
                                    Log.i(TAG, "queryPurchases() - purchases is null or empty")
                                }
                            } else {
                                Log.e(
                                    TAG,
                                    "Got an error response trying to query subscription purchases: "
                                            + billingResult.responseCode
                                )
                            }
                            // Called for every result code; onQueryPurchasesFinished itself drops
                            // non-OK results.
                            onQueryPurchasesFinished(billingResult, purchasesList)
                        } catch (ex: Throwable) {
                            ex.printStackTrace()
                        }
                    }
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Looks up details for the stored product id; each details object found replaces
     * premiumProductDetails and is passed to the listener, which may be null.
     */
    private fun querySubscriptions(productDetailsListener: SubscriptionDetailListener?) {
        Log.d(TAG, "querySubscriptions")
        executeServiceRequest {
            try {
                // The non-null check makes the later !! on the product id hold, since nothing else
                // in this class assigns it.
                if (subscriptionProductId != null && areSubscriptionsSupported()) {
                    Log.d(TAG, "subscriptionsSku=$subscriptionProductId")
                    val productList = listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(subscriptionProductId!!)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                    val params = QueryProductDetailsParams.newBuilder().setProductList(productList)
                    billingClient.queryProductDetailsAsync(params.build()) { billingResult, queryProductDetailsResult ->
                        try {
                            Log.d(TAG, "product details queried responseCode=$billingResult")
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                                && !queryProductDetailsResult.productDetailsList.isEmpty()
                            ) {
                                for (productDetails in queryProductDetailsResult.productDetailsList) {
                                    // With several results the last one stays stored; normally the
                                    // list holds only the single requested product.
                                    premiumProductDetails = productDetails
                                    Log.d(
                                        TAG,
                                        "found subscription Product " + productDetails.productId
                                    )
                                    productDetailsListener?.onProductDetailsFound(
                                        productDetails
                                    )
                                }
                            } else {
                                Log.e(
                                    TAG,
                                    "failed to get subscription ProductDetails list."
                                )
                            }
                        } catch (ex: Throwable) {
                            ex.printStackTrace()
                        }
                    }
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Confirms that, in addition to in-app purchases, subscriptions are also supported by Google
     * Play.
     */
    private fun areSubscriptionsSupported(): Boolean {
        // A synchronous check; the method returns true only when the response code is OK.
        val billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (billingResult.responseCode
            != BillingClient.BillingResponseCode.OK
        ) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: $billingResult")
        }
        return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    private fun initiatePurchaseFlow() {
        executeServiceRequest {
            Log.d(TAG, "Launching in-app purchase flow.")
            if(premiumProductDetails != null) {
                // Subscriptions need an offer token, taken from the first offer; a product with no
                // offers ends in the log message below.
                val offerToken = premiumProductDetails?.subscriptionOfferDetails?.firstOrNull()?.offerToken;
                if(offerToken != null) {
                    val productDetailsList = listOf<BillingFlowParams.ProductDetailsParams>(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(premiumProductDetails!!)
                            // For One-time product, "setOfferToken" method shouldn't be called.
                            // For subscription product, "setOfferToken" method must be called.
                            // Get the offerToken from ProductDetails.subscriptionOfferDetails.
                            .setOfferToken(offerToken)
                            .build()
                    )

                    val billingFlowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsList)
                        .build();

                    // Launch the billing flow
                    billingClient.launchBillingFlow(activity, billingFlowParams);
                }
                else {
                    Log.e(TAG, "Offer token is null")
                }
            }
            else {
                Log.e(TAG, "PremiumProductDetails is null")
            }
        }
    }



    /**
     * A non-OK result returns without touching the profile, so a failed query never marks the user
     * as unsubscribed.
     */
    private fun onQueryPurchasesFinished(result: BillingResult, purchasesList: List<Purchase>) {
        Log.d(TAG, "onQueryPurchasesFinished")
        // Quit on a bad result code
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(
                TAG,
                "Billing client was null or result code (" +
                        result.responseCode + ") was bad - quitting"
            )
            return
        }
        Log.d(TAG, "Query inventory was successful.")
        // Forwards into the same path used for live purchase updates, so an OK result with an
        // empty list clears premium state.
        onPurchasesUpdated(result, purchasesList.toMutableList())
    }

    private fun handlePurchase(purchase: Purchase) {
        try {
            Log.d(
                TAG,
                "handlePurchase - purchase: " + purchase + "; purchase.products: " + purchase.products
                        + "; subscriptionSku: " + subscriptionProductId
            )
            // Pending or other non-purchased states return without changing any state.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                Log.i(TAG, "handlePurchase - purchase not completed, state: " + purchase.purchaseState)
                return
            }
            for (purchaseProductId in purchase.products) {
                if (purchaseProductId == subscriptionProductId) {
                    // Details are queried again for each matching purchase so that price and
                    // billing period come from current product data; the listener keeps a
                    // reference to this purchase.
                    querySubscriptions(object : SubscriptionDetailListener {
                        override fun onProductDetailsFound(productDetails: ProductDetails) {
                            val purchasePayment =
                                createPurchasePayment(true, purchase, productDetails)
                            StatisticsManager.instance.trackSubscriptionPurchaseOk(
                                purchase.orderId ?: "",
                                purchasePayment.priceAmount,
                                purchasePayment.currency
                            )
                            updatePurchasePayment(purchasePayment)
                        }
                    })

                    // Posted immediately, before the details query answers, so the dialog hides
                    // even if that query later fails.
                    UIEventBus.instance.post(
                        HideSubscriptionDialogEvent(
                            
                        )
                    )
                }
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * The profile is updated first, then the subscribed flag is broadcast, so listeners to the
     * event can read the updated profile.
     */
    private fun updatePurchasePayment(purchasePayment: PurchasePayment) {
        ProfileManager.instance.updatePurchasePayment(purchasePayment)
        UIEventBus.instance.post(PremiumSubscription(purchasePayment.subscribed))


    }

    /**
     * Fills purchase fields only when subscribed and both purchase and details are given;
     * otherwise it returns an object holding only the subscribed flag.
     */
    private fun createPurchasePayment(
        subscribed: Boolean,
        purchase: Purchase? = null,
        productDetails: ProductDetails? = null
    ): PurchasePayment {
        val purchasePayment = PurchasePayment(subscribed)
        if (subscribed && purchase != null && productDetails != null) {
            purchasePayment.purchaseExpirationDate =
                computeExpirationTime(purchase, productDetails)

            purchasePayment.purchaseOrderId = purchase.orderId
            val offerDetails =
                productDetails.subscriptionOfferDetails?.firstOrNull()
            val pricingPhase =
                offerDetails?.pricingPhases?.pricingPhaseList?.firstOrNull()
            if (pricingPhase != null) {
                // Micros are converted as above; Float precision is enough for typical prices such
                // as 4.99.
                val price =
                    (pricingPhase.priceAmountMicros.toFloat()) / 1000000
                purchasePayment.currency = pricingPhase.priceCurrencyCode
                purchasePayment.priceAmount = price
                purchasePayment.price = pricingPhase.formattedPrice
            }
            purchasePayment.purchaseToken = purchase.purchaseToken
        }
        return purchasePayment
    }

    /**
     * Starts from the 30-day fallback and replaces it with the first pricing phase's billing
     * period when one is present.
     */
    private fun computeExpirationTime(purchase: Purchase, productDetails: ProductDetails):Long {
        var expirationTime: Date  = Date(purchase.purchaseTime + MONTH_PERIOD_TIME.toLong())
        try {
            val offerDetails =
                productDetails.subscriptionOfferDetails?.firstOrNull()
            val pricingPhase =
                offerDetails?.pricingPhases?.pricingPhaseList?.firstOrNull()
            if (pricingPhase != null) {
                // The billing period is an ISO 8601 period such as P1M; measuring it from the
                // purchase date gives calendar-aware lengths, e.g. P1M from 1 February in a
                // non-leap year is 28 days.
                val period = Period.parse(pricingPhase.billingPeriod)
                expirationTime = Date(purchase.purchaseTime + period.toDurationFrom(
                    DateTime(purchase.purchaseTime)
                ).millis)

            }
        } catch (ex: Exception) {
            // A parse failure keeps the 30-day fallback rather than failing the purchase.
            Log.e(TAG, "Could not extract period from productDetails:$productDetails", ex)
        }

        return expirationTime.time
    }

    /**
     * Runs the request at once when connected; otherwise the request becomes the success action of
     * a new connection, so it runs after reconnecting, or never if setup fails.
     */
    private fun executeServiceRequest(runnable: Runnable) {
        if (mIsServiceConnected) {
            runnable.run()
        } else {
            // If billing service was disconnected, we try to reconnect.
            startServiceConnection(runnable)
        }
    }

   
    /**
     * Callback used by querySubscriptions, invoked once for each product details object returned
     * by a successful query.
     */
    interface SubscriptionDetailListener {
        fun onProductDetailsFound(productDetails: ProductDetails)
    }

}
