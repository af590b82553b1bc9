/*
 * Loads and shows Google Ad Manager interstitials through InterstitialAdsProvider, keeping one
 * AdManagerInterstitialAd in mInterstitialAd. isLoading and the held ad together gate
 * loadInterstitial, so only one request runs at a time and none runs while an ad is ready. Load
 * results update the ad, isLoading and wasFailed, and are forwarded to interstitialAdCallback.
 * showInterstitial runs on the given activity's UI thread, installs a full-screen callback and
 * shows the ad. Dismissal or a failed show clears the ad, which re-enables loading.
 */
package com.garmefen.play.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.model.AdConfig

class DFPInterstitialAdsProvider constructor(private val context: Context, private val adConfig: AdConfig) :
    InterstitialAdsProvider {
    private val TAG = DFPInterstitialAdsProvider::class.java.name
    /**
     * Non-null means an ad is ready. Only onAdLoaded sets it; a failed load, a dismissal or a
     * failed show clear it.
     */
    internal var mInterstitialAd: AdManagerInterstitialAd? = null

    internal var interstitialAdCallback: InterstitialAdCallback? = null
    /**
     * Reflects the most recent completed load only. Starting a new request leaves it unchanged.
     */
    private var wasFailed: Boolean = false

    /**
     * Guards against overlapping requests; only the two load callbacks and the show callbacks
     * reset it.
     */
    internal var isLoading = false

    override fun isInterstitialLoaded(): Boolean {
        return mInterstitialAd != null
    }

    override fun loadInterstitial() {
        Log.d(TAG, "Loading DFP interstitial isLoaded: $mInterstitialAd")
        // For example, with isLoading false and no ad, one request starts. A repeated call before
        // the callback, or any call while an ad is held, returns without a request and fires no
        // event.
        if (!isLoading && mInterstitialAd == null) {
            isLoading = true
            val adRequest = buildAdRequest()

            AdManagerInterstitialAd.load(
                context, adConfig.getAdUnit(), adRequest,
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                        Log.d(TAG, "Ad was loaded.")
                        mInterstitialAd = interstitialAd
                        isLoading = false
                        interstitialAdCallback?.onInterstitialLoaded()
                        // Updated after onInterstitialLoaded, so isFailedToLoad called from that
                        // callback still shows the prior outcome.
                        wasFailed = false
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.d(TAG, loadAdError.toString())
                        mInterstitialAd = null
                        isLoading = false
                        interstitialAdCallback?.onInterstitialError("Interstitial ad failed to load: $loadAdError")
                        // Likewise set only after onInterstitialError has run.
                        wasFailed = true
                    }
                })
        }
    }

    /**
     * Without an activity nothing runs. Without a held ad the safe calls skip both the callback
     * setup and show. The full-screen callback is reassigned on every call before show.
     */
    override fun showInterstitial(activity: Activity?) {
        Log.d(TAG, "Showing interstitial: " + mInterstitialAd)
        activity?.runOnUiThread {
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    // to make an interstitial you call loadInterstitial()
                    mInterstitialAd = null
                    isLoading = false
                    interstitialAdCallback?.onInterstitialDismissed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    // to make an interstitial you call loadInterstitial()
                    mInterstitialAd = null
                    // Unlike dismissal, this path sends no InterstitialAdCallback event; only
                    // isInterstitialLoaded changes to false.
                    isLoading = false
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    interstitialAdCallback?.onInterstitialDisplayed()
                }
            }
            mInterstitialAd?.show(activity)
        }
    }

    override fun setInterstitialCallback(interstitialAdCallback: InterstitialAdCallback?) {
        this.interstitialAdCallback = interstitialAdCallback
    }

    override fun getAdConfig(): AdConfig {
        return adConfig
    }

    override fun isFailedToLoad(): Boolean {
        return wasFailed
    }

    private fun buildAdRequest(): AdManagerAdRequest {
        val extras = Bundle()
        // Fetched per request, so the request reflects consent at load time. Only an explicit
        // false adds "npa"; null or true sends an empty bundle.
        val consent: Boolean? = ApplicationsManager.INSTANCE.isGdprUserConsent()
        // We only add non personalized ads in case user rejected personalized
        if (consent != null && !consent) {
            extras.putString("npa", "1")
        }
        
        return AdManagerAdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()
    }
}
