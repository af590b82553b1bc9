package com.garmefen.play.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Uses the User Messaging Platform of the Google Mobile Ads SDK to capture
 * consent for users in GDPR impacted countries.
 */
class GoogleMobileAdsConsentManager private constructor(context: Context?) {
    private val consentInformation: ConsentInformation

    private var isMobileAdsInitializeCalled: AtomicBoolean

    val mPreferences: SharedPreferences

    init {
        // The context must be non-null; a null one throws on the first getInstance call.
        consentInformation = UserMessagingPlatform.getConsentInformation(context!!)
        isMobileAdsInitializeCalled = AtomicBoolean(false)
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /** Helper variable to determine if the app can request ads.  */
    val canRequestAds: Boolean
        get() {
            return consentInformation.canRequestAds()
        }

    fun registerConsentChanges(listener: SharedPreferences.OnSharedPreferenceChangeListener){
        // Unregistering first means calling this repeatedly with the same listener leaves a single
        // registration.
        unRegisterConsentChanges(listener)
        mPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unRegisterConsentChanges(listener: SharedPreferences.OnSharedPreferenceChangeListener){
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    val isPrivacyOptionsRequired: Boolean
        get() {
            return (consentInformation.getPrivacyOptionsRequirementStatus()
                    == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)
        }

    /** Interface definition for a callback to be invoked when consent gathering is complete.  */
    fun interface OnConsentGatheringCompleteListener {
        fun consentGatheringComplete(error: FormError?)
    }

    /** Helper method to call the UMP SDK methods to request consent information and load/show a
     * consent form if necessary.  */
    fun gatherConsent(
        activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        // These debug settings are sent with every request; they affect only a device whose hashed
        // id matches the one added.
        val debugSettings = ConsentDebugSettings.Builder(activity)
            .addTestDeviceHashedId("TEST-DEVICE-HASHED-ID")
            .build()

        val params = ConsentRequestParameters.Builder()
            .setConsentDebugSettings(debugSettings)
            .build()

        // The listener is called once per request: on success, after the form has loaded and shown
        // if required, with that step's error; on failure, with the request error. A null error
        // means gathering finished without error.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            ConsentInformation.OnConsentInfoUpdateSuccessListener {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    activity
                ) { loadAndShowError: FormError? ->
                    // Consent has been gathered.
                    onConsentGatheringCompleteListener.consentGatheringComplete(
                        loadAndShowError
                    )
                }
            },
            ConsentInformation.OnConsentInfoUpdateFailureListener { requestConsentError: FormError? ->
                // Consent gathering failed.
                onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError)
            })
    }

    /** Helper method to call the UMP SDK method to show the privacy options form.  */
    fun showPrivacyOptionsForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) {
        UserMessagingPlatform.showPrivacyOptionsForm(
            activity, onConsentFormDismissedListener
        )
    }

    /**
     * Null when no TC string has been stored yet.
     */
    val consentTcString: String?
        get() {
            return mPreferences.getString(GDPR_CONSENT_STRING_KEY, null)
        }

    fun getConsentGdprApplies(): Int {
        // Returns -1 when the key is absent, so callers can tell "not yet known" from the stored
        // values.
        return mPreferences.getInt("IABTCF_gdprApplies", -1)
    }

    @Synchronized
    fun isMobileAdsInitialized(): Boolean {
        // Returns false only on the first call and true on every later one, because the flag is
        // set as it is read. Calling this therefore also marks Mobile Ads initialization as
        // claimed, so only the first caller should go on to initialize.
        return isMobileAdsInitializeCalled.getAndSet(true)
    }

    companion object {
        /** Shared preferences key of the consent string.  */
        const val GDPR_CONSENT_STRING_KEY: String = "IABTCF_TCString"

        /** Instance field that will be initialized later when we get the instance .  */
        @Volatile
        private var instance: GoogleMobileAdsConsentManager? = null

        /** Returns the single instance of this class, creating it on first use.  */
        fun getInstance(context: Context?): GoogleMobileAdsConsentManager {
            // Double-checked locking on the volatile field; the context passed on later calls is
            // ignored once the instance exists.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = GoogleMobileAdsConsentManager(context)
                    }
                }
            }
            return instance!!
        }
    }
}
