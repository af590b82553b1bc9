package com.garmefen.play.ads.banner

/**
 * The load result of a banner.
 */
interface BannerAdCallback {

    fun onBannerLoaded()

    fun onBannerError(error: String)
}
