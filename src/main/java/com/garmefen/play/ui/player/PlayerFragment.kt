/*
 * Shows the full-screen player for the current stream, together with two mini player bars, and
 * keeps them in step with PlayerManager's stream-state, progress and track-data events, which it
 * receives on the main thread. onViewCreated inflates nothing itself; it wires the outer and inner
 * sliding panels and puts every Rx subscription into one CompositeDisposable, then runs the setup
 * steps in a fixed order. showStream stores the stream and calls refreshLayout, which rebuilds
 * visibility, seek range, favorites, content rating and sizes for that stream. The
 * player-placement banner appears only while the outer panel is open and no video or pre-roll is
 * showing; panel callbacks, a close-ad timer and the isPaused/shouldShowBannerOnResume pair
 * coordinate this. onDestroyView releases the subscriptions, realm, cast callback and ads, then
 * nulls the binding.
 */
package com.garmefen.play.ui.player

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.facebook.ads.AdView
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.ads.banner.BannerAdCallback
import com.garmefen.play.ads.banner.BannerAdsViewWrapper
import com.garmefen.play.api.StatisticsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.HideMiniPlayerEvent
import com.garmefen.play.data.bus.PlayStreamEvent
import com.garmefen.play.data.bus.PreRollAdsClosed
import com.garmefen.play.data.bus.PreRollAdsStarted
import com.garmefen.play.data.bus.ReportContentEvent
import com.garmefen.play.data.bus.ShareEvent
import com.garmefen.play.data.bus.SubscribeDialogEvent
import com.garmefen.play.data.bus.TogglePlayerEvent
import com.garmefen.play.data.bus.UIEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.databinding.PlayerBinding
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.ProgressEvent
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.media.TrackDataEvent
import com.garmefen.play.media.broadcast.ConnectionUIListener
import com.garmefen.play.media.broadcast.ZenoBroadcastDialogFragment
import com.garmefen.play.media.broadcast.ZenoBroadcastManager
import com.garmefen.play.model.AdConfig
import com.garmefen.play.model.ContentRatingEvent
import com.garmefen.play.model.Event
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.DateUtil
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.UIResources.Companion.instance
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.onFragmentChanged
import com.garmefen.play.ui.player.busevents.FullScreenStatusBus
import com.garmefen.play.ui.rating.AppRater
import com.garmefen.play.ui.tutorialzenobroadcast.ZenoBroadcastTutorialDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.kotlin.types.RealmObject
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.jetbrains.anko.alert
import unnamed.AlarmDialog

/**
 * Both listener roles are light: as a SeekBar listener only onStopTrackingTouch acts (it seeks),
 * and as a CastStateListener it only logs.
 */
class PlayerFragment : ContentFragment(), SeekBar.OnSeekBarChangeListener, CastStateListener {
    companion object {
        /**
         * Delay in milliseconds (5000 ms, so 5 s) between a tap on the close-ad control and
         * onCloseAdsDelayElapsed, which hides the remove-ads button and tries to show the banner
         * again.
         */
        private const val HIDE_AD_DURATION = 5000L

        /**
         * Kept in the companion, so all instances share it; each onViewCreated overwrites it with
         * that view's inner panel, and refreshLayout and both panel-state handlers drive the panel
         * through this reference rather than through the binding.
         */
        var nestedSlidingUpPanelLayout: SlidingUpPanelLayout? = null
    }

