/*
 * Keeps a context and ad configuration; the class declares nothing else.
 */
package com.garmefen.play.ads.rewarded

import android.content.Context
import com.garmefen.play.model.AdConfig

class AdMobRewardedAdsProvider(private val context: Context, private val adConfig: AdConfig) {

}
