package com.garmefen.play.ui.player

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.SeekBar
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.facebook.ads.AdView
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.ads.banner.BannerAdCallback
import com.garmefen.play.ads.banner.BannerAdsViewWrapper
import com.garmefen.play.databinding.PlayerBinding
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.ProgressEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.AdConfig
import com.garmefen.play.ui.main.ContentFragment

/**
 * Player screen that owns the banner ad, the skip buttons, the mini player and the cast button. It
 * also reacts to seek bar and cast state events.
 */
class PlayerFragment : ContentFragment(), SeekBar.OnSeekBarChangeListener, CastStateListener {
    var _binding: PlayerBinding? = null
    private var opened = false
    private var adView: AdView? = null
    private var isPaused = false
    private var shouldShowBannerOnResume = false
    private var bannerAdsViewWrapper: BannerAdsViewWrapper? = null
    /**
     * Added directly to progressBar.progress and compared with progressBar.max, so it is in the
     * progress bar's units rather than seconds.
     */
    private val SKIP_SECONDS: Long = 10000
    private var mMediaRouteButton: MediaRouteButton? = null
    private var mMediaRouteSelector: MediaRouteSelector? = null
    var stream: StreamInfo? = null
    private var mMediaRouter: MediaRouter? = null
    private var slidingUpPanelLayout: SlidingUpPanelLayout? = null
    private var mMediaRouterCallback: MediaRouter.Callback? = null
    private val closeAdsDelayedRunnable = Runnable { this.onCloseAdsDelayElapsed() }
    private fun onCloseAdsDelayElapsed() {
        _binding?.closeAdLayout?.visibility = View.GONE
        _binding?.removeAdButton?.visibility = View.GONE
        // While paused, the banner is deferred and onResume shows it once the fragment is visible
        // again.
        if (isPaused)
            shouldShowBannerOnResume = true
        else
            showBannerAd()
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // The flag is cleared before showing, so one deferred request produces exactly one banner.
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
            _binding?.closeAdLayout?.visibility = View.GONE
            // A detached fragment has no activity to build the ad view from.
            if (!isAdded || activity == null) return
            if (!AdsManager.instance.hasBanner(AdConfig.PlacementEnum.PLAYER)) return

            // The previous wrapper is destroyed before being replaced, so only one banner wrapper
            // is alive at a time.
            bannerAdsViewWrapper?.destroy()
            bannerAdsViewWrapper =
                AdsManager.instance.createBannerMRecView(activity as Context, AdConfig.PlacementEnum.PLAYER)
            bannerAdsViewWrapper?.setBannerAdCallback(object : BannerAdCallback {
                override fun onBannerLoaded() {
                    // Posted to the view's queue so the visibility change runs on the UI thread.
                    // The binding is read again there because the view may be gone by then.
                    _binding?.closeAdLayout?.post {
                        // The logo is hidden only while the panel is opened. Otherwise it stays as
                        // it was.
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
            _binding?.bannerContainer?.removeAllViews()
            _binding?.bannerContainer?.addView(bannerAdsViewWrapper?.bannerView)
            _binding?.bannerContainer?.bringToFront()
            bannerAdsViewWrapper?.loadAd()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun destroyBannerAd() {
        // The pending close-delay runnable is cancelled so it cannot bring a banner back after
        // teardown.
        _binding?.closeAdLayout?.removeCallbacks(closeAdsDelayedRunnable)
        _binding?.closeAdLayout?.visibility = View.GONE
        _binding?.removeAdButton?.visibility = View.GONE
        adView?.destroy()
        _binding?.bannerContainer?.removeAllViews()
        _binding?.logoImageView?.visibility = View.VISIBLE
    }

    private fun setupMiniPlayer() {
        _binding?.miniPlayer?.miniPlayer?.setOnTouchListener(MiniPlayerTouchListener(activity))

        _binding?.miniPlayer?.miniPlayer?.setOnClickListener {
            // Any state other than COLLAPSED (expanded, dragging, anchored) collapses the panel.
            if (slidingUpPanelLayout?.panelState === SlidingUpPanelLayout.PanelState.COLLAPSED )
                slidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
            else
                slidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }
    }

    private fun setupSkipButton(b: View, forward: Boolean) {
        val anim = createSkipObjectAnimator(b, forward)

        b.setOnClickListener {
            if (forward) {
                // The same clamped target goes to updateProgress and then to seekTo. For example,
                // progress 55000 with max 60000 gives 60000. The `!!` throws if the binding is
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
                PlayerManager.instance.seekTo(
                    Math.min(
                        _binding?.progressBar?.progress?.toLong()?.plus(SKIP_SECONDS)!!,
                        _binding?.progressBar?.max?.toLong()!!
                    )
                )
            } else {
                // Clamped at zero, so progress 4000 seeks to 0.
                PlayerManager.instance.updateProgress(
                    ProgressEvent(
                        stream,
                        Math.max(_binding?.progressBar?.progress?.toLong()?.minus(SKIP_SECONDS)!!, 0L)
                    )
                )
                PlayerManager.instance.seekTo(
                    Math.max(
                        _binding?.progressBar?.progress?.toLong()?.minus(SKIP_SECONDS)!!,
                        0L
                    )
                )
            }

            // One animator per button, so a tap during the swing does not restart it.
            if (!anim.isRunning) {
                anim.start()
            }
        }
    }

    //Rotate animation
    private fun createSkipObjectAnimator(v: View, forward: Boolean): ObjectAnimator {
        val angle = if (forward) 45.0f else -45.0f
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            v,
            PropertyValuesHolder.ofFloat(View.ROTATION, angle)
        )
        // One reverse repeat rotates to ±45° and back to rest, taking 400 ms in total.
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
            // The button is only dimmed, and the router setup below still runs.
            _binding?.castBtn?.alpha = 0.5f
        }

        // Set up the media router and attach it to the route button
        mMediaRouter = MediaRouter.getInstance(Common.instance.context)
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
        // Requires the binding and castBtn to exist, otherwise this throws.
        mMediaRouteButton!!.setRouteSelector(mMediaRouteSelector!!)
        mMediaRouter!!.addCallback(mMediaRouteSelector!!, mMediaRouterCallback!!, 0x04)
    }

    companion object {
        fun getNestedSlidingUpPanelLayout(): SlidingUpPanelLayout? {
            return nestedSlidingUpPanelLayout
        }

        fun setNestedSlidingUpPanelLayout(nestedSlidingUpPanelLayout: SlidingUpPanelLayout?) {
            Companion.nestedSlidingUpPanelLayout = nestedSlidingUpPanelLayout
        }

        /**
         * Held in the companion, so it is shared by every PlayerFragment and outlives any single
         * instance.
         */
        private var nestedSlidingUpPanelLayout: SlidingUpPanelLayout? = null
    }
}
