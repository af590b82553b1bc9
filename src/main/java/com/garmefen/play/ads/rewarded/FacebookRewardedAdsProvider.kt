/*
 * Wraps a Facebook RewardedVideoAd, created at construction for the configured ad unit, and loads
 * it with this object as its listener. loadRewarded avoids overlapping requests with a loading
 * flag that load success or an error clears. Completion is recorded when it happens and reported
 * with the dismissal once the ad's activity is destroyed, then reset for the next ad.
 */
package com.garmefen.play.ads.rewarded

import android.content.Context
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdExtendedListener
import com.garmefen.play.model.AdConfig

class FacebookRewardedAdsProvider(context: Context, private val adConfig: AdConfig) :
    RewardedAdsProvider, RewardedVideoAdExtendedListener {

    private val TAG = FacebookRewardedAdsProvider::class.java.name
    private var rewardedVideoAd: RewardedVideoAd? = null
    private var isRewardedLoading = false
    /**
     * Set on completion and cleared after each dismissal report, so a video closed early reports
     * false.
     */
    private var isRewardCompleted = false
    private var rewardedAdCallback: RewardedAdCallback? = null

    init {
        rewardedVideoAd =
            RewardedVideoAd(context, adConfig.adUnit)
    }

    override fun isRewardedLoaded(): Boolean {
        // A loaded ad counts only if it has not been invalidated since loading.
        return rewardedVideoAd?.isAdLoaded!! && !rewardedVideoAd!!.isAdInvalidated
    }

    override fun loadRewarded() {
        Log.d(TAG, "Loading rewarded isAdLoaded: ${rewardedVideoAd?.isAdLoaded}")
        // isRewardedLoading stops duplicate loadAd calls. onAdLoaded, an error, or a later call
        // that finds the ad loaded clears it.
        if (rewardedVideoAd?.isAdLoaded!!) {
            isRewardedLoading = false
        } else {
            if (!isRewardedLoading) {
                isRewardedLoading = true
                // Attaching this object routes the request's outcome to onAdLoaded or onError.
                val loadAdConfig = rewardedVideoAd?.buildLoadAdConfig()?.withAdListener(this@FacebookRewardedAdsProvider)?.build()
                rewardedVideoAd?.loadAd(loadAdConfig)
            }
        }
    }

    override fun showRewarded() {
        Log.d(TAG, "Showing rewarded: ${rewardedVideoAd?.isAdLoaded}")
        rewardedVideoAd?.show()
    }

    override fun setRewardedCallback(rewardedAdCallback: RewardedAdCallback?) {
        this.rewardedAdCallback = rewardedAdCallback
    }

    override fun onRewardedVideoCompleted() {
        Log.d(TAG, "Rewarded video completed!")
        isRewardCompleted = true
    }

    override fun onRewardedVideoClosed() {
        // Rewarded Video View Closed
        Log.d(TAG, "Rewarded video ad closed!")
    }

    override fun onLoggingImpression(ad: Ad?) {}

    /**
     * Dismissal is reported, with whether the video completed, when the rewarded activity is destroyed.
     */
    override fun onRewardedVideoActivityDestroyed() {
        Log.d(TAG, "Rewarded ad completed activity destroyed")
        rewardedAdCallback?.onRewardedDismissed(isRewardCompleted)
        // Reset so the next ad starts as not completed.
        isRewardCompleted = false
    }

    override fun onAdLoaded(ad: Ad?) {
        Log.d(TAG, "Rewarded ad loaded: $ad")
        isRewardedLoading = false
        // Tells the callback a new ad is ready, after the loading guard is cleared.
        rewardedAdCallback?.onRewardedLoaded()
    }

    override fun onAdClicked(ad: Ad?) {
        Log.e(TAG, "Rewarded ad clicked: ${ad}")
    }

    override fun onError(ad: Ad?, adError: AdError?) {
        Log.e(TAG, "Rewarded ad failed to load: ${adError?.errorMessage}");
        // Clearing the guard lets the next loadRewarded call retry.
        isRewardedLoading = false
        rewardedAdCallback?.onRewardedError("onError Rewarded ${adError?.errorMessage}, ${ad}")
    }
}
