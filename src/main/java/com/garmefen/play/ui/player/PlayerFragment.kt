package com.garmefen.play.ui.player

import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.facebook.ads.AdView
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastStateListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.ads.banner.BannerAdsViewWrapper
import com.garmefen.play.api.StatisticsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.PlayStreamEvent
import com.garmefen.play.data.bus.PreRollAdsClosed
import com.garmefen.play.data.bus.PreRollAdsStarted
import com.garmefen.play.data.bus.SubscribeDialogEvent
import com.garmefen.play.data.bus.UIEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.databinding.PlayerBinding
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.media.TrackDataEvent
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.player.busevents.FullScreenStatusBus
import com.garmefen.play.ui.tutorialzenobroadcast.ZenoBroadcastTutorialDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class PlayerFragment : ContentFragment(), SeekBar.OnSeekBarChangeListener, CastStateListener {
    companion object {
        private const val HIDE_AD_DURATION = 5000L

        /**
         * Companion state shared by all instances; it points at the nested panel of whichever view
         * was created last.
         */
        var nestedSlidingUpPanelLayout: SlidingUpPanelLayout? = null
    }

    private var subscriptions: CompositeDisposable? = null
    private var videoUtil: PlayerViewVideoUtil? = null
    private var playerTransformerUtil: PlayerTransformerUtil? = null
    private var statisticsAPI: ANRetrofit<StatisticsApi?>? = null
    private var stream: StreamInfo? = null
    private var slidingUpPanelLayout: SlidingUpPanelLayout? = null
    private var zenoBroadcastTutorialDialog: ZenoBroadcastTutorialDialog? = null
    private var trackDataEvent: TrackDataEvent? = null
    private var _binding: PlayerBinding? = null
    private var bounceValueAnimator: ValueAnimator? = null
    private var channelSubscription: Disposable? = null
    private var stationSubscription: Disposable? = null
    private var mMediaRouteButton: MediaRouteButton? = null
    private var mMediaRouteSelector: MediaRouteSelector? = null
    private var mMediaRouter: MediaRouter? = null
    private var mMediaRouterCallback: MediaRouter.Callback? = null
    private var mRouteCount = 0
    private var mSelectedDevice: CastDevice? = null
    private var opened = false
    private var shouldShowBannerOnResume = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = PlayerBinding.inflate(inflater, container, false)
        return _binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        realm = RealmManager.getInstance().newRealmInstance()
        slidingUpPanelLayout = activity?.findViewById(R.id.slidingLayout)
        // Lets the outer panel know the nested panel scrolls, so it can tell drags on the two
        // apart.
        slidingUpPanelLayout?.setScrollableView(_binding?.nestedSlidingUpPanelLayout)
        nestedSlidingUpPanelLayout = _binding?.nestedSlidingUpPanelLayout
        nestedSlidingUpPanelLayout?.setCoveredFadeColor(Color.TRANSPARENT)
        // Removing the listener before adding it keeps a view created again from holding two
        // copies, which would call onSubPanelStateChanged twice.
        _binding?.nestedSlidingUpPanelLayout?.removePanelSlideListener(nestedSlidingUpListener)
        _binding?.nestedSlidingUpPanelLayout?.addPanelSlideListener(nestedSlidingUpListener)
        // Clearing disposes the subscriptions from an earlier view, so bus events stop reaching
        // bindings that are no longer shown.
        subscriptions?.clear()
        subscriptions = CompositeDisposable()
        val busConnectionStatusObservable: Observable<UIEvent?>? = UIEventBus.getInstance().observe()
        // Delivered on the main thread because every branch below changes views.
        subscriptions?.add(busConnectionStatusObservable?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ event: UIEvent? ->
                if (event is ChangeTheme) {
                    activity?.runOnUiThread(Runnable { applyTheme() })
                } else if (event is PlayStreamEvent) {
                    // Playback starts only when a stream is found for the id; an unknown id is
                    // ignored.
                    streamById((event as PlayStreamEvent?)!!.streamId)?.let { PlayerManager.getInstance().playAlarmStream(it) }
                } else if (event is PreRollAdsStarted) {
                    refreshLayout()
                    // Posted so the outer panel expands on a later main-thread pass, after
                    // refreshLayout; the nested panel collapses right away.
                    slidingUpPanelLayout?.post{ slidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED }
                    _binding?.nestedSlidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                    destroyBannerAd()
                    videoUtil?.setupPreRoll()
                    // The UI stays locked until PreRollAdsClosed arrives and unlocks it.
                    lockUi()
                } else if (event is PreRollAdsClosed) {
                    videoUtil?.closePreRoll()
                    unlockUi()
                }
            }) { e: Throwable? -> Log.e(TAG, "Could not handle full screen status subscription...", e) })
        subscriptions?.let {
            it.add(FullScreenStatusBus.getInstance().observe().subscribe({ aBoolean: Boolean? ->
                Log.d(TAG, "setFullScreen=$aBoolean")
                if (aBoolean!!) {
                    // GONE rather than INVISIBLE, so the bottom view gives up its space in full
                    // screen.
                    _binding?.bottomSlidingView?.visibility = View.GONE
                } else {
                    _binding?.bottomSlidingView?.visibility = View.VISIBLE
                }
            }, { e: Throwable? -> Log.e(TAG, "Could not handle full screen status subscription...", e) }))
        }

        applyTheme()
        applyClickListeners()
        registerPlayerListener()
        setupMiniPlayer()
        setupCast()
        setupPlayerTransformation()
        // True makes this the forward skip button, false the backward one.
        setupSkipButton(_binding?.forwardButton!!, true)
        setupSkipButton(_binding?.backwardButton!!, false)
        videoUtil = PlayerViewVideoUtil(this)
        _binding?.adInfoLayout?.setOnClickListener {
            try {
                context?.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(StringsManager.getInstance().getString(R.string.an_ad_info_url))
                    )
                )
            } catch (e: ActivityNotFoundException) {
                Log.d(TAG, "No activity found to handle Intent.ACTION_VIEW")
            }
        }
    }

    /**
     * Playback is stopped only for a video stream; audio keeps playing after the fragment goes.
     */
    fun clean() {
        if (Utils.isVideo(PlayerManager.getInstance().getCurrentStream())) {
            PlayerManager.getInstance().stop(true)
        }
        if (videoUtil != null) {
            videoUtil?.clean()
        }
        if (playerTransformerUtil != null) {
            playerTransformerUtil?.clean()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so the helpers are released last.
        clean()
    }

    private var adView: AdView? = null

    private var bannerAdsViewWrapper: BannerAdsViewWrapper? = null
    private fun setupPlayerTransformation() {
        playerTransformerUtil =
            PlayerTransformerUtil(
                requireView(),
                _binding?.videoFrame!!, _binding?.collapse!!, _binding?.share!!, _binding?.report!!, _binding?.close!!,
                _binding?.miniPlayer?.miniPlay!!,
                _binding?.topLayout!!, _binding?.logoContainer!!, _binding?.miniPlayer?.miniPlayer!!
            ).also { it.onSlide(0f) }
    }

    private var isPaused = false

    private val SKIP_SECONDS = 15L

    private val handler = Handler()
    private val closeAdsDelayedRunnable = Runnable { onCloseAdsDelayElapsed() }

    private val LIVE_SEEKING_THRESHOLD = 10


    private val DEFAULT_PREMIUM_PLAY_SECONDS = 60L

    private val DEFAULT_TUTORIAL_BROADCAST_MS = 1000L

    private fun onCloseAdClicked() {
        destroyBannerAd()
        _binding?.closeAdLayout?.visibility = View.GONE
        _binding?.removeAdButton?.visibility = View.VISIBLE
        // After HIDE_AD_DURATION (5000 ms) onCloseAdsDelayElapsed runs; until then the remove-ads
        // button stays visible.
        _binding?.closeAdLayout?.postDelayed(closeAdsDelayedRunnable, HIDE_AD_DURATION)
    }

    private fun onRemoveAdsClicked() {
        // This fragment only posts the event; whichever bus listener handles SubscribeDialogEvent
        // shows the dialog.
        UIEventBus.getInstance().post(SubscribeDialogEvent())
    }

    private val nestedSlidingUpListener: SlidingUpPanelLayout.PanelSlideListener = object : SlidingUpPanelLayout.PanelSlideListener {
        // Slide offsets are ignored; only the final state is forwarded.
        override fun onPanelSlide(panel: View?, slideOffset: Float) {}
        override fun onPanelStateChanged(
            panel: View?, previousState: SlidingUpPanelLayout.PanelState?,
            newState: SlidingUpPanelLayout.PanelState?
        ) {
            onSubPanelStateChanged(newState)
        }
    }
}
