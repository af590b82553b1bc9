package com.garmefen.play.ui.player

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.cast.framework.CastStateListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.ads.AdsManager
import com.garmefen.play.data.realm.model.Channel
import com.garmefen.play.data.station.ChannelsManager
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.databinding.PlayerBinding
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.DateUtil
import com.garmefen.play.ui.main.ContentFragment
import com.garmefen.play.ui.onFragmentChanged
import io.reactivex.disposables.Disposable

class PlayerFragment : ContentFragment(), SeekBar.OnSeekBarChangeListener, CastStateListener {
    var stream: StreamInfo? = null
    private var _binding: PlayerBinding? = null

    private var stationSubscription: Disposable? = null
    private var channelSubscription: Disposable? = null

    private var slidingUpPanelLayout: SlidingUpPanelLayout? = null


    /**
     * Rebuilds the whole player UI from the current stream. Every view access goes through the
     * nullable binding, so a call after the binding is cleared does nothing to the views.
     */
    private fun refreshLayout() {
        // Favorite stays hidden until a station or channel load finishes. If the stream has a
        // channel ID, the channel callback owns the favorite section and the station callback
        // leaves it alone.
        _binding?.favoriteSection?.setVisibility(View.GONE)
        stream?.stationID?.let { stationId ->
            stationSubscription?.dispose()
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
                        // Toggles from the favorite value captured when this station was emitted,
                        // not from the current checkbox state.
                        StationsManager.getInstance().setFavoriteStatus(stationId, !station.favorite)
                    }
                }
            }, { e ->
                Log.e(TAG, "Failed to load station", e)
            })
        }
        stream?.channelId?.let { channelId ->
            channelSubscription?.dispose()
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

        // Playback speed resets to 1.0 on every refresh. A failure here is swallowed so the rest
        // of the layout still runs.
        try {
            PlayerManager.getInstance().updateStreamSpeedRatio(1.0f)
        } catch (t: Throwable) {

        }
        _binding?.speedRatio?.updateText()

        if (stream?.live == true) {
            _binding?.progressBar?.setVisibility(View.GONE)
            _binding?.leftGradient?.setVisibility(View.VISIBLE)
            _binding?.rightGradient?.setVisibility(View.VISIBLE)
            _binding?.live?.setVisibility(View.VISIBLE)
            // A seekable live stream shows the bar with max 0 and empty progress text.
            // Non-seekable live streams hide the bar and the skip controls.
            if (stream?.isSeekable() == true) {
                _binding?.progressBar?.setVisibility(View.VISIBLE)
                _binding?.progressBar?.setMax(0)
                _binding?.streamProgress?.setText("")
                _binding?.forwardLayout?.setVisibility(View.VISIBLE)
                _binding?.backwardLayout?.setVisibility(View.VISIBLE)
            } else {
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
            _binding?.progressBar?.setVisibility(View.VISIBLE)
            _binding?.leftGradient?.setVisibility(View.GONE)
            _binding?.rightGradient?.setVisibility(View.GONE)
            _binding?.live?.setVisibility(View.GONE)
            _binding?.stopBtn?.setVisibility(View.GONE)
            _binding?.progressBar?.setVisibility(View.VISIBLE)
            // A null duration shows as 0 seconds. The text is set even though the view is hidden
            // right after.
            _binding?.streamLength?.setText(DateUtil.secondsToString(stream?.duration ?: 0))
            _binding?.streamLength?.setVisibility(View.GONE)
            // Duration is truncated to Int for the bar maximum; null gives 0.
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

        // The nested panel is collapsed on every refresh, whatever its previous state.
        nestedSlidingUpPanelLayout?.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)

        _binding?.channelDetailsView?.init(
            requireActivity(),
            stream?.channelId,
            if (stream?.channelId == null) stream?.stationID else null,
            true
        )

        try {


            var params = _binding?.logoContainer?.layoutParams as ConstraintLayout.LayoutParams?
            val windowManager =
                Common.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Window height in pixels. API 30+ reads the current window bounds; older versions
            // read the default display metrics.
            val squareContainerInitialHeight: Int
            squareContainerInitialHeight =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    windowManager.currentWindowMetrics.bounds.height()
                } else {
                    val displayMetrics = DisplayMetrics()
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics)
                    displayMetrics.heightPixels
                }
            val metrics: DisplayMetrics = resources.displayMetrics
            // Example: 2340 px at density 3.0 gives 780 dp, which takes the second tier.
            val screenHeightDp = squareContainerInitialHeight / metrics.density

            Log.d(TAG, "screenHeightDp: $screenHeightDp");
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
            } else if (squareContainerInitialHeight < 920) {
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
            } else if (squareContainerInitialHeight < 1000) {
                nestedSlidingUpPanelLayout?.setPanelHeight((squareContainerInitialHeight * 0.1f).toInt())
                params?.height = (squareContainerInitialHeight * 0.36f).toInt()
                _binding?.bottomLayout?.getLayoutParams()?.height = Utils.convertDpToPixel(14)
            } else {
                nestedSlidingUpPanelLayout?.setPanelHeight((squareContainerInitialHeight * 0.12f).toInt())
                params?.height = (squareContainerInitialHeight * 0.38f).toInt()
                _binding?.bottomLayout?.getLayoutParams()?.height = Utils.convertDpToPixel(14)
            }
            // Assigning the params back makes the view request a new layout with the changed
            // height.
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


        // The standard panel height applies only when the stream is not video and no pre-roll
        // video ad is visible. Otherwise the taller video height is used.
        if (!Utils.isVideo(stream) && !AdsManager.getInstance().isPreRollVideoVisible()) {
            slidingUpPanelLayout?.setPanelHeight(resources.getDimensionPixelSize(R.dimen.zn_main_pannel_height))
            activity?.let { onFragmentChanged(it) }
        } else {
            slidingUpPanelLayout?.setPanelHeight(resources.getDimensionPixelSize(R.dimen.zn_main_pannel_height_youtube));
        }

        adjustMiniPlayerSize()
        _binding?.adInfoLabel?.setText(StringsManager.getInstance().getString(R.string.an_ad_info))
        // The ad info row is shown only for live streams.
        _binding?.adInfoLayout?.setVisibility(if (stream?.live == true) View.VISIBLE else View.GONE)
    }

    companion object {
        /**
         * Shared across all instances through the companion, so every player fragment resizes and
         * collapses the same nested panel.
         */
        var nestedSlidingUpPanelLayout: SlidingUpPanelLayout? = null
    }
}
