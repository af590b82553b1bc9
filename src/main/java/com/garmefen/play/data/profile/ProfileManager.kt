/*
 * Keeps the user's identity, subscription, auth and settings values in shared preferences and
 * syncs a profile built from them to the server through AuthApi. initialize records the first
 * start time, reads the carrier and advertising id, and then either registers anonymously for a
 * user id or reuses the stored one; both paths end in a profile push. Each push first emits the
 * profile on profileSubject and then sends it to the server, with responses handled on the
 * computation scheduler. Most other members are direct preference readers and writers, plus a CTL
 * number lookup that falls back to a per-station in-memory cache.
 */
package com.garmefen.play.data.profile

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.garmefen.play.Common
import com.garmefen.play.api.AuthApi
import com.garmefen.play.billing.PurchasePayment
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.application.AppStateManager
import com.garmefen.play.data.bus.SettingsUpdated
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.notifications.NotificationManager
import com.garmefen.play.model.CtlCallContext
import com.garmefen.play.model.UserProfile
import com.garmefen.play.ui.set

import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject

import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ProfileManager {

    /**
     * Filled by doGetAdvertisingId; once non-null, getAdvertisingId returns it without another
     * lookup. Stays null while a lookup is pending or after one fails.
     */
    private var cachedAdvertisingId: String? = null

    private lateinit var telephonyManager: TelephonyManager
    val authApi: ANRetrofit<AuthApi> = ANRetrofit(Common.getInstance().apiUrl, AuthApi::class.java)
    val sharedPreferences: SharedPreferences = Common.getInstance().sharedPreferences
    /**
     * Read once when the singleton is built. Null makes initialize register anonymously, and the
     * field is replaced after registration and after a successful profile update.
     */
    var userId: String? = sharedPreferences.getString("user_id", null)
    /**
     * setAuthAccessToken updates this field and the stored value together, so they stay in step.
     */
    var accessToken: String? = sharedPreferences.getString("auth_access_token", null)
    /**
     * Last CTL number received per station id, used by notifyCTLCall when a request fails. Held
     * only in memory, so it is empty again after a restart.
     */
    private val phones: HashMap<String?, String?> = HashMap()
    /**
     * Replays only the latest profile to new subscribers. initialize replaces it, so anyone
     * subscribed to an earlier instance sees nothing further.
     */
    var profileSubject: ReplaySubject<UserProfile> = ReplaySubject.createWithSize(1)
    /**
     * Preference key strings: changing one leaves values saved under the old key unread.
     */
    private val KEY_SUBSCRIBED = "user_subscribed"
    private val KEY_SUBSCRIPTION_PRICE = "user_subscribtion_price"
    private val KEY_SUBSCRIPTION_PRICE_AMOUNT = "user_subscription_price_amount"
    private val KEY_SUBSCRIPTION_PRICE_CURRENCY_CODE = "user_subscription_price_currency_code"
    private val KEY_PURCHASE_ID = "purchase_id"
    private val KEY_PURCHASE_EXPIRATION_DATE = "purchase_expiration_date"
    private val KEY_PURCHASE_TOKEN = "purchase_token"
    private val KEY_AUTH_REFRESH_TOKEN = "auth_refresh_token"
    private val KEY_AUTH_ID_TOKEN = "auth_id_token"
    private val KEY_AUTH_USER_NAME = "auth_user_name"
    private val KEY_AUTH_USER_CODE = "auth_user_code"
    private val KEY_EULA_AGREED = "auth_eula_agreed"
    private val KEY_APPS_FLYER_DEEP_LINK_TYPE = "appsflyer_deep_type"
    private val KEY_APPS_FLYER_DEEP_LINK_SUB1 = "appsflyer_deep_sub1"
    private val KEY_APPS_FLYER_LAST_DEEP_LINK_TYPE = "appsflyer_last_deep_type"
    private val KEY_APPS_FLYER_LAST_DEEP_LINK_SUB1 = "appsflyer_last_deep_sub1"

    private val logTag = ProfileManager::class.simpleName

    /**
     * Day count that getDaysUntilFreePlanExpires subtracts elapsed days from.
     */
    val FREE_PLAN_DAYS_LIMIT = 15
    companion object {
        private val TAG = "ProfileManager"
        /**
         * Created when the companion loads; the constructor calls Common.getInstance(), so Common
         * must be ready before first access.
         */
        @JvmField val instance: ProfileManager = ProfileManager()
        fun getInstance() = instance
    }

    fun initialize() {
        // Runs first so getDaysUntilFreePlanExpires has a start time; the timestamp is written
        // only if none is stored yet.
        saveFirstStartTimestamp()

        telephonyManager = Common.getInstance().context
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // A failure is only logged, leaving carrier null in every profile built later.
        try {
            carrier = telephonyManager.simOperator
        } catch (e: Exception) {
            Log.e(logTag, "error reading sim operator", e)
        }

        // On the main thread this returns null at once and starts a background lookup; on any
        // other thread it blocks until the lookup finishes.
        try {
            cachedAdvertisingId = getAdvertisingId()
            Log.d(logTag, "gaid=" + cachedAdvertisingId)
        } catch (e: Exception) {
            Log.e(logTag, "error reading gaid", e)
        }

        // A fresh subject per initialize call drops any profile or error replayed from a previous
        // run.
        profileSubject = ReplaySubject.createWithSize(1)

        if (userId == null) {
            Log.d(logTag, "registerAnonymous")
            // The id passed here comes from the same cache and can be null if the lookup has not
            // finished yet.
            authApi
                .service?.registerAnonymous(getAdvertisingId())
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.computation())
                ?.subscribe(
                    {
                        // userId is set before callUpdateProfile, so the pushed profile carries
                        // the new id. Country and id are persisted so the next start takes the
                        // existing-uid branch.
                        userId = it.id
                        Log.d(logTag, "uid=$userId")
                        sharedPreferences.set("user_id", userId)
                        sharedPreferences.set("preferred_country", it.country)
                        NotificationManager.getInstance().updateTokenOnServer()
                        callUpdateProfile()
                    }
                ) { e ->
                    Log.e(logTag, "uid request failed", e)
                    // After onError the subject is terminated, and later onNext calls from profile
                    // pushes are ignored by RxJava.
                    profileSubject.onError(e)
                }
        } else {
            Log.d(logTag, "existing uid=$userId")
            NotificationManager.getInstance().updateTokenOnServer()
            callUpdateProfile()
        }
    }

    /**
     * Set only by initialize.
     */
    var carrier: String? = null

    /**
     * Never blocks the main thread: there the first call returns null and later calls get the
     * cached value once the background lookup completes.
     */
    fun getAdvertisingId(): String? {
        if (cachedAdvertisingId != null) {
            return cachedAdvertisingId
        }
        // The advertising id lookup blocks, so it must not run on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread { doGetAdvertisingId() }.start()
            return cachedAdvertisingId
        }
        return doGetAdvertisingId()
    }

    /**
     * Any exception leaves adInfo null, so the cache is reset to null and null is returned;
     * callers treat null as a missing id.
     */
    private fun doGetAdvertisingId(): String? {
        var adInfo: AdvertisingIdClient.Info? = null
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Common.getInstance().context)
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            cachedAdvertisingId = adInfo?.id
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(logTag, "advertisingId=$cachedAdvertisingId")
        return cachedAdvertisingId
    }

    /**
     * apply updates the in-memory preferences at once, so createUserProfile inside
     * callUpdateProfile already reads these new values even before the disk writes finish.
     */
    fun updatePurchasePayment(purchasePayment: PurchasePayment) {
        sharedPreferences.edit().putBoolean(KEY_SUBSCRIBED, purchasePayment.subscribed).apply()
        sharedPreferences.edit().putString(KEY_SUBSCRIPTION_PRICE, purchasePayment.price).apply()
        sharedPreferences.edit().putFloat(KEY_SUBSCRIPTION_PRICE_AMOUNT, purchasePayment.priceAmount)
            .apply()
        sharedPreferences.edit()
            .putString(KEY_SUBSCRIPTION_PRICE_CURRENCY_CODE, purchasePayment.currency).apply()
        sharedPreferences.edit()
            .putString(KEY_PURCHASE_ID, purchasePayment.purchaseOrderId).apply()
        sharedPreferences.edit()
            .putLong(KEY_PURCHASE_EXPIRATION_DATE, purchasePayment.purchaseExpirationDate)
            .apply()
        sharedPreferences.edit()
            .putString(KEY_PURCHASE_TOKEN, purchasePayment.purchaseToken).apply()

        callUpdateProfile()
    }


    /**
     * Calls action once, with the server number on success or a fallback on error or timeout. If
     * authApi.service is null, the chain is skipped and action is never called.
     */
    fun notifyCTLCall(stationId: String?, phone: String?, action: (String?) -> Unit) {
        val context = CtlCallContext()
        context.stationId = stationId
        context.number = phone
        var phoneNr: String? = null

        // A reply slower than 5 seconds becomes an error and goes to the fallback branch.
        authApi.service?.notifyCTLCall(context)
            ?.timeout(5, TimeUnit.SECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe(
                {
                    Log.d(logTag, "Received for station: $stationId the phoneNr:" + it.number)
                    phoneNr = it.number
                    action(phoneNr)
                    // Only non-null stations are cached; on error a null station finds nothing in
                    // phones and falls back to the given phone.
                    if (stationId != null)
                        phones[stationId] = phoneNr
                }
            ) {
                Log.e(
                    logTag,
                    "Error or timeout occurred while trying to retrieve CTL number for station: $stationId",
                    it
                )

                // Fall back to the last number received for this station, or the given one
                phoneNr = phones[stationId] ?: phone

                action(phoneNr)
            }
    }

    @SuppressLint("CheckResult")
    fun callPayphoneAuthenticate() {
        // Waits for the first connectivity value classed as mobile, takes just that one, then
        // authenticates once; the outcome is only logged.
        AppStateManager.getInstance().subscribeToConnectivityType()
            ?.filter { connectionType: Int? ->
                AppStateManager.getInstance()
                    .isNetworkMobileConnectionType(connectionType!!)
            }
            ?.take(1)
            ?.subscribe(
                {
                    // On connection type retrieved successfully
                    authApi.service?.authenticateWithPayfone()
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(Schedulers.computation())
                        ?.subscribe(
                            {
                                Log.d(
                                    logTag,
                                    "PayPhone authenticate success"
                                )
                            },
                            { Log.e(logTag, "PayPhone authenticate failed") }
                        )
                }
            ) {
                // On error
                Log.e(
                    logTag,
                    "Failed to retrieve connectivity type",
                    it
                )
            }
    }


    /**
     * The elapsed time is truncated to whole days. With no stored start, firstStart equals now and
     * the result is 15; 20.5 days after first start it is 15 − 20 = −5, so the value goes negative
     * once the limit passes.
     */
    fun getDaysUntilFreePlanExpires(): Long {
        val now = System.currentTimeMillis()
        val firstStart = Common.getInstance()
            .sharedPreferences.getLong("first start", now)
        val freePlanDays = TimeUnit.DAYS.convert(now - firstStart, TimeUnit.MILLISECONDS)
        return FREE_PLAN_DAYS_LIMIT - freePlanDays
    }

    fun isSubscribed(): Boolean {
        return sharedPreferences.getBoolean(KEY_SUBSCRIBED, false)
    }

    /**
     * True only for premium content while the user is not subscribed.
     */
    fun showPremiumLabel(premium: Boolean): Boolean {
        return !instance.isSubscribed() && premium
    }

    fun isEligibleForSubscribeAlert(): Boolean {
        return !isSubscribed() && isInFreePlanPeriod()
    }

    fun isInFreePlanPeriod(): Boolean {
        return false
    }

    private fun saveFirstStartTimestamp() {
        val ts = System.currentTimeMillis()
        if (!Common.getInstance().sharedPreferences.contains("first start")) {
            Common.getInstance().sharedPreferences.edit().putLong("first start", ts).apply()
        }
    }

    /**
     * Returns an empty string when no price has been stored.
     */
    fun getProfilePaymentPrice(): String {
        return sharedPreferences.getString(KEY_SUBSCRIPTION_PRICE, "") ?: ""
    }

    private fun getProfilePaymentPriceAmount(): Float {
        return sharedPreferences.getFloat(KEY_SUBSCRIPTION_PRICE_AMOUNT, 0f)
    }

    private fun getProfilePaymentPriceCurrencyCode(): String {
        return sharedPreferences.getString(KEY_SUBSCRIPTION_PRICE_CURRENCY_CODE, "") ?: ""
    }

    /**
     * Stores the price without pushing a profile, unlike updatePurchasePayment; the new values
     * reach the server with the next push.
     */
    fun updateProfilePaymentPrice(price: String, priceAmount: Float, priceCurrencyCode: String) {
        sharedPreferences.edit().putString(KEY_SUBSCRIPTION_PRICE, price).apply()
        sharedPreferences.edit().putFloat(KEY_SUBSCRIPTION_PRICE_AMOUNT, priceAmount).apply()
        sharedPreferences.edit()
            .putString(KEY_SUBSCRIPTION_PRICE_CURRENCY_CODE, priceCurrencyCode)
            .apply()
    }

    /**
     * Does nothing until a user id exists. The phone number goes only into this one request and is
     * not emitted on profileSubject.
     */
    fun updateProfileWithPhoneNumber(phoneNumber: String?) {
        if (userId != null) {
            val userProfile = createUserProfile()
            userProfile.phoneNumber = phoneNumber
            updateProfile(userProfile)
        }
    }

    /**
     * Takes a fresh snapshot from fields and preferences on every call. The price amount is sent
     * as text, e.g. 4.99f gives "4.99" and an unset amount gives "0.0".
     */
    private fun createUserProfile(): UserProfile {
        return UserProfile().also {
            it.id = userId
            it.advertisingIdentifier = cachedAdvertisingId
            it.purchaseReceiptId = getPurchaseId()
            it.purchaseExpirationDate = getPurchaseExpirationDate()
            it.phoneCarrier = carrier
            it.appsFlyerDeviceId =
                AppsFlyerLib.getInstance().getAppsFlyerUID(Common.getInstance().context)
            it.androidPurchaseToken = getPurchaseToken()
            it.subscriptionCurrency = getProfilePaymentPriceCurrencyCode()
            it.subscriptionPrice = getProfilePaymentPriceAmount().toString()
        }
    }

    private fun getPurchaseId(): String? = sharedPreferences.getString(KEY_PURCHASE_ID, null)

    private fun getPurchaseExpirationDate(): Date? {
        // A stored 0, which is also the default when the key is missing, means no expiration and
        // maps to null.
        return sharedPreferences.getLong(KEY_PURCHASE_EXPIRATION_DATE, 0)
            .takeIf { it != 0L }?.let { Date(it) }
    }

    private fun getPurchaseToken(): String? =
        sharedPreferences.getString(KEY_PURCHASE_TOKEN, null)

    private fun callUpdateProfile() {
        val userProfile = createUserProfile()
        // Emits locally before the network call, so subscribers get the profile whatever the
        // server result.
        profileSubject.onNext(userProfile)

        updateProfile(userProfile)
    }

    private fun updateProfile(userProfile: UserProfile) {
        authApi.service?.updateProfile(userProfile)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe(
                {
                    Log.d(logTag, "user profile updated on server")
                    Log.d(logTag, "update uid=" + userProfile.id)
                    // The id and the country from the response are stored only when the sent
                    // profile had a non-empty id; otherwise the response is only logged.
                    if (!TextUtils.isEmpty(userProfile.id)) {
                        userId = userProfile.id
                        sharedPreferences.set("preferred_country", it.country)
                        sharedPreferences.edit().putString("user_id", userId).apply()
                    }
                }
            ) { Log.e(logTag, "could not update profile", it) }
    }

    /**
     * Read from preferences on each access, so values written by setCountry show up at once.
     */
    val countryIso: String?
        get() = Common.getInstance()
            .sharedPreferences.getString("selectedCountryIso", null)
    val countryName: String?
        get() = Common.getInstance()
            .sharedPreferences.getString("selectedCountryName", null)
    /**
     * Backed directly by preferences with no cached copy in this class.
     */
    var authUserName: String?
        get() = Common.getInstance()
            .sharedPreferences.getString(KEY_AUTH_USER_NAME, null)
        set(value) {
            Common.getInstance().sharedPreferences.edit().putString(KEY_AUTH_USER_NAME, value)
                .apply()
        }

    var authUserCode: String?
        get() = Common.getInstance()
            .sharedPreferences.getString(KEY_AUTH_USER_CODE, null)
        set(value) {
            Common.getInstance().sharedPreferences.edit().putString(KEY_AUTH_USER_CODE, value)
                .apply()
        }

    fun isEulaAgreed(): Boolean {
        return sharedPreferences.getBoolean(KEY_EULA_AGREED, false)
    }

    fun setEulaAgreed(value: Boolean) {
        Common.getInstance().sharedPreferences.edit().putBoolean(KEY_EULA_AGREED, value).apply()
    }

    fun setAuthAccessToken(value: String?) {
        accessToken = value
        Common.getInstance().sharedPreferences.edit().putString("auth_access_token", value).apply()
    }

    fun setAuthRefreshToken(value: String?) {
        Common.getInstance().sharedPreferences.edit()
            .putString(KEY_AUTH_REFRESH_TOKEN, value).apply()
    }

    fun setAuthIdToken(value: String?) {
        Common.getInstance().sharedPreferences.edit().putString(KEY_AUTH_ID_TOKEN, value).apply()
    }

    /**
     * Both values are written before SettingsUpdated is posted, so listeners that react to the
     * event read the new country.
     */
    fun setCountry(name: String?, iso: String?) {
        Common.getInstance().sharedPreferences.set("selectedCountryIso", iso)
        Common.getInstance().sharedPreferences
            .set("selectedCountryName", name)

        UIEventBus.getInstance().post(SettingsUpdated())
    }

    fun getAppsFlyerDeepLinkType(): String? {
        return sharedPreferences.getString(KEY_APPS_FLYER_DEEP_LINK_TYPE, null)
    }

    fun setAppsFlyerDeepLinkType(value: String?) {
        // The "last" key keeps the most recent non-empty type, while the main key is overwritten
        // even with null or empty. Example: setting "promo" and then null leaves the type null and
        // the last type "promo".
        if (!value.isNullOrEmpty()) {
            Common.getInstance().sharedPreferences.edit()
                .putString(KEY_APPS_FLYER_LAST_DEEP_LINK_TYPE, value).apply()
        }

        Common.getInstance().sharedPreferences.edit()
            .putString(KEY_APPS_FLYER_DEEP_LINK_TYPE, value).apply()
    }

    fun getAppsFlyerDeepLinkSub1(): String? {
        return sharedPreferences.getString(KEY_APPS_FLYER_DEEP_LINK_SUB1, null)
    }

    fun setAppsFlyerDeepLinkSub1(value: String?) {
        // Same pattern as the deep link type: the last sub1 survives a later null or empty value.
        if (!value.isNullOrEmpty()) {
            Common.getInstance().sharedPreferences.edit()
                .putString(KEY_APPS_FLYER_LAST_DEEP_LINK_SUB1, value).apply()
        }

        Common.getInstance().sharedPreferences.edit()
            .putString(KEY_APPS_FLYER_DEEP_LINK_SUB1, value).apply()
    }
}
