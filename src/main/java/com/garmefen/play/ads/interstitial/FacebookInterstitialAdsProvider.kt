/*
 * Drives a single Facebook Audience Network interstitial that is created once at construction and
 * reused for every load and show. The class is also the ad's listener: loadInterstitial registers
 * it, and its listener methods forward displayed, dismissed, loaded and error events to the
 * InterstitialAdCallback and update isInterstitialLoading and wasFailed. Readiness is read from
 * the SDK's isAdLoaded and isAdInvalidated rather than from a stored reference. An invalidated ad
 * therefore counts as not loaded, and the next loadInterstitial requests a new one.
 */
package com.garmefen.play.ads.interstitial

import android.app.Activity
import android.content.Context
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.garmefen.play.model.AdConfig

class FacebookInterstitialAdsProvider constructor(context: Context, private val adConfig: AdConfig) : 
    InterstitialAdsProvider, InterstitialAdListener {
    private val TAG = FacebookInterstitialAdsProvider::class.java.name
    private var wasFailed: Boolean = false

    /**
     * Assigned only here and never reassigned or cleared in this class.
     */
    private var interstitialAd: InterstitialAd ?=  InterstitialAd(context, adConfig.getAdUnit())

    private var interstitialAdCallback : InterstitialAdCallback ?= null

    private var isInterstitialLoading = false

    override fun isInterstitialLoaded(): Boolean {
        // Each !! throws if the SDK value is null. A loaded but invalidated ad returns false.
        return interstitialAd?.isAdLoaded!! && !interstitialAd?.isAdInvalidated!!
    }

    override fun loadInterstitial() {
        Log.d(TAG, "Loading interstitial isAdLoaded: ${interstitialAd?.isAdLoaded}")
        // If a valid ad is already loaded, no request is sent and onInterstitialLoaded does not fire
        // again. wasFailed also keeps its old value.
        if (isInterstitialLoaded()) {
            isInterstitialLoading = false
            return
        }
        // Reset by onError, by onAdLoaded, or by the early return above when a valid ad is found.
        if (!isInterstitialLoading) {
            isInterstitialLoading = true
            interstitialAd?.run {
                val interstitialAdConfig = buildLoadAdConfig()
                    .withAdListener(this@FacebookInterstitialAdsProvider)
                    .build()
                loadAd(interstitialAdConfig)
            }
        }
    }

    /**
     * No loaded check is made here; show is requested on the calling thread whenever the ad object
     * exists.
     */
    override fun showInterstitial(activity: Activity?) {
        Log.d(TAG, "Showing interstitial: " + interstitialAd?.isAdLoaded)
        interstitialAd?.run {
            val showAdConfig = buildShowAdConfig().build()
            show(showAdConfig)
        }
    }

    override fun setInterstitialCallback(interstitialAdCallback: InterstitialAdCallback?) {
        this.interstitialAdCallback = interstitialAdCallback
    }

    override fun onInterstitialDisplayed(ad: Ad?) {
        Log.d(TAG, "Interstitial displayed: $ad")
        interstitialAdCallback?.onInterstitialDisplayed()
    }

    /**
     * Clicks are only logged and are not forwarded to interstitialAdCallback.
     */
    override fun onAdClicked(ad: Ad?) {
        if (ad is InterstitialAd) {
            Log.e(TAG, "Interstitial ad clicked: $ad")
        } else if (ad is RewardedVideoAd) {
            Log.e(TAG, "Rewarded ad clicked: $ad")
        }
    }

    override fun onLoggingImpression(ad: Ad?) {
        // Ad impression logged.
    }

    /**
     * No flags change on dismissal; the next loadInterstitial decides by asking
     * isInterstitialLoaded about the same ad object.
     */
    override fun onInterstitialDismissed(ad: Ad?) {
        Log.d(TAG, "Interstitial dismissed: $ad")
        interstitialAdCallback?.onInterstitialDismissed()
    }

    override fun onError(ad: Ad?, adError: AdError?) {
        Log.e(TAG, "Interstitial ad failed to load: " + adError?.errorMessage)
        // The callback runs before the flags are reset, so isFailedToLoad queried inside it
        // returns the previous outcome.
        interstitialAdCallback?.onInterstitialError("onError Interstitial ${adError?.errorMessage ?: null}, $ad")
        isInterstitialLoading = false
        wasFailed = true
    }

    override fun onAdLoaded(ad: Ad?) {
        Log.d(TAG, "Interstitial ad loaded: $ad")
        // As in onError, the callback fires before wasFailed is updated.
        interstitialAdCallback?.onInterstitialLoaded()
        isInterstitialLoading = false
        wasFailed = false
    }

    override fun isFailedToLoad(): Boolean {
        return wasFailed
    }

    override fun getAdConfig(): AdConfig {
        return adConfig
    }
}
