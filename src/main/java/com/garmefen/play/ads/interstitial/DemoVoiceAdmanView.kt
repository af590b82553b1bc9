package com.garmefen.play.ads.interstitial

import android.app.Activity
import com.pelrorio.adman.AdmanModule

/**
 * The view module bound to Adman for voice ads, on the activity the ad is shown over.
 */
class DemoVoiceAdmanView(val activity: Activity) : AdmanModule
