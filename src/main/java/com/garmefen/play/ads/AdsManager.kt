/*
 * Decides when ads appear around stream playback and which ad network supplies them. initialize
 * restores saved timestamps and the install time, then fetches the ad configuration once. initSDKs
 * groups that configuration by ad type, starts the vendor SDKs it names, builds the interstitial
 * providers and the embedded pre-roll list, and queues a first load. Pause and resume calls record
 * the stream and try an interstitial, and on resume also a pre-roll played through the IMA SDK
 * over the video frame; the stream reaches PlayerManager directly when no ad is shown, or once the
 * ad ends. How often ads appear is limited by a free period after install and a minimum gap
 * between ads, both kept in SharedPreferences.
 */
package com.garmefen.play.ads

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.garmefen.play.Common
import com.garmefen.play.ads.banner.AdMobMRecBannerView
import com.garmefen.play.ads.banner.BannerAdsViewWrapper
import com.garmefen.play.ads.banner.DFPMRecBannerView
import com.garmefen.play.ads.banner.FacebookMRecBannerView
import com.garmefen.play.ads.embedded.EmbeddedVideoAdPlayerAdapter
import com.garmefen.play.ads.interstitial.AdMobInterstitialAdsProvider
import com.garmefen.play.ads.interstitial.DFPInterstitialAdsProvider
import com.garmefen.play.ads.interstitial.FacebookInterstitialAdsProvider
import com.garmefen.play.ads.interstitial.InterstitialAdCallback
import com.garmefen.play.ads.interstitial.InterstitialAdsProvider
import com.garmefen.play.ads.interstitial.PelrorioInterstitialAdsProvider
import com.garmefen.play.api.AdsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.application.AppStateManager
import com.garmefen.play.data.bus.PreRollAdsClosed
import com.garmefen.play.data.bus.PreRollAdsStarted
import com.garmefen.play.data.bus.ShowPlayerEvent
import com.garmefen.play.data.bus.ShowRewardedDialog
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.AdConfig
import com.garmefen.play.model.AppAdConfig
import com.garmefen.play.ui.MainActivity
import com.garmefen.play.ui.player.VideoPlayersViewUtils
import com.garmefen.play.ui.set
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Used as the single instance exposed by the companion. Its fields are read and written from
 * main-thread callbacks, such as the Rx subscriber, the main-looper Handler and view posts,
 * without locking.
 */
class AdsManager {
    /**
     * Epoch millis of the last interstitial. A loaded pre-roll also sets it, so a pre-roll pushes
     * back the next interstitial too. A value of 0 means none yet, so the gap check passes.
     */
    private var lastInterstitialTime: Long = 0
    private var lastPreRollTime: Long = 0
    /**
     * The !! makes creation of the singleton throw unless Common already holds preferences when
     * AdsManager is first touched.
     */
    private val sharedPreferences: SharedPreferences =
        Common.getInstance().sharedPreferences!!


    /**
     * Kept in configuration order, and showInterstitial walks it in that order, so earlier entries
     * take priority.
     */
    private val interstitialsList: ArrayList<InterstitialAdsProvider> = ArrayList()
    /**
     * Holds only DFP embedded configs; initPreRollEmbedded filters out other vendors.
     */
    private val preRollEmbeddedList: ArrayList<AdConfig> = ArrayList()
    /**
     * Together with successfullyFetchedAdConfig, this stops fetchAdConfig from starting a second
     * request while one is running or after one succeeded. After a failure both are false, so a
     * later call retries.
     */
    var isFetchingAdConfig = false
    var successfullyFetchedAdConfig = false
    /**
     * Set only when the fetched configuration contained at least one ad.
     */
    var initialized = false
    /**
     * The stream waiting to play; the interstitial dismiss callback reads it to resume playback.
     */
    private var currentStream: StreamInfo? = null
    private var adsAPI: ANRetrofit<AdsApi>? = null
    /**
     * True from the pre-roll's LOADED event until COMPLETED or SKIPPED.
     */
    var isPreRollVideoVisible: Boolean = false
    // Runs the loads that requestAdLoad asks for, so that a trigger finds an ad ready.
    private var mainHandler: Handler? = Handler(Looper.getMainLooper()) { message ->
        if (message.what == WHAT_LOAD_INTERSTITIAL) interstitialsList.forEach { it.loadInterstitial() }
        // Returning true marks each message as handled, so the Handler's own handleMessage is not
        // called.
        true
    }
    /**
     * Rebuilt for every embedded ad, around the current videoView.
     */
    private var videoAdPlayerAdapter: EmbeddedVideoAdPlayerAdapter? = null
    private val SAMPLE_VAST_TAG_URL =
        "https://pubads.g.doubleclick.net/gampad/ads?iu=/21775744923/external/single_preroll_skippable&sz=640x480&ciu_szs=300x250%2C728x90&gdfp_req=1&output=vast&unviewed_position_start=1&env=vp&impl=s&correlator="

