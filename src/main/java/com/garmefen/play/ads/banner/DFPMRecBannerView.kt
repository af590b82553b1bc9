/*
 * Provides the same banner wrapper as the AdMob one, but it is backed by Ad Manager's
 * AdManagerAdView and requests. On construction it picks the size and ad unit from AdConfig and
 * attaches one SDK listener. That listener forwards only load success and failure to the current
 * BannerAdCallback; opened, clicked and closed events are just logged. Each loadAd builds a fresh
 * request that carries the stored GDPR consent as a network extra. The pause, resume and destroy
 * calls are passed straight to the view, so the owner must call them in step with its own
 * lifecycle.
 */
package com.garmefen.play.ads.banner

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.model.AdConfig

class DFPMRecBannerView (
    context: Context,
    private val adConfig: AdConfig
) : BannerAdsViewWrapper {
    private var bannerAdCallback: BannerAdCallback? = null
    private val TAG = DFPMRecBannerView::class.java.name
    /**
     * Never reassigned after init, which keeps the !! in getBannerView from throwing after
     * construction.
     */
    private var adView : AdManagerAdView? = null

    init {
        adView = AdManagerAdView(context)

        // Only SMALL and MEDIUM have explicit cases; any other size, including a value added to
        // SizeEnum later, gets the 300x250 MEDIUM_RECTANGLE.
        when (adConfig.size) {
            AdConfig.SizeEnum.SMALL ->  adView?.setAdSize(AdSize.BANNER)
            AdConfig.SizeEnum.MEDIUM ->  adView?.setAdSize(AdSize.LARGE_BANNER)
            else ->  adView?.setAdSize(AdSize.MEDIUM_RECTANGLE)
        }

        adView?.adUnitId = adConfig.adUnit

        // Callback lookups happen at event time, so replacing the callback through
        // setBannerAdCallback takes effect for the next event without re-registering the listener.
        adView?.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e(TAG, "DFPMRecBannerView failed to load $adError")
                bannerAdCallback?.onBannerError("Banner failed to load $adError")
            }

            override fun onAdImpression() {
                super.onAdImpression()
            }

            override fun onAdLoaded() {
                Log.d(TAG, "DFPMRecBannerView on ad loaded")
                bannerAdCallback?.onBannerLoaded()
            }

            override fun onAdOpened() {
                Log.d(TAG, "DFPMRecBannerView ad opened")
            }

            override fun onAdClicked() {
                Log.d(TAG, "DFPMRecBannerView ad clicked")
            }

            override fun onAdClosed() {
                Log.d(TAG, "DFPMRecBannerView ad closed")
            }
        }
    }

    override fun loadAd() {
        adView?.loadAd(buildAdRequest())
    }

    override fun pause () {
        adView?.pause()
    }

    override fun resume () {
        adView?.resume()
    }

    override fun getBannerView(): View {
        return adView!!
    }

    override fun setBannerAdCallback(bannerAdCallback: BannerAdCallback?) {
        this.bannerAdCallback = bannerAdCallback
    }

    override fun destroy() {
        Log.d(TAG, "destroying banner")
        adView?.destroy()
    }

    /**
     * A new Bundle is built for every load, so a change in consent between loads is picked up; the
     * flag npa=1 is written only when consent is explicitly false, and unknown consent (null) adds
     * nothing.
     */
    private fun buildAdRequest () : AdRequest{
        val extras = Bundle()
        val gdprUserConsent = ApplicationsManager.INSTANCE.isGdprUserConsent()
        if (gdprUserConsent != null) {
            // Request non-personalized ads when consent was declined
            if (!gdprUserConsent)
                extras.putString("npa", "1")
        }
        // AdManagerAdRequest extends AdRequest, so this builder's result fits the declared return
        // type while keeping the extras keyed to AdMobAdapter.
        return AdManagerAdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()

    }
}
