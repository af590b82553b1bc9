/*
 * Wraps an Ad Manager view sized as a medium rectangle. At construction the view gets the ad unit
 * from the given AdConfig and a listener that passes load success and failure to whichever
 * BannerAdCallback is set at that moment. Each loadAd call builds a new request. That request adds
 * the "npa" extra for the AdMob adapter when the stored GDPR consent is false. pause, resume and
 * destroy go straight to the view, so the host should call them with its own lifecycle.
 */
package com.garmefen.play.ads.banner

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.model.AdConfig

class AdManagerMRecBannerView(context: Context, private val adConfig: AdConfig) : BannerAdsViewWrapper{

    private val TAG = AdManagerMRecBannerView::class.java.name
    /**
     * Created eagerly from the constructor's context and never reassigned here, so the !! in
     * getBannerView does not throw.
     */
    private var adView : AdManagerAdView? = AdManagerAdView(context)
    /**
     * The listener reads this only when an event fires, so a callback set after construction but
     * before loadAd still gets the result. While it is null, events are only logged.
     */
    private var bannerAdCallback: BannerAdCallback? = null

    override fun getBannerView(): View =  adView!!

    override fun setBannerAdCallback(bannerAdCallback: BannerAdCallback?) {
        this.bannerAdCallback = bannerAdCallback
    }

    init {
        adView?.setAdSize(AdSize.MEDIUM_RECTANGLE)
        adView?.adUnitId = adConfig.adUnit
        adView?.adListener = object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                Log.e(TAG, "Banner failed to load $error")
                bannerAdCallback?.onBannerError( "Banner failed to load $error")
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

    override fun pause() {
        adView?.pause()
    }

    override fun resume() {
        adView?.resume()
    }

    override fun destroy() {
        Log.d(TAG,"destroying banner")
        adView?.destroy()
    }

    private fun buildAdRequest(): AdManagerAdRequest {
        val extras = Bundle()

        // Consent is a nullable Boolean. Both null (unknown) and true leave the extras empty; only
        // false asks for non-personalized ads.
        val consent = ApplicationsManager.INSTANCE.isGdprUserConsent()
        consent?.let {
            if (!it){
                extras.putString("npa", "1")
            }
        }

        val builder = AdManagerAdRequest.Builder()
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

        return builder.build()

    }

}