    /**
     * Kept, with the two listeners below, so the next embedded setup can detach them from the
     * previous loader.
     */
    private var mAdsLoader: AdsLoader? = null
    /**
     * IMA ads manager of the pre-roll in progress. It is destroyed on completion or skip, or
     * before the next setup.
     */
    private var playingVastManager: com.google.ads.interactivemedia.v3.api.AdsManager? = null
    private var adErrorListener: AdErrorEvent.AdErrorListener? = null
    private var adsLoadedListener: AdsLoader.AdsLoadedListener? = null
    /**
     * Time of first launch, persisted. The free period counts from it.
     */
    private var installTime: Long = 0
    /**
     * Empty until initSDKs runs, so banner lookups return null before then.
     */
    private var adConfigMap: Map<AdConfig.TypeEnum, List<AdConfig>> = hashMapOf()

    /**
     * A pause only tries an interstitial with the PAUSE trigger. No pre-roll follows, and the
     * dismiss callback resumes playback only for PLAY, so nothing plays after it.
     */
    fun onStreamPaused(currentStream: StreamInfo?) {
        this.currentStream = currentStream
        if (currentStream != null)
            showInterstitial(AdConfig.TriggersEnum.PAUSE)
    }

    /**
     * 1. If not eligible for ad, play the stream.
     * 2. If eligible, then show the interstitial or pre-roll ad and wait for user to see the ad.
     * 3. When ad is seen or skipped by user Play the queued stream.
     * 4. If Stream is null, nothing is played.
     *
     * @param currentStream the stream that need to be played next.
     */
    fun onStreamResumed(currentStream: StreamInfo?) {
        this.currentStream = currentStream
        if (currentStream == null) return

        // Short-circuit: the pre-roll is tried only when no interstitial was shown. When either ad
        // starts, its callbacks play the stream later.
        if (!(showInterstitial(AdConfig.TriggersEnum.PLAY)
                    || showPreRollEmbedded(AdConfig.TriggersEnum.PLAY, currentStream))) {
            // Neither ad started, so the stream plays at once.
            PlayerManager.getInstance().internalPlay(currentStream)
        }
    }

    /**
     * Skips providers that fail the time gates or lack the trigger. A failed provider is reloaded
     * and the search moves on. A loaded one is shown and true is returned. One still loading gets
     * a load call and stops the search, so lower-priority providers are not tried. False tells the
     * caller to play the stream itself.
     */
    private fun showInterstitial(triggersEnum: AdConfig.TriggersEnum): Boolean {
        for (provider in interstitialsList) {
            val adConfig = provider.getAdConfig()
            if (canShowInterstitial(adConfig)) {
                if (adConfig.triggers.contains(triggersEnum)) {
                    if (provider.isFailedToLoad()) provider.loadInterstitial() else if (provider.isInterstitialLoaded()) {
                        // Remembered so onInterstitialDismissed knows whether to resume playback.
                        lastInterstitialAdTriggersEnum = triggersEnum
                        provider.showInterstitial(MainActivity.activity)
                        return true
                    } else {
                        provider.loadInterstitial()
                        break
                    }
                }
            }
        }
        return false
    }

    /**
     * Trigger of the interstitial shown last; only PLAY makes dismissal resume the stream.
     */
    private var lastInterstitialAdTriggersEnum: AdConfig.TriggersEnum? = null

