/*
 * Loads and shows one Ad Manager interstitial at a time and reports the results to an optional
 * InterstitialAdCallback. loadInterstitial starts a request only when none is pending and no ad is
 * held. showInterstitial attaches full-screen callbacks on the activity's UI thread and then shows
 * the held ad. When the ad is dismissed or fails to show, it is dropped, so the next
 * loadInterstitial can fetch another. Requests carry the "npa" extra when consent is false, plus
 * any configured keywords.
 */
package com.garmefen.play.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.model.AdConfig

class AdManagerInterstitialAdsProvider(private val context: Context, private val adConfig: AdConfig) : InterstitialAdsProvider {
    private val TAG = AdManagerInterstitialAdsProvider::class.java.name
    private var mInterstitialAd: AdManagerInterstitialAd? = null
    private var interstitialAdCallback: InterstitialAdCallback? = null
    /**
     * Prevents overlapping loads. It is set before the request and cleared in both load outcomes.
     */
    private var isLoading  = false
    /**
     * Reflects only the latest load: a failure sets it, and only a later successful load clears
     * it. Showing the ad does not touch it.
     */
    private var wasFailed = false


    override fun setInterstitialCallback(interstitialAdCallback: InterstitialAdCallback?) {
        this.interstitialAdCallback = interstitialAdCallback
    }


    /**
     * True from a successful load until dismissal or a show failure, including while the ad is on
     * screen.
     */
    override fun isInterstitialLoaded(): Boolean = mInterstitialAd != null



    override fun loadInterstitial() {
        Log.d(TAG,"Loading interstitial isLoaded: $mInterstitialAd")
        // A second call while a request is pending, or while an unshown ad is held, does nothing
        // and fires no callback.
        if (!isLoading && mInterstitialAd == null){
            isLoading = true
            val adRequest = buildAdRequest()
            AdManagerInterstitialAd.load(context, adConfig.adUnit,
                adRequest, object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(TAG, adError.toString())
                        mInterstitialAd = null
                        isLoading  = false
                        // The callback runs before wasFailed is set, so isFailedToLoad called
                        // inside onInterstitialError still returns the previous value.
                        interstitialAdCallback?.onInterstitialError( "Interstitial ad failed to load: $adError" )
                        wasFailed = true
                    }

                    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                        Log.d(TAG, "Ad was loaded.")
                        mInterstitialAd = interstitialAd
                        isLoading  = false
                        interstitialAdCallback?.onInterstitialLoaded()
                        wasFailed = false
                    }
                })
        }
    }

    override fun showInterstitial(activity: Activity?) {
        Log.d(TAG,"Showing interstitial: $mInterstitialAd")
        // If activity is null, nothing runs and the held ad is kept. If no ad is held, both
        // null-checked calls skip and no callback fires.
        activity?.runOnUiThread{
            mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    // Clearing the ad here lets the next loadInterstitial fetch another; nothing
                    // reloads automatically.
                    mInterstitialAd = null
                    isLoading = false

                    interstitialAdCallback?.onInterstitialDismissed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    // A show failure drops the ad without telling interstitialAdCallback.
                    mInterstitialAd = null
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

    override fun isFailedToLoad(): Boolean {
        return wasFailed
    }

    override fun getAdConfig(): AdConfig = adConfig

    private fun buildAdRequest(): AdManagerAdRequest {
        val extras = Bundle()
        val consent = ApplicationsManager.INSTANCE.isGdprUserConsent()
        consent?.let {
            if (!it){
                extras.putString("npa", "1")
            }
        }

        val builder = AdManagerAdRequest.Builder()
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        // Each keyword is added on its own; a null or empty list adds none.
        if (adConfig.keywords != null && adConfig.keywords.isNotEmpty()){
            for (keywords in adConfig.keywords){
                builder.addKeyword(keywords)
            }
        }

        return builder.build()
    }
}
