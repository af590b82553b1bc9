/*
 * Wraps a Google Mobile Ads AdView so callers can create, load, pause, resume and destroy a banner
 * through BannerAdsViewWrapper without touching the SDK. The constructor sets the view's size from
 * the config, its ad unit and one listener. After that, loadAd sends a request whose extras depend
 * on the stored GDPR consent. Load results go from the SDK listener to whichever BannerAdCallback
 * was set most recently, so set the callback before loadAd to receive the outcome.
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
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.model.AdConfig

class AdMobMRecBannerView(
    context: Context,
    private val adConfig: AdConfig
) : BannerAdsViewWrapper {
    private var bannerAdCallback: BannerAdCallback? = null
    private val TAG = AdMobMRecBannerView::class.java.name
    /**
     * Assigned in init and never set back to null here, so the !! in getBannerView succeeds for
     * the whole life of the object, even after destroy.
     */
    private var adView : AdView? = null

    init {
        adView = com.google.android.gms.ads.AdView(context)

        // SMALL maps to BANNER (320x50) and MEDIUM to LARGE_BANNER (320x100); every other value
        // falls through to MEDIUM_RECTANGLE (300x250).
        when (adConfig.size) {
            AdConfig.SizeEnum.SMALL ->  adView?.setAdSize(AdSize.BANNER)
            AdConfig.SizeEnum.MEDIUM ->  adView?.setAdSize(AdSize.LARGE_BANNER)
            else ->  adView?.setAdSize(AdSize.MEDIUM_RECTANGLE)
        }

        adView?.adUnitId = adConfig.adUnit

        // The listener reads bannerAdCallback when each event fires, not when it is created, so a
        // callback set later still gets results, and events that arrive while it is null are only
        // logged.
        adView?.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e(TAG, "Banner failed to load $adError")
                bannerAdCallback?.onBannerError("Banner failed to load $adError")
            }

            override fun onAdImpression() {
                super.onAdImpression()
            }

            override fun onAdLoaded() {
                Log.d(TAG, "Banner on ad loaded")
                bannerAdCallback?.onBannerLoaded()
            }

            override fun onAdOpened() {
                Log.d(TAG, "Banner ad opened")
            }

            override fun onAdClicked() {
                Log.d(TAG, "Banner ad clicked")
            }

            override fun onAdClosed() {
                Log.d(TAG, "Banner ad closed")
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
     * Consent has three states: null and true both leave the extras empty, while false adds npa=1;
     * for example, a declined consent yields the bundle {npa: "1"}.
     */
    private fun buildAdRequest () : AdRequest{
        val extras = Bundle()
        val gdprUserConsent = ApplicationsManager.INSTANCE.isGdprUserConsent()
        if (gdprUserConsent != null) {
            // Request non-personalized ads when consent was declined
            if(!gdprUserConsent)
                extras.putString("npa", "1")
        }
        return AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()

    }
}