    /**
     * The first config that passes canShowPreRoll and has the trigger decides the outcome. A true
     * result means the ad setup was queued, not that an ad will play; the error listeners play the
     * stream if it fails.
     */
    private fun showPreRollEmbedded(triggersEnum: AdConfig.TriggersEnum, currentStream: StreamInfo?): Boolean {
        for (adConfig in preRollEmbeddedList) {
            if (canShowPreRoll(adConfig)) {
                if (adConfig.triggers.contains(triggersEnum)) {
                    return setupAndPlayEmbeddedAd(adConfig, currentStream, true)
                }
            }
        }
        return false
    }

    private fun isEligibleForRewardedAds(stream: StreamInfo): Boolean {
        return false
    }

    /**
     * A null stream is ignored. Otherwise the stream either goes to the rewarded dialog through
     * the event bus or plays straight away.
     */
    fun showRewardedDialogIfEligible(stream: StreamInfo?) {
        if (stream == null) return

        if (isEligibleForRewardedAds(stream)) {
            Log.d(TAG, "Is eligible for rewarded. Showing the rewarded dialog")
            UIEventBus.getInstance().post(
                ShowRewardedDialog(
                    stream
                )
            )
        } else {
            Log.d(TAG, "Rewarded video not eligible. Not showing the rewarded dialog")
            PlayerManager.getInstance().internalPlay(stream)
        }
    }

    fun showRewardedVideo(stream: StreamInfo?) {
        if (stream == null) return

        currentStream = stream
    }

    /**
     * Call this before any trigger. Until it runs, installTime is 0, so the elapsed time since
     * install exceeds any free period.
     */
    fun initialize() {
        Log.d(TAG, "initialize")
        lastInterstitialTime =
            sharedPreferences.getLong(KEY_LAST_INTERSTITIAL_TIME, 0)
        lastPreRollTime =
            sharedPreferences.getLong(KEY_LAST_PREROLL_TIME, 0)

        installTime =
            sharedPreferences.getLong(KEY_INSTALL_TIME, 0)

        // First run: stores now as the install time, so the free period survives restarts.
        if (installTime == 0L) {
            installTime = System.currentTimeMillis()
            sharedPreferences.edit().putLong(KEY_INSTALL_TIME, installTime).apply()
        }
        fetchAdConfig()
    }

