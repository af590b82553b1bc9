/*
 * Serves voice interstitial ads through an Adman instance that load builds lazily from the
 * configured site id, binding view and voice modules and registering this object for ad and voice
 * events. After building, it preloads unless a one-time microphone permission dialog is posted
 * first. Ad events, handled on the main activity's UI thread, keep the loaded and failed flags in
 * step and report display and dismissal to the callback. showInterstitial plays only a ready ad,
 * and a completed or skipped ad triggers the next preload.
 */
package com.garmefen.play.ads.interstitial

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.pelrorio.adman.Adman
import com.pelrorio.adman.AdmanRequest
import com.pelrorio.adman.Region
import com.pelrorio.adman.Type
import com.pelrorio.adman.event.AdmanEvent
import com.pelrorio.adman.voice.AdmanVoice
import com.pelrorio.adman.voice.VoiceEvent
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.data.bus.ShowPelrorioPermissionDialog
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.model.AdConfig
import com.garmefen.play.ui.MainActivity

class PelrorioInterstitialAdsProvider(private val context: Context, private val adConfig: AdConfig) : AdListener(),
    InterstitialAdsProvider, AdmanEvent.Listener, VoiceEvent.Listener {

    private val TAG = PelrorioInterstitialAdsProvider::class.java.name
    private var interstitialAdCallback: InterstitialAdCallback? = null
    /**
     * True between a READY event and the next NONE, FAILED, SKIPPED or COMPLETED event; load and
     * showInterstitial both read it.
     */
    private var isIntstreamaticLoaded = false
    /**
     * Set by a FAILED event and cleared only by a later READY.
     */
    private var wasFailed = false
    /**
     * Makes the permission dialog a one-time prompt for the life of this provider.
     */
    private var askedAboutMicrophone = false
    private var adman: Adman? = null

    override fun onAdmanEvent(event: AdmanEvent?) {
        Log.d(TAG, "onAdmanEvent: ${event?.type?.name}")
        // Events are handled only when MainActivity.activity is set; otherwise flags and callback
        // stay unchanged for that event.
        MainActivity.activity?.run {
            runOnUiThread {
                if (event != null && event.type != null) {
                    when (event.type) {
                        AdmanEvent.Type.READY -> {
                            isIntstreamaticLoaded = true
                            wasFailed = false
                        }
                        AdmanEvent.Type.PREPARE -> {
                        }
                        AdmanEvent.Type.NONE -> {
                            isIntstreamaticLoaded = false
                        }
                        AdmanEvent.Type.FAILED -> {
                            isIntstreamaticLoaded = false
                            wasFailed = true
                        }
                        AdmanEvent.Type.SKIPPED -> {
                            isIntstreamaticLoaded = false
                            interstitialAdCallback?.onInterstitialDismissed()
                            // Starts preloading the next ad as soon as this one ends.
                            adman?.preload()
                        }
                        AdmanEvent.Type.COMPLETED -> {
                            isIntstreamaticLoaded = false
                            interstitialAdCallback?.onInterstitialDismissed()
                            adman?.preload()
                        }
                        AdmanEvent.Type.STARTED -> {
                            interstitialAdCallback?.onInterstitialDisplayed()
                            PlayerManager.instance.pause()
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    override fun onVoiceEvent(event: VoiceEvent) {
        when (event.type) {
            VoiceEvent.Type.UPDATE -> {
                Log.d(TAG, "onVoiceEvent: ${event.type.name} -- ${event.transcript}")
            }
            VoiceEvent.Type.RESPONSE -> {
                Log.d(TAG, "onVoiceEvent: ${event.type.name} -- ${event.action}")
            }
            else -> {
                Log.d(TAG, "onVoiceEvent: ${event.type.name}")
            }
        }
    }

    fun load() {
        if (adman == null) {
            // With MainActivity.activity null nothing is built and adman stays null, so a later
            // call tries again.
            MainActivity.activity?.run {
                // Falls back to the default site id when the ad unit is not a number
                val siteSId = try {
                    adConfig.adUnit?.toInt()
                } catch (e: Throwable) {
                    1063
                } ?: 1063
                val adRequest = AdmanRequest.Builder().setSiteId(siteSId)
                    .setRegion(Region.GLOBAL)
                    .setType(Type.VOICE)
                    .build()
                adman = Adman(context, adRequest).also {
                    // Inside run, this is the MainActivity, so the view module gets that activity,
                    // while the listeners use the labeled provider reference.
                    it.bindModule(DemoVoiceAdmanView(this))
                    it.bindModule(AdmanVoice(context))
                    it.dispatcher?.addListener(AdmanEvent.TYPE, this@PelrorioInterstitialAdsProvider)
                    it.dispatcher?.addListener(VoiceEvent.TYPE, this@PelrorioInterstitialAdsProvider)
                }
                // Preloads right away unless the microphone permission dialog has to be shown first
                if (checkPermission())
                    // This second call finds adman set and takes the else branch, which preloads
                    // because no ad is ready yet.
                    load()
            }
        } else {
            // An ad already marked ready is kept; preload runs only when none is ready.
            if (isIntstreamaticLoaded) {
                return
            }
            adman?.preload()
        }
    }

    override fun getAdConfig(): AdConfig {
        return adConfig
    }

    override fun isInterstitialLoaded(): Boolean =
        isIntstreamaticLoaded

    override fun loadInterstitial() {
        load()
    }

    override fun showInterstitial(activity: Activity?) {
        // Plays only a preloaded ad and never starts over one in progress; the activity parameter
        // is not used.
        if (adman?.isPlaying != true && isIntstreamaticLoaded) {
            adman?.sendCanShow()
            adman?.play()
        }
    }

    override fun setInterstitialCallback(interstitialAdCallback: InterstitialAdCallback?) {
        this.interstitialAdCallback = interstitialAdCallback
    }

    override fun isFailedToLoad(): Boolean =
        wasFailed

    private fun checkPermission(): Boolean {
        // Returns false only once: on the first check that finds RECORD_AUDIO not granted while
        // AdsManager allows the dialog; every later check returns true.
        if (!askedAboutMicrophone && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            if (AdsManager.instance.shouldShowAudioPermissionDialog()) {
                askedAboutMicrophone = true
                UIEventBus.instance.post(ShowPelrorioPermissionDialog())
                return false
            }
        }
        return true
    }
}
