/*
 * Starts the Audience Network SDK only when it reports itself not yet initialized, using a new
 * instance of this class as the listener that logs the init result's message.
 */
package com.garmefen.play.ads

import android.content.Context
import android.util.Log
import com.facebook.ads.AudienceNetworkAds

class AudienceNetworkInitializerHelper : AudienceNetworkAds.InitListener {

    override fun onInitialized(result: AudienceNetworkAds.InitResult?) {
        // A null result or null message is logged as an empty string.
        Log.d(
            "FBAudienceNetwork",
            result?.message ?: ""
        )
    }

    companion object {
        @JvmStatic
        fun initialize(context: Context) {
            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(AudienceNetworkInitializerHelper())
                    .initialize()
            }
        }
    }
}
