/*
 * Exposes consent options held by native code through the consent property, and fans each change
 * passed to onConsentChange out to registered Kotlin listeners.
 */
package ai.numbereight.sdk.platform

import ai.numbereight.sdk.ConsentOptions
import ai.numbereight.sdk.NumberEight

object ConsentService {

    var consent: ConsentOptions
        get() = getNative()
        set(value) = setNative(value)

    @JvmStatic
    external fun getIABVendorId(): Int

    @JvmStatic
    fun addListener(listener: NumberEight.OnConsentChangeListener) {
        NE_listeners.add(listener)
    }

    private external fun getNative(): ConsentOptions

    @JvmStatic
    fun removeListener(listener: NumberEight.OnConsentChangeListener) {
        NE_listeners.remove(listener)
    }
    
    private external fun setNative(consentOptions: ConsentOptions)

    @JvmStatic
    fun onConsentChange(consentOptions: ConsentOptions) {
        // Iterates over a copy, so a listener may add or remove listeners while being notified.
        for (listener in NE_listeners.toSet()) {
            listener.consentChanged(consentOptions)
        }
    }

    /**
     * A set, so adding the same listener twice still notifies it only once.
     */
    private val NE_listeners: MutableSet<NumberEight.OnConsentChangeListener> = mutableSetOf()

    fun initialize() {
        register()
    }

    private external fun register()
}
