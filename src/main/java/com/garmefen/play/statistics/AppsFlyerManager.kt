/*
 * Wraps the AppsFlyer SDK. initialize starts it with the key from resources, logs conversion
 * callbacks, and turns found deep links into profile values plus a bus update. The track methods
 * then log named in-app events. The used flag and contextRef are shared state set only after a
 * non-blank key is read, so every track call returns without logging until initialize has
 * succeeded that far.
 */
package com.garmefen.play.statistics

import android.content.Context
import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.garmefen.play.R
import com.garmefen.play.data.bus.DeepLinkUpdate
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.media.StreamInfo
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * The application passed in is the fallback context when initialize gets null.
 */
class AppsFlyerManager(private val context: com.garmefen.play.Application) {
    /**
     * Set once a non-blank key is read, and checked first by every track method.
     */
    private var used: Boolean = false

    private var contextRef: WeakReference<Context>? = null

    private val AF_REVENUE = "af_revenue"
    private val AF_CURRENCY = "af_currency"

    /**
     * Uses the passed context if there is one, else the application.
     */
    fun initialize(activity: Context?) {
        if (activity == null) {
            initAppsFlyer(this.context)
        } else {
            initAppsFlyer(activity)
        }
    }

    private fun initAppsFlyer(context: Context) {
        // Any Throwable from setup is printed and swallowed; if it comes before the flag below is
        // set, tracking stays off.
        try {
            val afDevKey = context.resources.getString(
                R.string.cfg_appsflyer_id
            )

            // A blank key returns early, so used keeps its earlier value and the SDK is not
            // started.
            if (afDevKey.isBlank()) {
                return
            }
            // Only the application context is held, weakly, so an activity passed to initialize
            // can still be collected after this call.
            used = true
            contextRef = WeakReference(context.applicationContext)

            // The conversion and attribution callbacks only log what they receive.
            val conversionListener: AppsFlyerConversionListener =
                object : AppsFlyerConversionListener {
                    override fun onConversionDataFail(errorMessage: String?) {
                        Log.v(TAG, "onConversionDataFail " + errorMessage)
                    }

                    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
                        Log.v(TAG, "onConversionDataSuccess " + data)
                    }

                    override fun onAppOpenAttribution(map: MutableMap<String, String>) {
                        Log.v(TAG, "onAppOpenAttribution " + map)
                    }

                    override fun onAttributionFailure(s: String) {
                        Log.v(TAG, "onAttributionFailure " + s)
                    }
                }
            AppsFlyerLib.getInstance().init(afDevKey, conversionListener, context)
            AppsFlyerLib.getInstance().start(context)
            // Every exception inside this handler is caught and only logged.
            AppsFlyerLib.getInstance().subscribeForDeepLink(object : DeepLinkListener {
                override fun onDeepLinking(deepLinkResult: DeepLinkResult) {
                    try {
                        when (deepLinkResult.status) {
                            DeepLinkResult.Status.FOUND -> {
                                Log.d(TAG, "Deeplink found")
                                val networkDeepLink: DeepLink = deepLinkResult.deepLink
                                // If building the log string throws, the handler returns before
                                // reading any link values.
                                try {
                                    Log.d(TAG, "The DeepLink data is: $networkDeepLink")
                                } catch (e: Exception) {
                                    Log.d(TAG, "DeepLink data came back null")
                                    return
                                }

                                // An example for using is_deferred
                                if (networkDeepLink.isDeferred == true) {
                                    Log.d(TAG, "This is a deferred deeplink")
                                } else {
                                    Log.d(TAG, "This is a direct deeplink")
                                }
                                // The link value and the deep_link_sub1 parameter are stored
                                // together, but only when the link value is non-empty. For
                                // example, an empty value stores nothing and posts no update,
                                // though it is still logged.
                                val type = networkDeepLink.deepLinkValue
                                val type2 = networkDeepLink.getStringValue("deep_link_sub1")
                                if (!type.isNullOrEmpty()) {
                                    ProfileManager.getInstance().setAppsFlyerDeepLinkType(type)
                                    ProfileManager.getInstance().setAppsFlyerDeepLinkSub1(type2)
                                    // The bus update is posted after both profile values are set,
                                    // so subscribers see the new pair.
                                    UIEventBus.getInstance().post(DeepLinkUpdate(3))
                                }
                                Log.d(TAG, "The DeepLink will route to: $type, $type2")
                            }

                            DeepLinkResult.Status.NOT_FOUND -> Log.d(TAG, "Deeplink not found")
                            else -> {
                                val dlError = deepLinkResult.error
                                Log.d(TAG, "There was an error getting DeepLink data: $dlError")
                            }
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, "There's been an error: $e")
                    }
                }
            })
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * Logs stream_audio with the stream's live flag, the given duration and the stream id; the
     * duration's unit comes from the caller.
     */
    fun trackStream(stream: StreamInfo, duration: Long) {
        if (!used) return

        val eventValue: MutableMap<String, Any> = HashMap()
        eventValue["live"] = stream.live
        eventValue["duration"] = duration
        eventValue["stream_id"] = stream.id
        AppsFlyerLib.getInstance().logEvent(contextRef!!.get(), "stream_audio", eventValue)
    }

    /**
     * Logs call_to_listen with the number, screen and station id as given.
     */
    fun trackCallToListen(number: String, screen: String, stationId: String) {
        if (!used) return

        val eventValue: MutableMap<String, Any> = HashMap()
        eventValue["number"] = number
        eventValue["screen"] = screen
        eventValue["station_id"] = stationId
        AppsFlyerLib.getInstance().logEvent(contextRef!!.get(), "call_to_listen", eventValue)
    }

    /**
     * The amount goes in as a Float under af_revenue, and the currency code goes in unchanged
     * under af_currency.
     */
    fun trackPurchase(priceAmount: Float, priceCurrencyCode: String) {
        if (!used) return
        val eventValue = HashMap<String, Any>()
        eventValue[AF_REVENUE] = priceAmount
        eventValue[AF_CURRENCY] = priceCurrencyCode
        AppsFlyerLib.getInstance().logEvent(contextRef!!.get(), "af_purchase", eventValue)
    }

    /**
     * The premium event carries an empty parameter map.
     */
    fun trackSubscriptionDialog() {
        if (!used) return
        val eventValue = HashMap<String, Any>()
        AppsFlyerLib.getInstance().logEvent(contextRef!!.get(), "premium", eventValue)
    }

    /**
     * Logged as af_initiated_checkout, with only the screen name as a parameter.
     */
    fun trackSubscriptionInitiated(screen: String) {
        if (!used) return
        val eventValue = HashMap<String, Any>()
        eventValue["screen"] = screen
        AppsFlyerLib.getInstance().logEvent(contextRef!!.get(), "af_initiated_checkout", eventValue)
    }

    companion object {
        internal const val TAG = "AppsFlyerManager"
    }

}
