package com.garmefen.play.ui.player

import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import androidx.mediarouter.media.MediaRouter
import com.facebook.ads.AdView
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.garmefen.play.Utils
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.ads.banner.BannerAdsViewWrapper
import com.garmefen.play.data.GlideManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.databinding.PlayerBinding
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.media.TrackDataEvent
import com.garmefen.play.ui.main.ContentFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class PlayerFragment : ContentFragment(), SeekBar.OnSeekBarChangeListener, CastStateListener {

    private var playerTransformerUtil: PlayerTransformerUtil? = null
    var stream: StreamInfo? = null
    private var mSelectedDevice: CastDevice? = null
    private var subscriptions: CompositeDisposable? = null
    private var stationSubscription: Disposable? = null
    private var channelSubscription: Disposable? = null
    private var slidingUpPanelLayout: SlidingUpPanelLayout? = null
    var _binding: PlayerBinding? = null
    private var mMediaRouter: MediaRouter? = null
    private var mMediaRouterCallback: MediaRouter.Callback? = null
    private var mRouteCount = 0
    private var bannerAdsViewWrapper: BannerAdsViewWrapper? = null
    private var adView: AdView? = null
    private var opened = false
    val isOpened: Boolean get() = opened


    private fun loadLogo(streamInfo: StreamInfo) {

        // Needs stream and its live flag to be non-null and the binding to be set, or the !!
        // operators throw. Both branches load the same logo into the same three views.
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
        // Throws unless the media router and its callback were both set before the view is
        // destroyed.
        mMediaRouter!!.removeCallback(mMediaRouterCallback!!)
        subscriptions?.clear()
        getRealm()?.close()
        adView?.destroy()
        stationSubscription?.dispose()
        stationSubscription = null
        channelSubscription?.dispose()
        channelSubscription = null
        _binding?.closeAdLayout?.removeCallbacks(closeAdsDelayedRunnable)
        bannerAdsViewWrapper?.destroy()

        super.onDestroyView()
        // The binding is cleared only after super.onDestroyView(), so the closeAdLayout view is
        // still reachable when its pending runnable is removed.
        _binding = null

    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {


    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

        // Seeks once, when the finger lifts, rather than on every progress change while dragging.
        PlayerManager.instance.seekTo(seekBar!!.progress)
    }

    override fun onCastStateChanged(state: Int) {
        Log.i(TAG, "cast state = $state")
        when (state) {
            CastState.NO_DEVICES_AVAILABLE -> {

            }
            else -> {
                Log.d(TAG, "found cast devices")
            }
        }

    }

    private fun streamById(streamId: String): Stream? {
        val realm = getRealm()
        if (realm != null) {
            // Returns the first stream with this id, or null when there is no match or no realm.
            return realm.query(Stream::class, "id == \$0", streamId).first().find()
        }

        return null

    }


    companion object {
        //activity wide nested pane
        var nestedSlidingUpPanelLayout: SlidingUpPanelLayout? = null
    }

    /**
     * This handles the nested panel. Expanding it locks the outer panel and drops the banner.
     * Collapsing it brings the banner back only while the outer player is open.
     */
    fun onSubPanelStateChanged(newState: SlidingUpPanelLayout.PanelState) {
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
     * opened tracks whether the outer panel is expanded. The banner is requested only on the
     * change from closed to expanded, so repeated EXPANDED events do not reload it.
     */
    fun onPanelStateChanged(newState: SlidingUpPanelLayout.PanelState) {
        Log.d(TAG, "onPanelStateChanged: $newState")
        // Re-enabled on every state change and disabled only when expanded, so tapping the mini
        // player works everywhere except the fully open player.
        _binding?.miniPlayer?.miniPlayer?.isEnabled = true
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout?.setTouchEnabled(false)
            nestedSlidingUpPanelLayout?.setTouchEnabled(true)
            if (!shouldShowChannelDetails()) {
                nestedSlidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
            }
            if (!opened) {
                showBannerIfEligible()
            }
            opened = true
            _binding?.miniPlayer?.miniPlayer?.isEnabled = false
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingUpPanelLayout?.setTouchEnabled(true)
            // Collapsing the outer panel also collapses the nested one, so it does not stay
            // expanded behind the mini player.
            nestedSlidingUpPanelLayout?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            opened = false
            destroyBannerAd()
        }
    }

    private fun showBannerIfEligible() {
        Log.d(TAG, "showBannerIfEligible()")
        if (isBannerEligible()) {
            Log.d(TAG, "banner is eligible. showing ad")
            showBannerAd()
        } else {
            Log.d(TAG, "banner not eligible. destroying ad")
            destroyBannerAd()
        }
    }

    private fun isBannerEligible(): Boolean {
        // A banner needs an attached fragment, a non-video stream and no pre-roll video on screen.
        return isAdded && activity != null && !Utils.isVideo(stream) && !AdsManager.instance.isPreRollVideoVisible()
    }

    fun onSlide(offset: Float) {

        playerTransformerUtil?.onSlide(offset)
    }

    fun getTransformerUtil(): PlayerTransformerUtil? {
        return playerTransformerUtil
    }

    private inner class MyMediaRouterCallback : MediaRouter.Callback() {
        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteAdded")
            // mRouteCount is the number of routes added minus those removed since this callback
            // began receiving events.
            mRouteCount++
        }

        override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteRemoved")
            mRouteCount--
        }

        override fun onRouteSelected(router: MediaRouter, info: MediaRouter.RouteInfo) {
            Log.d(TAG, "onRouteSelected")
            // Remembers the device of the chosen route until it is unselected.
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
        // Events for any other stream are dropped, so a late event from an earlier stream cannot
        // overwrite the current titles.
        if (event.stream.id == stream?.id) {
            _binding?.name?.setText(event.trackData.title)
            _binding?.miniPlayer?.miniTitle?.text = event.trackData.title
            _binding?.slidingMiniPlayer?.miniTitle?.text = event.trackData.title
        }
    }

    private val closeAdsDelayedRunnable = Runnable { }
    fun shouldShowChannelDetails(): Boolean {
       return true
    }
}
