package com.garmefen.play.ads.rewarded

/**
 * What a rewarded provider reports back. onRewardedDismissed tells whether the reward was earned.
 */
interface RewardedAdCallback {

    fun onRewardedLoaded()

    fun onRewardedError(error: String)

    fun onRewardedDismissed(rewarded: Boolean)
}