    /**
     * Holds the Rx subscriptions made in onViewCreated, applyClickListeners and
     * registerPlayerListener. Those calls use ?.add, so they must run after onViewCreated assigns
     * a new container, or the subscriptions are silently dropped. onDestroyView clears it.
     */
    private var subscriptions: CompositeDisposable? = null
    private var videoUtil: PlayerViewVideoUtil? = null
    private var playerTransformerUtil: PlayerTransformerUtil? = null
    private var statisticsAPI: ANRetrofit<StatisticsApi>? = null
    /**
     * The stream the layout currently describes. Only showStream assigns it, and the click
     * handlers, refreshLayout, the progress handler and updateMetadata all read it. It is
     * internal, so code elsewhere in the module can read it.
     */
    internal var stream: StreamInfo? = null
    private var slidingUpPanelLayout: SlidingUpPanelLayout? = null
    private var zenoBroadcastTutorialDialog: ZenoBroadcastTutorialDialog? = null
    /**
     * Last track-data event that matched the shown stream. PREPARING resets it to null so that a
     * rating sent while a new stream loads carries no stale track metadata.
     */
    private var trackDataEvent: TrackDataEvent? = null
    /**
     * Non-null from onCreateView until the end of onDestroyView. Most access goes through ?. so
     * callbacks that arrive after the view is gone do nothing, while the places that use !! throw
     * instead.
     */
    internal var _binding: PlayerBinding? = null
    /**
     * Only the most recent rating bounce animator is kept; each tap replaces it.
     */
    private var bounceValueAnimator: ValueAnimator? = null
    /**
     * Both lookups are disposed before refreshLayout re-subscribes, so only the current stream's
     * station or channel can write to the favorite section.
     */
    private var channelSubscription: Disposable? = null
    private var stationSubscription: Disposable? = null
    private var mMediaRouteButton: MediaRouteButton? = null
    private var mMediaRouteSelector: MediaRouteSelector? = null
    private var mMediaRouter: MediaRouter? = null
    private var mMediaRouterCallback: MediaRouter.Callback? = null
    private var mRouteCount = 0
    /**
     * Set from the selected route's extras in onRouteSelected and reset to null in
     * onRouteUnselected.
     */
    private var mSelectedDevice: CastDevice? = null
    /**
     * True while the outer panel is expanded, as reported to onPanelStateChanged. It decides
     * whether a loaded banner hides the logo and whether the inner panel's collapse shows a
     * banner.
     */
    private var opened = false
    /**
     * Set when the close-ad delay ends while the fragment is paused; onResume then shows the
     * banner once and clears the flag.
     */
    private var shouldShowBannerOnResume = false
    val isOpened: Boolean get() = opened

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = PlayerBinding.inflate(inflater, container, false)
        return _binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One realm per view; onDestroyView closes it and streamById queries it, returning null
        // when it is absent.
        realm = RealmManager.getInstance().newRealmInstance()
        // The outer panel belongs to the activity layout. Registering the inner panel as its
        // scrollable view lets drags inside the inner panel reach that panel instead of moving the
        // outer one.
        slidingUpPanelLayout = activity?.findViewById(R.id.slidingLayout)
        slidingUpPanelLayout?.setScrollableView(_binding?.nestedSlidingUpPanelLayout)
        nestedSlidingUpPanelLayout = _binding?.nestedSlidingUpPanelLayout
        // A transparent covered fade keeps the content under the inner panel from being dimmed
        // when the panel expands.
        nestedSlidingUpPanelLayout?.setCoveredFadeColor(Color.TRANSPARENT)
        // Removing before adding keeps the listener registered once on this panel, even if the
        // same panel gets here again.
        _binding?.nestedSlidingUpPanelLayout?.removePanelSlideListener(nestedSlidingUpListener)
        _binding?.nestedSlidingUpPanelLayout?.addPanelSlideListener(nestedSlidingUpListener)
        // Clearing disposes any subscriptions left from an earlier view before a fresh container
        // replaces them.
        subscriptions?.clear()
        subscriptions = CompositeDisposable()
        val busConnectionStatusObservable: Observable<UIEvent> = UIEventBus.getInstance().observe()
        // Bus events reach this handler on the main thread. Only four event types are handled and
        // all others are ignored. If the handler throws, Rx ends the subscription, so this view
        // gets no more bus events.
        subscriptions?.add(busConnectionStatusObservable.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ event: UIEvent? ->
                if (event is ChangeTheme) {
                    activity?.runOnUiThread(Runnable { applyTheme() })
                } else if (event is PlayStreamEvent) {
                    // The stream is looked up by id in this view's realm. If the id is not found
                    // or the realm is null, nothing plays.
                    streamById((event as PlayStreamEvent?)!!.streamId)?.let { PlayerManager.getInstance().playAlarmStream(it) }
                } else if (event is PreRollAdsStarted) {
                    // Order matters: the layout is refreshed first so its panel heights reflect
                    // the visible pre-roll. The outer expand is posted so it runs after the
                    // pending layout pass. The banner is removed before the pre-roll video is set
                    // up, and the controls are locked last.
                    refreshLayout()
                    slidingUpPanelLayout?.post{ slidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED }
                    _binding?.nestedSlidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                    destroyBannerAd()
                    videoUtil?.setupPreRoll()
                    lockUi()
                } else if (event is PreRollAdsClosed) {
                    // Closing the pre-roll re-enables the controls but does not refresh the
                    // layout; the next stream event or refresh restores audio sizing.
                    videoUtil?.closePreRoll()
                    unlockUi()
                }
            }) { e: Throwable? -> Log.e(TAG, "Could not handle full screen status subscription...", e) })
        subscriptions?.let {
            it.add(FullScreenStatusBus.getInstance().observe().subscribe({ aBoolean: Boolean? ->
                Log.d(TAG, "setFullScreen=$aBoolean")
                // The !! throws if the bus emits null. The bottom sliding view is hidden in full
                // screen and shown again when full screen ends.
                if (aBoolean!!) {
                    _binding?.bottomSlidingView?.visibility = View.GONE
                } else {
                    _binding?.bottomSlidingView?.visibility = View.VISIBLE
                }
            }, { e: Throwable? -> Log.e(TAG, "Could not handle full screen status subscription...", e) }))
        }

        // Setup order: the theme is applied while stream is still null, so no logo loads yet. The
        // click and player listeners add to the container created above. Cast and the transformer
        // need the bound views. The skip buttons use !! and so require a binding.
        applyTheme()
        applyClickListeners()
        registerPlayerListener()
        setupMiniPlayer()
        setupCast()
        setupPlayerTransformation()
        setupSkipButton(_binding?.forwardButton!!, true)
        setupSkipButton(_binding?.backwardButton!!, false)
        videoUtil = PlayerViewVideoUtil(this)
        // The ad-info row opens a link from StringsManager in whatever app handles ACTION_VIEW. If
        // no app can handle it, the tap is only logged.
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
     * Playback is stopped only for video streams, so audio keeps playing after this fragment goes
     * away. The video and transformer helpers are cleaned up either way.
     */
    fun clean() {
        if (Utils.isVideo(PlayerManager.getInstance().currentStream)) {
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
        // Cleanup runs in onDestroy rather than onDestroyView, so a view that is only recreated
        // does not stop video.
        clean()
    }

    private var adView: AdView? = null

    /**
     * The banner currently on screen. showBannerAd destroys the previous wrapper before creating a
     * new one, so at most one exists at a time.
     */
    private var bannerAdsViewWrapper: BannerAdsViewWrapper? = null
    private fun setupPlayerTransformation() {
        // The transformer receives every view that the outer panel's slide animates. Calling
        // onSlide(0f) at once puts those views in the state the transformer assigns to offset 0,
        // before any real slide event.
        playerTransformerUtil =
            PlayerTransformerUtil(
                requireView(),
                _binding?.videoFrame!!, _binding?.collapse!!, _binding?.share!!, _binding?.report!!, _binding?.close!!,
                _binding?.miniPlayer?.miniPlay!!,
                _binding?.topLayout!!, _binding?.logoContainer!!, _binding?.miniPlayer?.miniPlayer!!
            ).also { it.onSlide(0f) }
    }

    /**
     * True between onPause and onResume. It defers the banner and suppresses the broadcast
     * tutorial.
     */
    private var isPaused = false

    /**
     * Added directly to progressBar.progress and compared with progressBar.max, so it is in the
     * progress bar's units, seconds.
     */
    private val SKIP_SECONDS = 15L

    /**
     * Main-looper handler used only by enableBroadcastButton, which clears all of its pending
     * messages before posting.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks in destroyBannerAd and onDestroyView can
     * cancel exactly the runnable that onCloseAdClicked posted.
     */
    private val closeAdsDelayedRunnable = Runnable { onCloseAdsDelayElapsed() }

    /**
     * Largest difference, in seek-bar units (seconds), between the bar and an event position for
     * the bar to count as tracking the stream. With the bar at 100, an event at 108 is inside the
     * threshold and one at 111 is outside.
     */
    private val LIVE_SEEKING_THRESHOLD = 10


    /**
     * Preview length for premium on-demand content when the user is not subscribed. The progress
     * handler stops playback once the position exceeds 60.
     */
    private val DEFAULT_PREMIUM_PLAY_SECONDS = 60L

    /**
     * TimeUnit turns 5 seconds into 5000 ms, the wait between the broadcast button appearing and
     * the tutorial attempt.
     */
    private val DEFAULT_TUTORIAL_BROADCAST_MS = TimeUnit.SECONDS.toMillis(5)

    private fun onCloseAdClicked() {
        // destroyBannerAd runs first because it cancels any pending runnable and hides the
        // remove-ads button. The button is then shown again and a single new timer is posted, so
        // repeated taps do not stack timers.
        destroyBannerAd()
        _binding?.closeAdLayout?.visibility = View.GONE
        _binding?.removeAdButton?.visibility = View.VISIBLE
        _binding?.closeAdLayout?.postDelayed(closeAdsDelayedRunnable, HIDE_AD_DURATION)
    }

    private fun onRemoveAdsClicked() {
        // The subscribe dialog is shown by whoever handles this bus event.
        UIEventBus.getInstance().post(SubscribeDialogEvent())
    }

    /**
     * Slide offsets of the inner panel are ignored; only state changes matter, and they are
     * forwarded to onSubPanelStateChanged.
     */
    private val nestedSlidingUpListener: SlidingUpPanelLayout.PanelSlideListener = object : SlidingUpPanelLayout.PanelSlideListener {
        override fun onPanelSlide(panel: View?, slideOffset: Float) {}
        override fun onPanelStateChanged(
            panel: View?, previousState: SlidingUpPanelLayout.PanelState?,
            newState: SlidingUpPanelLayout.PanelState?
        ) {
            onSubPanelStateChanged(newState)
        }
    }

    /**
     * When the timer fires, both ad controls are hidden. The banner returns at once, or after the
     * next onResume if the fragment is paused.
     */
    private fun onCloseAdsDelayElapsed() {
        _binding?.closeAdLayout?.visibility = View.GONE
        _binding?.removeAdButton?.visibility = View.GONE
        if (isPaused)
            shouldShowBannerOnResume = true
        else
            showBannerAd()
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // The flag is reset before showing, so one deferred request produces a single banner.
        if (shouldShowBannerOnResume) {
            shouldShowBannerOnResume = false
            showBannerAd()
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    private fun showBannerAd() {
        try {
            // The close-ad layout is hidden even when the early returns below skip the banner.
            _binding?.closeAdLayout?.visibility = View.GONE
            // Nothing is shown while the fragment is detached or has no activity, or when
            // AdsManager has no banner for the player placement.
            if (!isAdded || activity == null) return
            if (!AdsManager.instance.hasBanner(AdConfig.PlacementEnum.PLAYER)) return

            // The old wrapper is destroyed before a new one replaces it, so two banners never load
            // at once.
            bannerAdsViewWrapper?.destroy()
            bannerAdsViewWrapper =
                AdsManager.instance.createBannerMRecView(activity as Context, AdConfig.PlacementEnum.PLAYER)
            bannerAdsViewWrapper?.setBannerAdCallback(object : BannerAdCallback {
                override fun onBannerLoaded() {
                    // The callbacks post to a view so the visibility changes run on the UI thread.
                    // If the binding is gone, the ?. chain posts nothing. A loaded banner hides
                    // the logo only while the outer panel is open; an error always brings the logo
                    // back.
                    _binding?.closeAdLayout?.post {
                        if (opened)
                            _binding?.logoImageView?.visibility = View.INVISIBLE
                    }
                }

                override fun onBannerError(error: String) {
                    _binding?.closeAdLayout?.post {
                        _binding?.logoImageView?.visibility = View.VISIBLE
                    }
                }
            })
            // The container is emptied before the new banner is added, and it is raised in z-order
            // before loading so the ad draws above sibling views.
            _binding?.bannerContainer?.removeAllViews()
            _binding?.bannerContainer?.addView(bannerAdsViewWrapper?.bannerView)
            _binding?.bannerContainer?.bringToFront()
            bannerAdsViewWrapper?.loadAd()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Cancels the pending close-ad timer, hides both ad controls, destroys the banner and restores
     * the logo. With no banner present, only the view resets take effect.
     */
    private fun destroyBannerAd() {
        _binding?.closeAdLayout?.removeCallbacks(closeAdsDelayedRunnable)
        _binding?.closeAdLayout?.visibility = View.GONE
        _binding?.removeAdButton?.visibility = View.GONE
        adView?.destroy()
        bannerAdsViewWrapper?.destroy()
        bannerAdsViewWrapper = null
        _binding?.bannerContainer?.removeAllViews()
        _binding?.logoImageView?.visibility = View.VISIBLE
    }

    private fun setupMiniPlayer() {
        // Swipes on the mini player are handled by MiniPlayerSwipeListener.
        _binding?.miniPlayer?.miniPlayer?.setOnTouchListener(MiniPlayerSwipeListener(requireActivity()))

        _binding?.miniPlayer?.miniPlayer?.setOnClickListener {
            // A click expands the outer panel only from COLLAPSED; any other state, including
            // EXPANDED, sends it to COLLAPSED.
            if (slidingUpPanelLayout?.panelState === SlidingUpPanelLayout.PanelState.COLLAPSED )
                slidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
            else
                slidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }
    }

    private fun setupSkipButton(b: View, forward: Boolean) {
        // One animator per button, created once and reused for every tap.
        val anim = createSkipObjectAnimator(b, forward)

        b.setOnClickListener {
            if (forward) {
                // The same clamped target goes to updateProgress and then to seekTo. For example,
                // progress 55 with max 60 gives 60. The `!!` throws if the binding is
                // null.
                PlayerManager.instance.updateProgress(
                    ProgressEvent(
                        stream,
                        Math.min(
                            _binding?.progressBar?.progress?.toLong()?.plus(SKIP_SECONDS)!!,
                            _binding?.progressBar?.max?.toLong()!!
                        )
                    )
                )
                // The same clamped target as above is computed again from the bar for the actual
                // seek.
                PlayerManager.instance.seekTo(
                    Math.min(
                        _binding?.progressBar?.progress?.toLong()?.plus(SKIP_SECONDS)!!,
                        _binding?.progressBar?.max?.toLong()!!
                    )
                )
            } else {
                // Clamped at zero, so progress 4 seeks to 0.
                PlayerManager.instance.updateProgress(
                    ProgressEvent(
                        stream,
                        Math.max(_binding?.progressBar?.progress?.toLong()?.minus(SKIP_SECONDS)!!, 0L)
                    )
                )
                // The seek target uses the same zero clamp as the progress update above.
                PlayerManager.instance.seekTo(
                    Math.max(
                        _binding?.progressBar?.progress?.toLong()?.minus(SKIP_SECONDS)!!,
                        0L
                    )
                )
            }

            // Each tap seeks, but the rotation starts only when it is not already running, so
            // rapid taps do not restart it midway.
            if (!anim.isRunning) {
                anim.start()
            }
        }
    }

    //Rotate animation
    private fun createSkipObjectAnimator(v: View, forward: Boolean): ObjectAnimator {
        // ofFloat with one value animates from the view's current rotation to the angle. A
        // positive angle turns the view clockwise, so forward tilts right and backward left.
        val angle = if (forward) 45.0f else -45.0f
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            v,
            PropertyValuesHolder.ofFloat(View.ROTATION, angle)
        )
        // One reverse repeat returns the view to its start angle: 200 ms out and 200 ms back, 400
        // ms in all.
        animator.repeatCount = 1
        animator.interpolator = AccelerateInterpolator()
        animator.repeatMode = ValueAnimator.REVERSE
        animator.duration = 200
        return animator
    }

    private fun setupCast() {
        //Check if google play services are available and dim the cast icon if not
        if (GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(requireContext()) != ConnectionResult.SUCCESS
        ) {
            Log.d(
                TAG,
                "Google Play Services not available. Cast is not possible"
            )
            _binding?.castBtn?.alpha = 0.5f
        }

        // Set up the media router and attach it to the route button
        mMediaRouter = MediaRouter.getInstance(Common.instance.context)
        // The selector admits only cast routes for the receiver id stored in resources, and the
        // route button lists only those routes.
        mMediaRouteSelector = MediaRouteSelector.Builder()
            .addControlCategory(
                CastMediaControlIntent.categoryForCast(
                    resources.getString(
                        R.string.google_cast_id
                    )
                )
            )
            .build()
        mMediaRouterCallback = MyMediaRouterCallback()
        mMediaRouteButton = _binding?.castBtn
        mMediaRouteButton!!.setRouteSelector(mMediaRouteSelector!!)
        // onDestroyView removes this callback with !!, so this setup must have run for every view
        // that gets destroyed.
        mMediaRouter!!.addCallback(mMediaRouteSelector!!, mMediaRouterCallback!!, 0x04)
    }

    private fun applyClickListeners() {
        // Every alarm event resets the alarm icon and tints it with colorT, whatever the event
        // says.
        subscriptions?.add(
            PlayerManager.getInstance().alarmEventsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    _binding?.alarmBtn?.setImageResource(R.drawable.ic_alarm)
                    _binding?.alarmBtn?.setColorFilter(
                        UIResources.getInstance().colorT
                    )
                }
        )
        // The sleep button counts as active until the timer reports done. Its label shows the
        // event's remainingMinutes value formatted by DateUtil.secondsToString.
        subscriptions?.add(
            PlayerManager.getInstance().sleepTimerEventsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    _binding?.sleepBtn?.setActive(!event.isDone)
                    _binding?.sleepBtn?.setValue(
                        DateUtil.secondsToString(event.remainingMinutes)
                    )
                }
        )

        _binding?.sleepBtn?.setOnClickListener {
            _binding?.sleepBtn?.showDialog()
        }

        // An empty click listener still makes the view clickable, so taps on it are consumed and
        // do nothing.
        _binding?.header?.setOnClickListener {
        }

        _binding?.name?.setOnClickListener {
        }

        _binding?.alarmBtn?.setOnClickListener {
            // The dialog starts from PlayerManager's current alarm state and reports back through
            // a listener that wraps this fragment. It is shown only when the context is an
            // AppCompatActivity.
            val dialog = AlarmDialog()
            dialog.alarmState =
                PlayerManager.getInstance().alarmState
            dialog.listener = PlayerFragmentAlarmListener(this)
            if (context is AppCompatActivity) {
                dialog.show((context!! as AppCompatActivity).supportFragmentManager, "alarm_dialog")
            }
        }

        _binding?.castBtn?.setOnClickListener {
        }

        _binding?.stopBtn?.setOnClickListener {
            // The label and bar are reset before stopping, so the UI shows zero at once instead of
            // waiting for a progress event.
            _binding?.streamProgress?.text = DateUtil.secondsToString(0)
            _binding?.progressBar?.progress = 0
            PlayerManager.getInstance().stop(true)
        }

        _binding?.share?.setOnClickListener {
            // Share is tracked for statistics, then posted with the realm Stream looked up by the
            // shown stream's id.
            stream?.let {
                StatisticsManager.getInstance().trackShareStream(it, Event.ScreenEnum.PLAYER)
                UIEventBus.getInstance().post(ShareEvent(streamById(it.id) as RealmObject))
            }
        }

        _binding?.report?.setOnClickListener {
            stream?.let {
                // The report carries the shown stream's channel id and station id; handling is
                // left to the bus subscriber.
                UIEventBus.getInstance().post(ReportContentEvent(it.channelId, it.stationID))
            }
        }

        _binding?.collapse?.setOnClickListener {
            UIEventBus.getInstance().post(TogglePlayerEvent())
        }

        // The mini player is hidden first and playback is stopped afterwards.
        _binding?.close?.setOnClickListener {

            UIEventBus.getInstance().post(HideMiniPlayerEvent())

            PlayerManager.getInstance().stop(true)
        }

        // The full-size button and both mini player buttons share this toggle, which decides from
        // PlayerManager.isPlaying at tap time.
        _binding?.play?.setOnClickListener {
            if (PlayerManager.getInstance().isPlaying) {
                PlayerManager.getInstance().pause()
            } else {
                PlayerManager.getInstance().resume()
            }
        }

        _binding?.miniPlayer?.miniPlay?.setOnClickListener {
            if (PlayerManager.getInstance().isPlaying) {
                PlayerManager.getInstance().pause()
            } else {
                PlayerManager.getInstance().resume()
            }
        }

        _binding?.slidingMiniPlayer?.miniPlay?.setOnClickListener {
            if (PlayerManager.getInstance().isPlaying) {
                PlayerManager.getInstance().pause()
            } else {
                PlayerManager.getInstance().resume()
            }
        }

        // User seeks are applied only when the touch ends; see onStopTrackingTouch.
        _binding?.progressBar?.setOnSeekBarChangeListener(this)

        _binding?.removeAdButton?.setOnClickListener {
            onRemoveAdsClicked()
        }

        // The close-ad layout is raised in z-order once at setup so it sits above its siblings.
        _binding?.closeAdLayout?.bringToFront()
        _binding?.closeAdLayout?.setOnClickListener {
            onCloseAdClicked()
        }
    }

    fun showGoToDialog() {
        val contextThemeWrapper =
            ContextThemeWrapper(context, R.style.TitleMedium_Regular)
        // The dialog appears only when the context is an AppCompatActivity and a stream is shown.
        // Cancel goes to GoToDialogDismissHandler and item taps to GoToDialogActionHandler, which
        // receives this fragment.
        if (context is AppCompatActivity && stream != null) {
            contextThemeWrapper.alert {
                val items = mutableListOf<String>()
                items.add(StringsManager.getInstance().getString(R.string.go_to_station))
                // Live streams have no show page to go to
                if (stream == null || !stream!!.live) {
                    items.add(StringsManager.getInstance().getString(R.string.go_to_show))
                }
                negativeButton(StringsManager.getInstance()
                    .getString(R.string.an_cancel), GoToDialogDismissHandler)
                items(items, GoToDialogActionHandler(this@PlayerFragment))
            }.show()
        }
    }

    private fun setupContentRating(station: Station) {
        // The station's enableContentRating flag decides whether both rating controls are shown.
        // When it is off, their listeners are removed as well as hidden.
        if (station.enableContentRating) {
            _binding?.likeLayout?.visibility = View.VISIBLE
            _binding?.dislikeLayout?.visibility = View.VISIBLE

            _binding?.likeLayout?.setOnClickListener(
                getContentRatingListener(
                    ContentRatingEvent.ValueEnum.LIKE,
                    _binding?.likeButton!!,
                    _binding?.likeAnim!!
                )
            )

            _binding?.dislikeLayout?.setOnClickListener(
                getContentRatingListener(
                    ContentRatingEvent.ValueEnum.DISLIKE,
                    _binding?.dislikeButton!!,
                    _binding?.dislikeAnim!!
                )
            )
        } else {
            _binding?.likeLayout?.visibility = View.GONE
            _binding?.dislikeLayout?.visibility = View.GONE

            _binding?.likeLayout?.setOnClickListener(null)
            _binding?.dislikeLayout?.setOnClickListener(null)
        }
    }

    private fun getContentRatingListener(
        value: ContentRatingEvent.ValueEnum,
        icon: View,
        iconAnim: View
    ) =
        View.OnClickListener { v ->
            v.isEnabled = false
            startContentRatingBounceAnimation(icon)
            startContentRatingPopAnimation(iconAnim, v)
            sendContentRatingEvent(value)
        }


    private fun sendContentRatingEvent(value: ContentRatingEvent.ValueEnum) {
        // The track data is rendered to a string only when a track event is stored; otherwise the
        // metadata stays null.
        val trackMetadata = trackDataEvent?.let { "${it.trackData}" }

        // The event combines the chosen value, the shown stream's station and stream ids, the
        // current time and the track metadata.
        val contentEvent = ContentRatingEvent().apply {
            this.value = value
            stationId = stream?.stationID
            streamId = stream?.id
            timestamp = Calendar.getInstance().time
            this.trackMetadata = trackMetadata
        }

        val statisticsService = getStatisticsApi().service
        // The request runs on the io scheduler and its result is delivered on the computation
        // scheduler. Success and failure are only logged, and no screen state changes.
        statisticsService?.createContentRatingEvent(contentEvent)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({
                Log.d(TAG, "Content rating event sent - value: $value for station: ${stream!!.stationID} stream: ${stream!!.id}")
            }, {
                Log.e(TAG, "Failed to create content rating for station: ${stream!!.stationID} stream: ${stream!!.id}")
            })
    }

    private fun getStatisticsApi(): ANRetrofit<StatisticsApi> {
        // One statistics client per fragment instance, created on first use with Common's API url
        // and reused afterwards.
        if (statisticsAPI == null) {
            statisticsAPI = ANRetrofit(Common.instance.apiUrl, StatisticsApi::class.java)
        }
        return statisticsAPI!!
    }

    private fun startContentRatingPopAnimation(iconAnim: View, view: View) {
        // The starting translation is captured before animating so the end listener can put the
        // icon back exactly where it was.
        val orgY = iconAnim.translationY
        iconAnim.clearAnimation()

        // The icon rises 500 px over 600 ms. The fade starts 300 ms in and also lasts 300 ms, so
        // the icon is fully transparent as the rise ends.
        val animY = ObjectAnimator.ofFloat(iconAnim, "translationY", -500F)
        animY.duration = 600
        animY.start()

        val animAlpha = ObjectAnimator.ofFloat(iconAnim, "alpha", 0F)
        animAlpha.duration = 300
        animAlpha.startDelay = 300
        animAlpha.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            // Reset the icon once it has flown up and faded out
            override fun onAnimationEnd(animation: Animator) {
                // Once the fade ends, the icon is hidden and its position and alpha reset for the
                // next use, and the tapped view is made visible.
                iconAnim.visibility = View.GONE
                iconAnim.translationY = orgY
                iconAnim.alpha = 1F
                view.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animAlpha.start()
    }

    private fun startContentRatingBounceAnimation(icon: View) {
        // Width and height are captured once, so each frame scales the original size rather than
        // compounding. A 40 px icon reaches 52 px at the 1.3 peak and returns to 40 px.
        val w = icon.width.toFloat()
        val h = icon.height.toFloat()
        icon.pivotX = (icon.x + icon.width / 2)

        // Scaling changes the layout params and requests a layout instead of using a scale
        // transform, so neighbouring views reflow. 300 ms up and one reverse repeat give 600 ms in
        // all.
        bounceValueAnimator = ValueAnimator.ofFloat(1.0f, 1.3f).apply {
            duration = 300
            repeatMode = ValueAnimator.REVERSE
            repeatCount = 1
            addUpdateListener { animation ->
                val f = animation.animatedValue as Float
                icon.layoutParams.width = (w * f).toInt()
                icon.layoutParams.height = (f * h).toInt()
                icon.requestLayout()
            }
        }
        bounceValueAnimator?.start()
    }

    private fun registerPlayerListener() {

        subscriptions?.add(PlayerManager.instance.subscribeToStreamEvents()
                                   .observeOn(AndroidSchedulers.mainThread())
                                   .subscribe { streamEvent: StreamEvent ->
                                                  Log.d(
                                                      TAG,
                                                      "Stream event received is:${streamEvent.state} for stream: ${streamEvent.stream?.id}"
                                                  )
                                                  // The first event that carries a stream shows it
                                                  // even while nothing is displayed yet, whatever the
                                                  // event's state.
                                                  if (stream == null && streamEvent.stream != null) {
                                                      showStream(streamEvent.stream!!)
                                                  }
                                                  when (streamEvent.state) {
                                                      // NONE with a stream re-shows that stream, hides all
                                                      // spinners and clears both mini play icons, because
                                                      // setImageResource(0) removes the image.
                                                      StreamEvent.State.NONE -> {
                                                          if (streamEvent.stream != null) {

                                                              showStream(streamEvent.stream!!)
                                                              _binding?.playLoad?.visibility = View.GONE
                                                              _binding?.miniPlayer?.miniPlayLoad?.visibility =
                                                                  View.GONE
                                                              _binding?.miniPlayer?.miniPlay?.setImageResource(0)
                                                              _binding?.slidingMiniPlayer?.miniPlayLoad?.visibility =
                                                                  View.GONE
                                                              _binding?.slidingMiniPlayer?.miniPlay?.setImageResource(
                                                                  0
                                                              )
                                                          }
                                                      }

                                                      StreamEvent.State.PREPARING -> {

                                                          // While preparing, spinners replace the mini play
                                                          // icons. The stored track data is dropped so old
                                                          // metadata is not attached to a new stream.
                                                          _binding?.playLoad?.visibility = View.VISIBLE
                                                          _binding?.miniPlayer?.miniPlayLoad?.visibility =
                                                              View.VISIBLE
                                                          _binding?.miniPlayer?.miniPlay?.setImageResource(0)

                                                          _binding?.slidingMiniPlayer?.miniPlayLoad?.visibility =
                                                              View.VISIBLE
                                                          _binding?.slidingMiniPlayer?.miniPlay?.setImageResource(
                                                              0
                                                          )
                                                          trackDataEvent = null
                                                      }

                                                      StreamEvent.State.STARTED -> {
                                                          // Started: every play button shows pause and the
                                                          // spinners go. The rate dialog is considered only
                                                          // while the fragment is attached, because
                                                          // requireActivity would throw otherwise.
                                                          _binding?.playImageView?.setImageResource(R.drawable.new_pause)
                                                          _binding?.playLoad?.visibility = View.GONE
                                                          _binding?.miniPlayer?.miniPlayLoad?.visibility =
                                                              View.GONE
                                                          _binding?.miniPlayer?.miniPlay?.setImageResource(
                                                              R.drawable.new_pause
                                                          )
                                                          _binding?.slidingMiniPlayer?.miniPlayLoad?.visibility =
                                                              View.GONE
                                                          _binding?.slidingMiniPlayer?.miniPlay?.setImageResource(
                                                              R.drawable.new_pause
                                                          )

                                                          if (isAdded && activity != null) {
                                                              AppRater.showRateDialogIfNeeded(requireActivity())
                                                          }
                                                      }
                                                      else -> {
                                                          // Any other state shows the play icon on all three
                                                          // buttons and hides the spinners.
                                                          _binding?.playImageView?.setImageResource(R.drawable.new_play)
                                                          _binding?.playLoad?.visibility = View.GONE
                                                          _binding?.miniPlayer?.miniPlayLoad?.visibility =
                                                              View.GONE
                                                          _binding?.miniPlayer?.miniPlay?.setImageResource(
                                                              R.drawable.new_play
                                                          )
                                                          _binding?.slidingMiniPlayer?.miniPlayLoad?.visibility =
                                                              View.GONE
                                                          _binding?.slidingMiniPlayer?.miniPlay?.setImageResource(
                                                              R.drawable.new_play
                                                          )
                                                      }
                                                  }
                                              }
        )

        subscriptions?.add(PlayerManager.instance.progressEventsSubject
                                   .observeOn(AndroidSchedulers.mainThread())
                                   .subscribe { event: ProgressEvent ->
                                                  val stream1 = event.stream
                                                  val position = event.position
                                                  // By default the bar is enabled only for a known,
                                                  // non-live stream; the live-and-seekable branch
                                                  // below turns it on again. The length label is made
                                                  // visible for every event.
                                                  _binding?.progressBar?.isEnabled =
                                                      stream1 != null && !stream1.live
                                                  _binding?.streamLength?.visibility = View.VISIBLE
                                                  var newPosition = DateUtil.secondsToString(position)

                                                  if (stream1 != null) {
                                                      val currentPosition = position.toInt()
                                                      if (stream1.live && stream1.isSeekable) {
                                                          _binding?.progressBar?.isEnabled = true
                                                          // Set the seek range once the live stream reports a position
                                                          if (_binding != null && _binding?.progressBar?.max == 0 && currentPosition > 0) {
                                                              // refreshLayout sets max to 0 for a live seekable
                                                              // stream, so the first positive position becomes
                                                              // both max and progress. A first event at 3600 gives
                                                              // max 3600 and progress 3600, which marks that point
                                                              // as the live edge.
                                                              _binding?.progressBar?.max = currentPosition
                                                              _binding?.progressBar?.progress = currentPosition
                                                          }
                                                          // At the live edge no time offset is shown
                                                          val maxProgress = _binding?.progressBar?.max
                                                          val progress = _binding?.progressBar?.progress
                                                          // With max 3600 and progress 3600, an event at 3605
                                                          // is within 10 of the bar, so the label is blank. An
                                                          // event at 3620 goes to the else branch instead.
                                                          if (maxProgress == progress && isLiveSeekingProgressInsideThreshold(
                                                                  event
                                                              )
                                                          ) {
                                                              newPosition = ""
                                                          } else {
                                                              if (!isLiveSeekingProgressInsideThreshold(
                                                                      event
                                                                  )
                                                              ) {
                                                                  // The bar jumps to the event position only when the
                                                                  // two differ by more than 10, so small drift does
                                                                  // not fight a position the user just chose.
                                                                  // setProgress clamps the value to max, so a position
                                                                  // past the edge leaves the bar at max.
                                                                  _binding?.progressBar?.progress = currentPosition
                                                              }
                                                              // The label shows time behind the edge. After a seek
                                                              // back to 3000 with max 3600, an event at 3002 keeps
                                                              // the bar at 3000, and the label is "-" followed by
                                                              // 600 seconds formatted by DateUtil.
                                                              val progressValue =
                                                                  (_binding?.progressBar?.max!! - _binding?.progressBar?.progress!!).toLong()
                                                              newPosition = String.format(
                                                                  "-%s",
                                                                  DateUtil.secondsToString(progressValue)
                                                              )
                                                          }
                                                      } else {
                                                          // Check if premium stream
                                                          if (!stream1.live && streamIsPremiumAndUserNotSubscribed(
                                                                  stream1
                                                              ) && currentPosition > DEFAULT_PREMIUM_PLAY_SECONDS
                                                          ) {

                                                              Log.d(
                                                                  TAG,
                                                                  "Position is:$currentPosition"
                                                              )
                                                              // The bar is disabled and playback stopped before
                                                              // the subscribe dialog is requested. The label is
                                                              // frozen at the 60-second limit.
                                                              _binding?.progressBar?.isEnabled = false
                                                              PlayerManager.instance.stop()

                                                              // Show subscribe dialog
                                                              UIEventBus.instance.post(SubscribeDialogEvent())

                                                              newPosition =
                                                                  DateUtil.secondsToString(
                                                                      DEFAULT_PREMIUM_PLAY_SECONDS
                                                                  )
                                                          } else {
                                                              // In every other case the bar and label follow the
                                                              // event position directly. This includes live
                                                              // streams that cannot seek, whose bar is hidden.
                                                              _binding?.progressBar?.progress = currentPosition
                                                              newPosition =
                                                                  DateUtil.secondsToString(
                                                                      currentPosition.toLong()
                                                                  )
                                                          }
                                                      }
                                                  }
                                                  // The label is written when the shown stream is not
                                                  // live, or when the event's stream is live and seekable.
                                                  // A null stream also counts as not live here, because
                                                  // the test is "!= true".
                                                  if (stream?.live != true || (stream1?.live == true && stream1.isSeekable)) {
                                                      _binding?.streamProgress?.text = newPosition
                                                  }
                                              }
        )

        subscriptions?.add(PlayerManager.instance.trackDataEventSubject
                               .observeOn(AndroidSchedulers.mainThread())
                               .subscribe { trackDataEvent: TrackDataEvent ->
                                              if (stream?.id.equals(
                                                      trackDataEvent.stream.id,
                                                      false
                                                  )
                                              ) {
                                                  this.trackDataEvent = trackDataEvent
                                                  // The event is stored at once, but the labels update
                                                  // in a posted runnable. updateMetadata checks the
                                                  // stream id again because the shown stream may
                                                  // change before the runnable runs.
                                                  view?.post { updateMetadata(trackDataEvent) }
                                              }

                                          }
        )
    }

    fun applyTheme() {
        // requireView throws if called without a view, so applyTheme works only between
        // onViewCreated and onDestroyView. Colors come from the UIResources singleton.
        requireView().setBackgroundColor(instance.colorB1)
        _binding?.play?.background?.setTint(instance.colorB2)
        _binding?.playImageView?.setColorFilter(instance.colorT)
        _binding?.header?.setTextColor(instance.colorT)
        _binding?.name?.setTextColor(instance.colorT2)
        _binding?.adInfoLabel?.setTextColor(instance.colorT)
        // The ad-info background gets a fixed color applied with SRC_IN, not a theme color.
        _binding?.adInfoLayout?.background?.setColorFilter(Color.parseColor("#77424242"), PorterDuff.Mode.SRC_IN)
        _binding?.adInfoIcon?.setColorFilter(instance.colorT)

        _binding?.collapse?.drawable?.setTint(instance.colorT2)
        _binding?.share?.setColorFilter(instance.colorT)
        // mutate() gives each background its own drawable state, so tinting it does not change
        // other views that share the same drawable resource.
        _binding?.share?.background?.mutate()?.setTint(instance.colorB2)
        _binding?.report?.setColorFilter(instance.colorT)
        _binding?.report?.background?.mutate()?.setTint(instance.colorB2)
        _binding?.close?.setColorFilter(instance.colorT)
        _binding?.close?.background?.mutate()?.setTint(instance.colorB2)

        _binding?.stopBtn?.drawable?.setTint(instance.colorT)
        _binding?.backwardButton?.setColorFilter(instance.colorT)
        _binding?.forwardButton?.setColorFilter(instance.colorT)
        _binding?.backwardButtonContent?.setColorFilter(instance.colorT)
        _binding?.forwardButtonContent?.setColorFilter(instance.colorT)
        _binding?.channelDetailsView?.applyTheme()
        // The alarm icon uses the accent color while PlayerManager reports an alarm set, and the
        // text color otherwise.
        if (PlayerManager.instance.alarmActive())
            _binding?.alarmBtn?.setColorFilter(instance.colorA)
        else
            _binding?.alarmBtn?.setColorFilter(instance.colorT)
        _binding?.sleepBtn?.applyTheme()
        _binding?.speedRatio?.applyTheme()
        // The cast indicator drawable is loaded fresh, recolored with SRC_ATOP and installed as
        // the route button's remote indicator on every theme change.
        val mediaRouterDrawable = requireContext().resources.getDrawable(R.drawable.ic_cast)
        mediaRouterDrawable.setColorFilter(instance.colorT, PorterDuff.Mode.SRC_ATOP)
        _binding?.castBtn?.setRemoteIndicatorDrawable(mediaRouterDrawable)

        // Progress
        _binding?.streamProgress?.setTextColor(instance.colorT)
        _binding?.streamLength?.setTextColor(instance.colorT2)
        _binding?.playLoad?.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)

        // Mini Player
        _binding?.miniPlayer?.miniPlayer?.setBackgroundColor(instance.colorB1)
        _binding?.miniPlayer?.miniPlayerCard?.background?.setTint(instance.colorB2)
        _binding?.miniPlayer?.miniTitle?.setTextColor(instance.colorT)
        // Selecting the title lets a marquee-ellipsized TextView scroll; the sliding mini player
        // does the same below.
        _binding?.miniPlayer?.miniTitle?.isSelected = true
        _binding?.miniPlayer?.miniSubTitle?.setTextColor(instance.colorT2)
        _binding?.miniPlayer?.miniPlayLoad?.indeterminateDrawable?.setTint(instance.colorT)
        _binding?.miniPlayer?.miniPlay?.setColorFilter(instance.colorT)

        // Sliding Mini Player
        _binding?.slidingMiniPlayer?.miniPlayer?.setBackgroundColor(instance.colorB1)
        _binding?.slidingMiniPlayer?.miniPlayerCard?.background?.setTint(instance.colorB1)
        _binding?.slidingMiniPlayer?.miniTitle?.setTextColor(instance.colorT)
        _binding?.slidingMiniPlayer?.miniTitle?.isSelected = true
        _binding?.slidingMiniPlayer?.miniSubTitle?.setTextColor(instance.colorT2)
        _binding?.slidingMiniPlayer?.miniPlayLoad?.indeterminateDrawable?.setTint(instance.colorT)
        _binding?.slidingMiniPlayer?.miniPlay?.setColorFilter(instance.colorT)

        // The logo reloads only when a stream is shown.
        stream?.let { loadLogo(it) }

        (_binding?.leftGradient?.background?.mutate() as GradientDrawable?)?.colors = intArrayOf(UIResources.instance.colorB2, UIResources.instance.colorB1)
        (_binding?.rightGradient?.background?.mutate() as GradientDrawable?)?.colors = intArrayOf(UIResources.instance.colorB1, UIResources.instance.colorB2)
        _binding?.live?.setColorFilter(instance.colorT)
        _binding?.sliderFrameLayout?.background?.mutate()?.setTint(instance.colorB2)
        _binding?.channelDetailsView?.background?.mutate()?.setTint(UIResources.instance.colorB2)
        _binding?.slider?.background?.mutate()?.setTint(instance.colorT)
        // The seek bar's progress drawable is swapped for a dark or a light variant to match the
        // theme.
        if (UIResources.instance.isThemeDark()) {
            _binding?.progressBar?.setProgressDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.seekbar_progress_drawable_dark))
        } else {
            _binding?.progressBar?.setProgressDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.seekbar_progress_drawable_light))
        }
        _binding?.channelDetailsView?.applyTheme()
    }

    private fun streamIsPremiumAndUserNotSubscribed(stream: StreamInfo): Boolean {
        // True only when the stream is marked premium and ProfileManager reports no subscription.
        return stream.premiumContent && !ProfileManager.instance.isSubscribed()
    }

    private fun showStream(stream: StreamInfo) {
        // The field is assigned before refreshLayout, which reads this.stream throughout. The
        // video helper is told last.
        this.stream = stream
        refreshLayout()
        videoUtil?.showStream(stream)
    }

    private fun isLiveSeekingProgressInsideThreshold(progressEvent: ProgressEvent): Boolean {
        // Absolute distance between the bar and the event position, compared with
        // LIVE_SEEKING_THRESHOLD: a bar at 500 and an event at 490 gives 10, which is inside. The
        // !! throws if the binding is gone.
        return abs(_binding?.progressBar?.progress!! - progressEvent.position) <= LIVE_SEEKING_THRESHOLD
    }


    private fun refreshLayout() {
        // The favorite section starts hidden. The station lookup shows it only for streams without
        // a channel, and the channel lookup shows it for channel streams, so the two never both
        // set it.
        _binding?.favoriteSection?.setVisibility(View.GONE)
        stream?.stationID?.let { stationId ->
            stationSubscription?.dispose()
            // Each emitted station sets up content rating, and for live streams also the broadcast
            // button. The favorite toggle uses the favorite value of the emission it was bound
            // from and sends the opposite to StationsManager.
            stationSubscription = getStationObservable(stationId)?.subscribe({ station ->
                Log.d(TAG, "StationFragment loaded: $station")
                setupContentRating(station)
                if (stream?.live == true) {
                    setupZenoBroadcastButton(station)
                }

                if (stream?.channelId == null) {
                    _binding?.favoriteSection?.setVisibility(View.VISIBLE)
                    _binding?.favoriteSection?.setIsChecked(station.favorite)
                    _binding?.favoriteSection?.setOnClickListener {
                        StatisticsManager.getInstance().trackStationFavoriteAction(station)
                        StationsManager.getInstance().setFavoriteStatus(stationId, !station.favorite)
                    }
                }
            }, { e ->
                Log.e(TAG, "Failed to load station", e)
            })
        }
        stream?.channelId?.let { channelId ->
            channelSubscription?.dispose()
            // Same pattern for channels: the section is shown, checked from the emitted channel,
            // and a click sends the opposite of that channel's favorite value to ChannelsManager.
            channelSubscription = getChannelObservable(channelId)?.subscribe({ channel: Channel ->
                Log.d(TAG, "channel from player loaded: $channel")
                _binding?.favoriteSection?.setVisibility(View.VISIBLE)
                _binding?.favoriteSection?.setIsChecked(channel.favorite)
                _binding?.favoriteSection?.setOnClickListener {
                    StatisticsManager.getInstance().trackChannelFavoriteAction(channel)
                    ChannelsManager.getInstance().setFavoriteStatus(channelId, !channel.favorite)
                }
            }, { e ->
                Log.e(TAG, "Failed to load station", e)
            })
        }

        try {
            // Every refresh resets playback speed to 1.0 and ignores any error from doing so, then
            // refreshes the speed label.
            PlayerManager.getInstance().updateStreamSpeedRatio(1.0f)
        } catch (t: Throwable) {

        }
        _binding?.speedRatio?.updateText()

        // Live streams: the gradients and live badge appear, and the stop button and station name
        // are used. The bar is hidden first and shown again only when the stream can seek.
        if (stream?.live == true) {
            _binding?.progressBar?.setVisibility(View.GONE)
            _binding?.leftGradient?.setVisibility(View.VISIBLE)
            _binding?.rightGradient?.setVisibility(View.VISIBLE)
            _binding?.live?.setVisibility(View.VISIBLE)
            if (stream?.isSeekable == true) {
                _binding?.progressBar?.setVisibility(View.VISIBLE)
                // Max 0 marks the live range as unset. The progress handler then takes the first
                // positive position as the live edge.
                _binding?.progressBar?.setMax(0)
                _binding?.streamProgress?.setText("")
                _binding?.forwardLayout?.setVisibility(View.VISIBLE)
                _binding?.backwardLayout?.setVisibility(View.VISIBLE)
            } else {
                // Live streams that cannot seek hide the bar and both skip buttons, and reset
                // progress to 0.
                _binding?.progressBar?.setVisibility(View.GONE)
                _binding?.progressBar?.setProgress(0)
                _binding?.streamProgress?.setText("")
                _binding?.forwardLayout?.setVisibility(View.GONE)
                _binding?.backwardLayout?.setVisibility(View.GONE)
            }
            _binding?.stopBtn?.setVisibility(View.VISIBLE)
            _binding?.streamLength?.setText("")
            _binding?.name?.setText(stream?.stationName)
            _binding?.name?.setSelected(true)
            _binding?.miniPlayer?.miniSubTitle?.setText(stream?.stationName)
            _binding?.slidingMiniPlayer?.miniSubTitle?.setText(stream?.stationName)
            _binding?.speedRatio?.visibility = View.GONE
        } else {
            // On-demand streams: the bar's max is the duration in seconds, or 0 when it is
            // unknown, and the bar stays disabled until a progress event enables it. With a
            // duration of 1800, skipping forward from 1790 lands on 1800.
            _binding?.progressBar?.setVisibility(View.VISIBLE)
            _binding?.leftGradient?.setVisibility(View.GONE)
            _binding?.rightGradient?.setVisibility(View.GONE)
            _binding?.live?.setVisibility(View.GONE)
            _binding?.stopBtn?.setVisibility(View.GONE)
            _binding?.progressBar?.setVisibility(View.VISIBLE)
            _binding?.streamLength?.setText(DateUtil.secondsToString(stream?.duration ?: 0))
            // The length text is filled in but left hidden; the next progress event makes it
            // visible.
            _binding?.streamLength?.setVisibility(View.GONE)
            _binding?.progressBar?.setMax(stream?.duration?.toInt() ?: 0)
            _binding?.progressBar?.setEnabled(false)
            _binding?.streamProgress?.setText("")
            _binding?.name?.setText(stream?.channelName)
            _binding?.miniPlayer?.miniSubTitle?.setText(stream?.channelName)
            _binding?.slidingMiniPlayer?.miniSubTitle?.setText(stream?.channelName)
            _binding?.zenoBroadcast?.setVisibility(View.GONE)

            _binding?.forwardLayout?.setVisibility(View.VISIBLE)
            _binding?.backwardLayout?.setVisibility(View.VISIBLE)
            _binding?.speedRatio?.visibility = View.VISIBLE
        }

        // Each refresh returns the inner panel to collapsed.
        nestedSlidingUpPanelLayout?.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)

        // Channel details use the channel id when there is one; the station id is passed only for
        // streams without a channel.
        _binding?.channelDetailsView?.init(
            requireActivity(),
            stream?.channelId,
            if (stream?.channelId == null) stream?.stationID else null,
            true
        )

        try {


            var params = _binding?.logoContainer?.layoutParams as ConstraintLayout.LayoutParams?
            val windowManager =
                Common.getInstance().context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val squareContainerInitialHeight: Int
            // The window height in pixels comes from window metrics on API 30 and later and from
            // the default display's metrics before that.
            squareContainerInitialHeight =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    windowManager.currentWindowMetrics.bounds.height()
                } else {
                    val displayMetrics = DisplayMetrics()
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics)
                    displayMetrics.heightPixels
                }
            val metrics: DisplayMetrics = resources.displayMetrics
            // Pixels divided by density give dp, which picks a size tier. At 2400 px and density 3
            // the height is 800 dp, which lands in the below-920 tier.
            val screenHeightDp = squareContainerInitialHeight / metrics.density

            Log.d(TAG, "screenHeightDp: $screenHeightDp");
            // The two smallest tiers use fixed dp sizes, shrinking the panel height, the bottom
            // spacer, the four top buttons (32 dp or 36 dp) and a 260 dp logo container.
            if (screenHeightDp < 700f) {
                nestedSlidingUpPanelLayout?.setPanelHeight(Utils.convertDpToPixel(50))
                _binding?.bottomLayout?.getLayoutParams()?.height = Utils.convertDpToPixel(4)
                var buttonsSize = Utils.convertDpToPixel(32);
                _binding?.close?.getLayoutParams()?.height = buttonsSize;
                _binding?.close?.getLayoutParams()?.width = buttonsSize;
                _binding?.report?.getLayoutParams()?.height = buttonsSize;
                _binding?.report?.getLayoutParams()?.width = buttonsSize;
                _binding?.share?.getLayoutParams()?.height = buttonsSize;
                _binding?.share?.getLayoutParams()?.width = buttonsSize;
                _binding?.collapse?.getLayoutParams()?.height = buttonsSize;
                _binding?.collapse?.getLayoutParams()?.width = buttonsSize;
                params?.height = Utils.convertDpToPixel(260)
            } else if (screenHeightDp < 800f) {
                nestedSlidingUpPanelLayout?.setPanelHeight(Utils.convertDpToPixel(58))
                _binding?.bottomLayout?.getLayoutParams()?.height = Utils.convertDpToPixel(12)

                var buttonsSize = Utils.convertDpToPixel(36);
                _binding?.close?.getLayoutParams()?.height = buttonsSize;
                _binding?.close?.getLayoutParams()?.width = buttonsSize;
                _binding?.report?.getLayoutParams()?.height = buttonsSize;
                _binding?.report?.getLayoutParams()?.width = buttonsSize;
                _binding?.share?.getLayoutParams()?.height = buttonsSize;
                _binding?.share?.getLayoutParams()?.width = buttonsSize;
                _binding?.collapse?.getLayoutParams()?.height = buttonsSize;
                _binding?.collapse?.getLayoutParams()?.width = buttonsSize;
                params?.height = Utils.convertDpToPixel(260)
            } else if (screenHeightDp < 920f) {
                // From 800 dp upward, panel height and logo container scale with the pixel height.
                // At 2400 px this tier gives a 187 px panel and an 816 px container, with 42 dp
                // buttons.
                nestedSlidingUpPanelLayout?.setPanelHeight((squareContainerInitialHeight * 0.078f).toInt())
                params?.height = (squareContainerInitialHeight * 0.34f).toInt()

                var buttonsSize = Utils.convertDpToPixel(42);
                _binding?.close?.getLayoutParams()?.height = buttonsSize;
                _binding?.close?.getLayoutParams()?.width = buttonsSize;
                _binding?.report?.getLayoutParams()?.height = buttonsSize;
                _binding?.report?.getLayoutParams()?.width = buttonsSize;
                _binding?.share?.getLayoutParams()?.height = buttonsSize;
                _binding?.share?.getLayoutParams()?.width = buttonsSize;
                _binding?.collapse?.getLayoutParams()?.height = buttonsSize;
                _binding?.collapse?.getLayoutParams()?.width = buttonsSize;
                _binding?.bottomLayout?.getLayoutParams()?.height = Utils.convertDpToPixel(12)
            } else if (screenHeightDp < 1000f) {
                // The two largest tiers do not resize the four top buttons, which keep whatever
                // size their layout params already held.
                nestedSlidingUpPanelLayout?.setPanelHeight((squareContainerInitialHeight * 0.1f).toInt())
                params?.height = (squareContainerInitialHeight * 0.36f).toInt()
                _binding?.bottomLayout?.getLayoutParams()?.height = Utils.convertDpToPixel(14)
            } else {
                nestedSlidingUpPanelLayout?.setPanelHeight((squareContainerInitialHeight * 0.12f).toInt())
                params?.height = (squareContainerInitialHeight * 0.38f).toInt()
                _binding?.bottomLayout?.getLayoutParams()?.height = Utils.convertDpToPixel(14)
            }
            // The logo container's params are reassigned so the new height is applied; the other
            // views' params were changed in place.
            if (params != null) {
                _binding?.logoContainer?.setLayoutParams(params)
            }

        } catch (t: Throwable) {
            t.printStackTrace()
        }

        _binding?.header?.setText(stream?.name)
        _binding?.header?.setSelected(true)
        _binding?.miniPlayer?.miniTitle?.setText(stream?.name)
        _binding?.slidingMiniPlayer?.miniTitle?.setText(stream?.name)

        stream?.let {
            loadLogo(it)
        }


        // Audio without a visible pre-roll uses the normal outer panel height and notifies
        // onFragmentChanged. Video or a showing pre-roll uses the zn_main_pannel_height_youtube
        // dimension instead.
        if (!Utils.isVideo(stream) && !AdsManager.getInstance().isPreRollVideoVisible) {
            slidingUpPanelLayout?.setPanelHeight(resources.getDimensionPixelSize(R.dimen.zn_main_pannel_height))
            activity?.let { onFragmentChanged(it) }
        } else {
            slidingUpPanelLayout?.setPanelHeight(resources.getDimensionPixelSize(R.dimen.zn_main_pannel_height_youtube));
        }

        // The mini player follows the same video-or-pre-roll test as the outer panel height above.
        adjustMiniPlayerSize()
        _binding?.adInfoLabel?.setText(StringsManager.getInstance().getString(R.string.an_ad_info))
        // The ad-info row is shown only for live streams.
        _binding?.adInfoLayout?.setVisibility(if (stream?.live == true) View.VISIBLE else View.GONE)
    }

    private fun lockUi() {
        // While a pre-roll plays, the playback controls are disabled and drawn at half alpha. The
        // skip buttons are disabled, but the dimming goes on their surrounding layouts.
        _binding?.progressBar?.isEnabled = false
        _binding?.play?.isEnabled = false
        _binding?.play?.alpha = 0.5f
        _binding?.stopBtn?.isEnabled = false
        _binding?.stopBtn?.alpha = 0.5f
        _binding?.speedRatio?.isEnabled = false
        _binding?.speedRatio?.alpha = 0.5f
        _binding?.backwardButton?.isEnabled = false
        _binding?.backwardLayout?.alpha = 0.5f
        _binding?.forwardButton?.isEnabled = false
        _binding?.forwardLayout?.alpha = 0.5f
        _binding?.castBtn?.isEnabled = false
        _binding?.castBtn?.alpha = 0.5f
        _binding?.close?.isEnabled = false
        _binding?.close?.alpha = 0.5f
    }

    private fun unlockUi() {
        // Mirrors lockUi. The bar is enabled even for streams refreshLayout disabled it for; the
        // next progress event recomputes its enabled state.
        _binding?.progressBar?.isEnabled = true
        _binding?.play?.isEnabled = true
        _binding?.play?.alpha = 1.0f
        _binding?.stopBtn?.isEnabled = true
        _binding?.stopBtn?.alpha = 1.0f
        _binding?.speedRatio?.isEnabled = true
        _binding?.speedRatio?.alpha = 1.0f
        _binding?.backwardButton?.isEnabled = true
        _binding?.backwardLayout?.alpha = 1.0f
        _binding?.forwardButton?.isEnabled = true
        _binding?.forwardLayout?.alpha = 1.0f
        _binding?.castBtn?.isEnabled = true
        _binding?.castBtn?.alpha = 1.0f
        _binding?.close?.isEnabled = true
        _binding?.close?.alpha = 1.0f
    }

    /**
     * Adjusts the mini player size depending on whether the stream is video
     */
    private fun adjustMiniPlayerSize() {
        val miniPlayerLayoutParams = _binding?.miniPlayer?.miniPlayer?.layoutParams
        val miniImageLayoutParams = _binding?.miniPlayer?.miniImage?.layoutParams
        // The same video-or-pre-roll test as refreshLayout. The image is made INVISIBLE rather
        // than GONE, so it keeps its assigned width in the layout.
        if (!Utils.isVideo(stream) && !AdsManager.getInstance().isPreRollVideoVisible) {
            miniPlayerLayoutParams?.height = resources.getDimensionPixelSize(R.dimen.miniplayer_height)
            miniImageLayoutParams?.width = resources.getDimensionPixelSize(R.dimen.miniplayer_logo_size)
            _binding?.miniPlayer?.miniImage?.visibility = View.VISIBLE
        } else {
            miniPlayerLayoutParams?.height = resources.getDimensionPixelSize(R.dimen.video_player_mini_height)
            miniImageLayoutParams?.width = resources.getDimensionPixelSize(R.dimen.video_player_mini_width)
            _binding?.miniPlayer?.miniImage?.visibility = View.INVISIBLE
        }
    }

    private fun setupZenoBroadcastButton(station: Station) {
        val zenoLiveServerUrl = station.zenoLiveServerUrl
        val zenoLiveConferenceId = station.zenoLiveConferenceId
        // TextUtils.isEmpty is true for null as well as "", so a missing server url or conference
        // id hides the button.
        if (TextUtils.isEmpty(zenoLiveServerUrl) || TextUtils.isEmpty(zenoLiveConferenceId)) {
            _binding?.zenoBroadcast?.visibility = View.GONE
            return
        }

        _binding?.zenoBroadcast?.visibility = View.VISIBLE
        _binding?.zenoBroadcast?.setOnClickListener {
            openDialogFragment()
        }

        // Connecting enables the button with the active icon after 1000 ms; disconnecting or
        // ending a call disables it at once. After a call ends the manager is initialized again
        // with the same url and conference id.
        ZenoBroadcastManager.initialize(object: ConnectionUIListener {
            override fun zenoLiveDidConnect() {
                enableBroadcastButton(true, R.drawable.an_zeno_broadcast_active, 1000)
            }

            override fun zenoLiveDidDisconnect() {
                enableBroadcastButton(false, R.drawable.an_zeno_broadcast_inactive)
            }

            override fun zenoLiveCallEnded() {
                enableBroadcastButton(false, R.drawable.an_zeno_broadcast_inactive)
                context?.let {
                    ZenoBroadcastManager.getInstance()?.init(it, zenoLiveServerUrl, zenoLiveConferenceId)
                }
            }
        })

        // Initialization runs on every call, and refreshLayout reaches here for each station
        // emission of a live stream.
        context?.let {
            ZenoBroadcastManager.getInstance()?.init(it, zenoLiveServerUrl, zenoLiveConferenceId)
        }

        // The tutorial is attempted 5 s after the button is set up, and only if the view still
        // exists then.
        _binding?.zenoBroadcast?.postDelayed({
            showZenoBroadcastTutorialIfAvailable()
        }, DEFAULT_TUTORIAL_BROADCAST_MS)
    }

    private fun enableBroadcastButton(enable: Boolean, imageId: Int, delay: Int = 0) {
        // Clearing every pending message means the latest request wins. A disconnect within 1000
        // ms of a connect cancels the delayed enable, and the button ends disabled.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            _binding?.zenoBroadcast?.isEnabled = enable
            _binding?.zenoBroadcast?.setImageResource(imageId)
        }, delay.toLong())
    }

    private fun showZenoBroadcastTutorialIfAvailable() {
        // The tutorial is shown at most once per fragment instance, because the dialog field is
        // never reset to null. A paused fragment skips it, and this delayed call does not retry.
        if (ZenoBroadcastTutorialDialog.isTutorialAvailable() && zenoBroadcastTutorialDialog == null) {
            if (isPaused) {
                Log.d(TAG, "ZenoBroadcastTutorialDialog is available, but cannot show because is paused")
                return
            }

            Log.d(TAG, "showing ZenoBroadcastTutorialDialog")

            // The active icon is shown while the tutorial points at the button. The dismiss
            // callback restores the icon that matches the button's enabled state.
            _binding?.zenoBroadcast?.setImageResource(R.drawable.an_zeno_broadcast_active)
            zenoBroadcastTutorialDialog = ZenoBroadcastTutorialDialog.newInstance(
                _binding?.zenoBroadcast) {
                _binding?.zenoBroadcast?.let { button ->
                    val drawable = if (_binding?.zenoBroadcast?.isEnabled == true) {
                        R.drawable.an_zeno_broadcast_active
                    } else {
                        R.drawable.an_zeno_broadcast_inactive
                    }
                    button.setImageResource(drawable)
                }
            }
            zenoBroadcastTutorialDialog?.show(requireFragmentManager(), ZenoBroadcastTutorialDialog.TAG)
        } else {
            Log.d(TAG, "ZenoBroadcastTutorialDialog not available or already active")
        }
    }

    private fun openDialogFragment() {
        try {
            // The transaction goes on the back stack, so back dismisses the broadcast dialog. Any
            // failure, such as a detached fragment, is printed and ignored.
            val ft = requireActivity().supportFragmentManager.beginTransaction()
            ft.addToBackStack(null)
            val dialogFragment = ZenoBroadcastDialogFragment()
            dialogFragment.show(ft, "dialog")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    private fun loadLogo(streamInfo: StreamInfo) {

        // The branch depends on the field stream, not the argument, and the !! throws when it is
        // null or its live flag is. Both branches load the same logo into the same three views,
        // only in a different order.
        if (stream?.live!!) {
            GlideManager.getGlide(context, streamInfo.logo).into(_binding?.miniPlayer?.miniImage!!)
            GlideManager.getGlide(context, streamInfo.logo).into(_binding?.slidingMiniPlayer?.miniImage!!)
            GlideManager.getGlide(context, streamInfo.logo).into(_binding?.logoImageView!!)

        } else {
            GlideManager.getGlide(context, streamInfo.logo).into(_binding?.logoImageView!!)
            GlideManager.getGlide(context, streamInfo.logo).into(_binding?.miniPlayer?.miniImage!!)
            GlideManager.getGlide(context, streamInfo.logo).into(_binding?.slidingMiniPlayer?.miniImage!!)
        }

    }


    override fun onDestroyView() {
        // The router callback is removed first; the !! requires setupCast to have run. Clearing
        // the container disposes its subscriptions but keeps it usable.
        mMediaRouter!!.removeCallback(mMediaRouterCallback!!)
        subscriptions?.clear()
        realm?.close()
        adView?.destroy()
        // The lookups are disposed and nulled so a late emission cannot touch a destroyed view.
        stationSubscription?.dispose()
        stationSubscription = null
        channelSubscription?.dispose()
        channelSubscription = null
        // The close-ad timer is cancelled and the banner destroyed while the binding is still
        // available.
        _binding?.closeAdLayout?.removeCallbacks(closeAdsDelayedRunnable)
        bannerAdsViewWrapper?.destroy()

        super.onDestroyView()
        // The binding is nulled only after super.onDestroyView, so every cleanup step above can
        // still reach the views.
        _binding = null

    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {


    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

        // Seeks only when the user releases the thumb, to the bar's value in seconds. The !!
        // throws if no SeekBar is passed.
        PlayerManager.instance.seekTo(seekBar!!.progress.toLong())
    }

    override fun onCastStateChanged(state: Int) {
        Log.i(TAG, "cast state = $state")
        // Both branches only log; no cast state changes the UI.
        when (state) {
            CastState.NO_DEVICES_AVAILABLE -> {

            }
            else -> {
                Log.d(TAG, "found cast devices")
            }
        }

    }

    private fun streamById(streamId: String): Stream? {
        val realm = this.realm
        if (realm != null) {
            // $0 is a query parameter placeholder, escaped so Kotlin leaves it in the string; the
            // id is bound to it. Returns the first match, or null when there is none.
            return realm.query(Stream::class, "id == \$0", streamId).first().find()
        }

        return null

    }

    /**
     * Called for inner panel state changes. Expanding it freezes the outer panel's touch, shows
     * the status bar and sliding mini player, and removes the banner. Collapsing it restores touch
     * and hides those views.
     */
    fun onSubPanelStateChanged(newState: SlidingUpPanelLayout.PanelState?) {
        Log.d(TAG, "onSubPanelStateChanged $newState")
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout?.setTouchEnabled(false)
            _binding?.bottomSlidingView?.visibility = View.VISIBLE
            _binding?.statusBarView?.visibility = View.VISIBLE
            _binding?.slidingMiniPlayer?.root?.visibility = View.VISIBLE
            destroyBannerAd()
            if(!shouldShowChannelDetails()) {
                nestedSlidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
            }
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingUpPanelLayout?.setTouchEnabled(true)
            _binding?.statusBarView?.visibility = View.GONE
            _binding?.slidingMiniPlayer?.root?.visibility = View.GONE
            // A banner returns on the inner panel's collapse only while the outer panel is open.
            if (opened) {
                showBannerIfEligible()
            }
            if(!shouldShowChannelDetails()) {
                nestedSlidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
            }
        } else if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
        }
    }

    /**
     * Called for outer panel state changes. The mini player is enabled at the start of every call
     * and disabled again only on expand, so its click toggle works in every state except expanded.
     */
    fun onPanelStateChanged(newState: SlidingUpPanelLayout.PanelState?) {
        Log.d(TAG, "onPanelStateChanged: $newState")
        _binding?.miniPlayer?.miniPlayer?.isEnabled = true
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout?.setTouchEnabled(false)
            nestedSlidingUpPanelLayout?.setTouchEnabled(true)
            if (!shouldShowChannelDetails()) {
                nestedSlidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
            }
            // The banner is requested only on the transition into expanded. opened is set
            // afterwards, and the banner's load callback later reads opened as true and hides the
            // logo.
            if (!opened) {
                showBannerIfEligible()
            }
            opened = true
            _binding?.miniPlayer?.miniPlayer?.isEnabled = false
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingUpPanelLayout?.setTouchEnabled(true)
            // Collapsing the outer panel also collapses the inner one, clears opened and removes
            // the banner.
            nestedSlidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            opened = false
            destroyBannerAd()
        }
    }

    private fun showBannerIfEligible() {
        Log.d(TAG, "showBannerIfEligible()")
        // Shows the banner when eligible, and otherwise destroys any banner already present.
        if (isBannerEligible()) {
            Log.d(TAG, "banner is eligible. showing ad")
            showBannerAd()
        } else {
            Log.d(TAG, "banner not eligible. destroying ad")
            destroyBannerAd()
        }
    }

    private fun isBannerEligible(): Boolean {
        // Eligible only while attached to an activity, for non-video streams, and with no pre-roll
        // visible.
        return isAdded && activity != null && !Utils.isVideo(stream) && !AdsManager.instance.isPreRollVideoVisible
    }

    fun onSlide(offset: Float) {

        // Outer panel slide offsets are passed straight to the transformer.
        playerTransformerUtil?.onSlide(offset)
    }

    val transformerUtil: PlayerTransformerUtil? get() {
        return playerTransformerUtil
    }

    /**
     * An inner class so route events can update the fragment's route count and selected device.
     */
    private inner class MyMediaRouterCallback : MediaRouter.Callback() {
        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteAdded")
            mRouteCount++
        }

        override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteRemoved")
            mRouteCount--
        }

        override fun onRouteSelected(router: MediaRouter, info: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteSelected")
            // The selected device is read from the route's extras, and a long toast with fixed
            // text is shown.
            mSelectedDevice = CastDevice.getFromBundle(info.extras)
            Toast.makeText(context, "Connect to cast", Toast.LENGTH_LONG).show()
        }

        override fun onRouteUnselected(router: MediaRouter, info: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteUnselected: info=$info")
            mSelectedDevice = null
        }
    }

    private fun updateMetadata(event: TrackDataEvent) {
        Log.d(TAG, "updateMetadata:" + event.trackData.title)
        // The id check repeats the one in the track-data subscriber, because this runs later
        // through view.post. The track title replaces the name line and both mini titles, while
        // the header keeps the stream name.
        if (event.stream.id == stream?.id) {
            _binding?.name?.setText(event.trackData.title)
            _binding?.miniPlayer?.miniTitle?.text = event.trackData.title
            _binding?.slidingMiniPlayer?.miniTitle?.text = event.trackData.title
        }
    }
    /**
     * Returns true on every call, so the three callers never hide the inner panel.
     */
    fun shouldShowChannelDetails(): Boolean {
       return true
    }
}
