/*
 * Declares what an interstitial ad source offers: loading, showing in an activity, load and
 * failure state, and a callback.
 */
package com.garmefen.play.ads.interstitial

import android.app.Activity
import com.garmefen.play.model.AdConfig

interface InterstitialAdsProvider {

    fun getAdConfig(): AdConfig

    fun loadInterstitial()

    fun showInterstitial(activity: Activity?)

    fun setInterstitialCallback(interstitialAdCallback: InterstitialAdCallback?)

    fun isInterstitialLoaded(): Boolean

    fun isFailedToLoad(): Boolean
}
