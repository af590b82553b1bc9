/*
 * Fits an Audience Network AdView into the banner wrapper contract. The size is always the fixed
 * 250-dp-high rectangle, whatever the config's size. Unlike the Google wrappers, the listener is
 * attached on each loadAd call through the load config rather than once at construction. The pause
 * and resume calls do nothing, and results go to the current BannerAdCallback.
 */
package com.garmefen.play.ads.banner

import android.content.Context
import android.util.Log
import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.garmefen.play.model.AdConfig

class FacebookMRecBannerView(
    context: Context,
    private val adConfig: AdConfig
) : BannerAdsViewWrapper {

    private var bannerAdCallback: BannerAdCallback? = null
    private val TAG = FacebookMRecBannerView::class.java.name

    /**
     * Built eagerly from the config's ad unit; adConfig.size is not consulted, so SMALL and MEDIUM
     * configs still get a 250-dp-high rectangle.
     */
    private var adView: AdView? = AdView(context, adConfig.adUnit, AdSize.RECTANGLE_HEIGHT_250)

    override fun getBannerView(): View {
        return adView!!
    }

    override fun loadAd() {
        adView?.apply {
            // Each call builds a new load config with its own listener instance, so every load
            // reports through the listener created for that call.
            val loadAdConfig = buildLoadAdConfig()
                .withAdListener(object : AdListener {
                    // The error code and message may be null; string templates then render them as
                    // the text "null".
                    override fun onError(ad: Ad?, adError: AdError?) {
                        Log.d(TAG, "onAdError ${adError?.errorCode}: ${adError?.errorMessage}")
                        bannerAdCallback?.onBannerError("onAdError ${adError?.errorCode}: ${adError?.errorMessage}")
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        Log.d(TAG, "onAdLoaded")
                        bannerAdCallback?.onBannerLoaded()
                    }

                    override fun onAdClicked(ad: Ad?) {

                    }

                    override fun onLoggingImpression(ad: Ad?) {
                        Log.d(TAG, "onAdLoggingImpression")
                    }
                })
                .build()
            loadAd(loadAdConfig)
        }
    }

    /**
     * Left empty, so pausing or resuming the host has no effect on this view; only destroy
     * releases it.
     */
    override fun pause() {
    }

    override fun resume() {
    }

    override fun setBannerAdCallback(bannerAdCallback: BannerAdCallback?) {
        this.bannerAdCallback = bannerAdCallback
    }

    override fun destroy() {
        adView?.destroy()
    }

}
