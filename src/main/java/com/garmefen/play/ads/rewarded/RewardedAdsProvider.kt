package com.garmefen.play.ads.rewarded

/**
 * Common contract for rewarded ad sources.
 */
interface RewardedAdsProvider {

    fun isRewardedLoaded(): Boolean

    fun loadRewarded()

    fun showRewarded()

    fun setRewardedCallback(rewardedAdCallback: RewardedAdCallback?)
}
