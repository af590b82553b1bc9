package com.garmefen.play.ads.interstitial

/**
 * What an interstitial provider reports back to AdsManager.
 */
interface InterstitialAdCallback {

    fun onInterstitialLoaded()

    fun onInterstitialError(error: String)

    fun onInterstitialDisplayed()

    fun onInterstitialDismissed()
}