    private fun fetchAdConfig() {
        if (!isFetchingAdConfig && !successfullyFetchedAdConfig) {
            isFetchingAdConfig = true

            // The request runs on the io scheduler and the result arrives on the main thread, so
            // initSDKs can touch the Handler and views safely.
            getAdsApi()?.service?.appConfigs?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ adConfigs ->
                    Log.d(TAG, "Successfully fetched AppAdConfig")
                    initSDKs(adConfigs)
                    isFetchingAdConfig = false
                    successfullyFetchedAdConfig = true
                }) { error ->
                    isFetchingAdConfig = false
                    successfullyFetchedAdConfig = false
                    Log.e(TAG, "Error fetching AdConfig", error)
                }
        }
    }

    /**
     * With a null or empty appAds nothing changes and initialized stays false. Calling it again
     * rebuilds the provider and pre-roll lists and re-runs SDK initialisation.
     */
    fun initSDKs(appAdConfig: AppAdConfig) {
        val context: Context = Common.getInstance().context

        if (!appAdConfig.appAds.isNullOrEmpty()) {
            // groupBy keeps the order of appAds inside each type, which fixes provider priority.
            adConfigMap = appAdConfig.appAds!!.groupBy { it.type }

            appAdConfig.appAds!!.let { appsAds ->
                // Initialise Facebook SDK if needed
                appsAds.groupBy { it.vendor }[AdConfig.VendorEnum.FACEBOOK]?.let {
                    AudienceNetworkInitializerHelper.initialize(context)
                    Log.d(TAG, "Facebook SDK initialized...")
                }
            }

            appAdConfig.appAds!!.let { appsAds ->
                // Initialise Admob SDK if needed
                appsAds.groupBy { it.vendor }[AdConfig.VendorEnum.ADMOB]?.let {
                    MobileAds.initialize(context)
                    // Registers a fixed list of device ids as AdMob test devices for every later
                    // request.
                    MobileAds.setRequestConfiguration(
                        RequestConfiguration.Builder()
                            .setTestDeviceIds(
                                listOf(
                                    "B6943F5B91191AF2C1CAB94ACE559A88",
                                    "74B27BFF3E86B292E889EDB1554F1B25",
                                    "80C3E220159DE77E2B379588EF9E9FCF",
                                    "56641970D5F9C42B29887173745F5C47"
                                )
                            )
                            .build()
                    )
                    Log.d(TAG, "Admob SDK initialized...")
                }
            }

            // Providers must exist before the queued load message runs, because the Handler
            // iterates interstitialsList.
            initInterstitial(context)
            initRewarded(context)
            initPreRollEmbedded()

            // A delay of 0 sends the message without delay, so loading starts on the next
            // main-loop pass.
            requestAdLoad(0, WHAT_LOAD_INTERSTITIAL)
            requestAdLoad(0, WHAT_LOAD_REWARDED)
            initialized = true
        }
    }

    /**
     * Returns before clearing when the configuration has no INTERSTITIAL entries, so any earlier
     * providers remain.
     */
    private fun initInterstitial(context: Context) {
        if (!adConfigMap.containsKey(AdConfig.TypeEnum.INTERSTITIAL))
            return
        interstitialsList.clear()
        val interstitialAdProviders = adConfigMap[AdConfig.TypeEnum.INTERSTITIAL]
        // Vendors outside the four mapped here yield no provider and are skipped.
        interstitialAdProviders?.forEachIndexed { _, config ->
            var provider: InterstitialAdsProvider? = null
            when (config.vendor) {
                AdConfig.VendorEnum.ADMOB -> provider = AdMobInterstitialAdsProvider(context, config)
                AdConfig.VendorEnum.FACEBOOK -> provider = FacebookInterstitialAdsProvider(context, config)
                AdConfig.VendorEnum.DFP -> provider = DFPInterstitialAdsProvider(context, config)
                AdConfig.VendorEnum.PELRORIO -> provider = PelrorioInterstitialAdsProvider(context, config)
                else -> {}
            }
            provider?.setInterstitialCallback(object : InterstitialAdCallback {
                override fun onInterstitialLoaded() {

                }

                // One provider's error schedules a reload of every provider 60 s later, replacing
                // any pending load.
                override fun onInterstitialError(error: String) {
                    requestAdLoad(AD_REQUEST_DELAY_MS, WHAT_LOAD_INTERSTITIAL)
                }

                // The gap starts when the ad is shown, not when it is dismissed.
                override fun onInterstitialDisplayed() {
                    updateLastInterstitialTime()
                }

                // Reloads the dismissed provider so the next trigger finds it ready. Then the
                // queued stream plays only if a PLAY trigger showed the ad.
                override fun onInterstitialDismissed() {
                    provider?.loadInterstitial()
                    if (lastInterstitialAdTriggersEnum == AdConfig.TriggersEnum.PLAY) PlayerManager.getInstance()
                        .internalPlay(currentStream)
                }
            })
            provider?.let { interstitialsList.add(it) }
        }
    }

    private fun initRewarded(context: Context) {
    }

    /**
     * Removing pending messages first collapses repeated requests into one. For example, two
     * errors 10 s apart leave a single load, 60 s after the second.
     */
    private fun requestAdLoad(delay: Long, message: Int) {
        mainHandler?.removeMessages(message)
        if (delay > 0) mainHandler?.sendEmptyMessageDelayed(message, delay) else mainHandler?.sendEmptyMessage(
            message
        )
    }

    /**
     * Same early return as initInterstitial: without EMBEDDED configs the old list stays.
     */
    private fun initPreRollEmbedded() {
        if (!adConfigMap.containsKey(AdConfig.TypeEnum.EMBEDDED))
            return
        preRollEmbeddedList.clear()
        val embeddedAdConfig = adConfigMap[AdConfig.TypeEnum.EMBEDDED]
        embeddedAdConfig?.forEachIndexed { _, config ->
            if (config.vendor == AdConfig.VendorEnum.DFP) {
                preRollEmbeddedList.add(config)
            }
        }
    }

    /**
     * Returns false at once when the config, its adUnit or either video view is missing. Otherwise
     * it posts the setup to videoFrame and returns true before any ad loads. playStreamOnComplete
     * decides whether errors and the content-resume event play the stream.
     */
    private fun setupAndPlayEmbeddedAd(
        vastConfig: AdConfig?,
        stream: StreamInfo?,
        playStreamOnComplete: Boolean
    ): Boolean {
        Log.d(TAG, "setupAndPlayEmbeddedAd")
        if (vastConfig == null || vastConfig.adUnit.isNullOrEmpty()
            || VideoPlayersViewUtils.videoFrame == null || VideoPlayersViewUtils.videoView == null
        ) {
            Log.e(TAG, "No VAST ad tag URL specified")
            return false
        }

        VideoPlayersViewUtils.videoFrame?.post {
            // Detaching the old listeners keeps callbacks from the previous loader from playing
            // the previous stream.
            if (mAdsLoader != null) {
                if (adErrorListener != null) mAdsLoader!!.removeAdErrorListener(adErrorListener!!)
                if (adsLoadedListener != null) mAdsLoader!!.removeAdsLoadedListener(adsLoadedListener!!)
            }

            if (playingVastManager != null) {
                playingVastManager?.destroy()
            }

            videoAdPlayerAdapter = EmbeddedVideoAdPlayerAdapter(
                VideoPlayersViewUtils.videoView,
                Common.getInstance().context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            )

            // Loader-level failure, such as a bad tag or no fill: the stream plays without the ad.
            adErrorListener = AdErrorEvent.AdErrorListener { adErrorEvent ->
                Log.e(
                    TAG, "failed to setupLoad DFP VAST" +
                            adErrorEvent.error
                )
                if (playStreamOnComplete) playStream(stream)
            }

            // Runs once the VAST response is parsed. It wires the ads manager's listeners, then
            // calls init.
            adsLoadedListener = AdsLoader.AdsLoadedListener { adsManagerLoadedEvent ->
                playingVastManager = adsManagerLoadedEvent.adsManager
                // Errors during playback of the ad also fall back to the stream.
                playingVastManager?.addAdErrorListener { adErrorEvent ->
                    Log.e(
                        TAG, "Ad Error: " + adErrorEvent.error.message
                    )
                    if (playStreamOnComplete) playStream(stream)
                }

                playingVastManager?.addAdEventListener(AdEvent.AdEventListener { adEvent: AdEvent ->
                    Log.d(TAG, "Event: " + adEvent.type)
                    // LOADED starts the ad, shows the player, resets both the pre-roll and
                    // interstitial gaps, and pauses any content already playing.
                    if (adEvent.type == AdEvent.AdEventType.LOADED) {
                        isPreRollVideoVisible = true
                        UIEventBus.getInstance().post(ShowPlayerEvent())
                        UIEventBus.getInstance().post(PreRollAdsStarted())
                        playingVastManager?.start()
                        updateLastPreRollAdTime()
                        updateLastInterstitialTime()
                        if (PlayerManager.getInstance().isPlaying) PlayerManager.getInstance().pause()
                    } else if (adEvent.type == AdEvent.AdEventType.CONTENT_RESUME_REQUESTED) {
                        // The stream starts 1000 ms after the ad asks for content to resume.
                        if (playStreamOnComplete) VideoPlayersViewUtils.videoFrame?.postDelayed({ playStream(stream) }, 1000)
                    } else if (adEvent.type == AdEvent.AdEventType.COMPLETED
                        || adEvent.type == AdEvent.AdEventType.SKIPPED
                    ) {
                        // Only cleans up and posts the close event; the CONTENT_RESUME_REQUESTED
                        // branch plays the stream.
                        isPreRollVideoVisible = false
                        if (playingVastManager != null) {
                            playingVastManager?.destroy()
                            playingVastManager = null
                        }
                        UIEventBus.getInstance().post(PreRollAdsClosed())
                    }
                })

                val adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
                // init begins loading in this ads manager; its LOADED event then reaches the
                // branch above.
                playingVastManager?.init(adsRenderingSettings)
            }

            val sdkFactory = ImaSdkFactory.getInstance()

            // Binds the frame and the adapter, so the ad renders into the player's own video view.
            val adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(
                VideoPlayersViewUtils.videoFrame!!,
                videoAdPlayerAdapter!!
            )

            val imaSdkSettings = sdkFactory!!.createImaSdkSettings()
            // A new loader is created for each embedded ad. It is stored so the next setup can
            // detach its listeners.
            val sdk = sdkFactory.createAdsLoader(
                Common.getInstance().context,
                imaSdkSettings,
                adDisplayContainer
            )
            mAdsLoader = sdk
            sdk?.addAdsLoadedListener(adsLoadedListener!!)
            sdk?.addAdErrorListener(adErrorListener!!)
            val request = sdkFactory.createAdsRequest()
            // The config's adUnit is used as the VAST ad tag URL.
            request.setAdTagUrl(vastConfig.adUnit)

            // A second post makes the frame visible and requests ads only after both listeners are
            // attached.
            VideoPlayersViewUtils.videoFrame?.post {
                VideoPlayersViewUtils.videoFrame?.visibility = View.VISIBLE
                mAdsLoader?.requestAds(request)
            }
        }

        return true
    }

    /**
     * Persisted under KEY_LAST_INTERSTITIAL_TIME, so the gap survives restarts.
     */
    private fun updateLastInterstitialTime() {
        lastInterstitialTime = System.currentTimeMillis()
        sharedPreferences.set(KEY_LAST_INTERSTITIAL_TIME, lastInterstitialTime)
    }

    /**
     * Persisted under KEY_LAST_PREROLL_TIME, so the pre-roll gap survives restarts.
     */
    private fun updateLastPreRollAdTime() {
        lastPreRollTime = System.currentTimeMillis()
        sharedPreferences.set(KEY_LAST_PREROLL_TIME, lastPreRollTime)
    }

    /**
     * Config values are seconds, converted to millis. For example, freeTime 3600 gives 3,600,000
     * ms; a null freeTime gives 24 h and a null rate 10 min.
     */
    private fun canShowInterstitial(adConfig: AdConfig?): Boolean {
        return canShowInterstitial(
            if (adConfig?.freeTime != null) adConfig.freeTime!! * 1000L else DEFAULT_NO_INTERSTITIAL_TIME,
            if (adConfig?.rate != null) adConfig.rate!! * 1000L else DEFAULT_AD_RATE
        )
    }

    /**
     * Checks in order: the app is visible, the free period since install has passed, and the gap
     * since the last interstitial has passed. Example: with freeTime 86400 s, two hours after
     * install this returns false.
     */
    private fun canShowInterstitial(free: Long, rate: Long): Boolean {
        val currentTime = System.currentTimeMillis()

        Log.d(
            TAG,
            "canShowInterstitial: free-> " + free + ", rate-> " + rate + ",lastInterstitialTime-> " + lastInterstitialTime + ", current time-> " + currentTime
        )
        if (!AppStateManager.getInstance().isAppVisible()) {
            Log.d(TAG, "app not visible")
            return false
        }
        if (currentTime - installTime < free) {
            Log.d(TAG, "free time not over")
            return false
        }
        if (currentTime - lastInterstitialTime < rate) {
            Log.d(TAG, "ad pause not over")
            return false
        }
        return true
    }

    /**
     * Same conversion and defaults as canShowInterstitial.
     */
    private fun canShowPreRoll(adConfig: AdConfig?): Boolean {
        return canShowPreRoll(
            if (adConfig?.freeTime != null) adConfig.freeTime!! * 1000L else DEFAULT_NO_INTERSTITIAL_TIME,
            if (adConfig?.rate != null) adConfig.rate!! * 1000L else DEFAULT_AD_RATE
        )
    }

    /**
     * Like canShowInterstitial, but measures the gap from lastPreRollTime.
     */
    private fun canShowPreRoll(free: Long, rate: Long): Boolean {
        val currentTime = System.currentTimeMillis()

        Log.d(
            TAG,
            "canShowInterstitial: free-> " + free + ", rate-> " + rate + ",lastInterstitialTime-> " + lastInterstitialTime + ", current time-> " + currentTime
        )
        if (!AppStateManager.getInstance().isAppVisible()) {
            Log.d(TAG, "app not visible")
            return false
        }
        if (currentTime - installTime < free) {
            Log.d(TAG, "preRoll free time not over")
            return false
        }
        if (currentTime - lastPreRollTime < rate) {
            Log.d(TAG, "preRoll ad pause not over")
            return false
        }
        return true
    }

    fun hasBanner(placement: AdConfig.PlacementEnum): Boolean {
        return getBannerAdConfig(placement) != null
    }

    /**
     * Returns the first banner config with a matching placement. Returns null before the
     * configuration loads or when none matches.
     */
    fun getBannerAdConfig(placement: AdConfig.PlacementEnum): AdConfig? {
        if (!adConfigMap.containsKey(AdConfig.TypeEnum.BANNER))
            return null
        val bannerAdConfig = adConfigMap[AdConfig.TypeEnum.BANNER]
        bannerAdConfig?.forEachIndexed { _, config ->
            if (config.placement == placement) {
                return config
            }
        }
        return null
    }

    /**
     * Returns null when no config exists for the placement or its vendor is not DFP, AdMob or
     * Facebook.
     */
    fun createBannerMRecView(
        context: Context,
        placement: AdConfig.PlacementEnum
    ): BannerAdsViewWrapper? {
        val bannerConfig = getBannerAdConfig(placement)
        return when (bannerConfig?.vendor) {
            AdConfig.VendorEnum.DFP -> DFPMRecBannerView(context, bannerConfig)
            AdConfig.VendorEnum.ADMOB -> AdMobMRecBannerView(context, bannerConfig)
            AdConfig.VendorEnum.FACEBOOK -> FacebookMRecBannerView(context, bannerConfig)
            else -> null
        }
    }

    /**
     * Created on first use and cached, so apiUrl is read only once.
     */
    private fun getAdsApi(): ANRetrofit<AdsApi> {
        if (adsAPI == null) adsAPI = ANRetrofit(Common.getInstance().apiUrl, AdsApi::class.java)
        return adsAPI!!
    }

    /**
     * A null stream replays whatever PlayerManager holds as its current stream, if anything.
     */
    fun playStream(stream: StreamInfo?) {
        if (stream == null) {
            if (PlayerManager.getInstance().currentStream != null) {
                PlayerManager
                    .getInstance().internalPlay(
                        PlayerManager.getInstance().currentStream
                    )
            }
        } else PlayerManager.getInstance().internalPlay(stream)
    }

    /**
     * True until setDontShowAudioPermissionDialog stores the flag.
     */
    fun shouldShowAudioPermissionDialog(): Boolean {
        return !sharedPreferences.getBoolean(KEY_DONT_SHOW_AUDIO_PERMISSION_DIALOG, false)
    }

    fun setDontShowAudioPermissionDialog() {
        sharedPreferences.edit().putBoolean(KEY_DONT_SHOW_AUDIO_PERMISSION_DIALOG, true).apply()
    }

    companion object {
        private const val TAG = "AdsManager"


        private const val KEY_LAST_INTERSTITIAL_TIME = "last_interstitial_time"
        private const val KEY_LAST_PREROLL_TIME = "last_preroll_time"
        private const val KEY_INSTALL_TIME = "install_time"
        /**
         * Retry delay after an interstitial error: 60,000 ms, one minute.
         */
        private const val AD_REQUEST_DELAY_MS: Long = 60000
        /**
         * Default free period: 86,400,000 ms, 24 hours after install.
         */
        private const val DEFAULT_NO_INTERSTITIAL_TIME: Long = 1000 * 60 * 60 * 24
        /**
         * Default minimum gap between ads: 600,000 ms, 10 minutes.
         */
        private const val DEFAULT_AD_RATE: Long = 1000 * 60 * 10

        private const val KEY_DONT_SHOW_AUDIO_PERMISSION_DIALOG = "dont_show_audio_perm_dialog"

        /**************************Handler Flags */
        private const val WHAT_LOAD_INTERSTITIAL = 1
        private const val WHAT_LOAD_REWARDED = 2
        private const val WHAT_INIT = 3

        /**
         * Created eagerly when the companion initialises; getInstance returns this same object.
         */
        @JvmField val instance: AdsManager = AdsManager()

        fun getInstance(): AdsManager {
            return instance
        }
    }
}
