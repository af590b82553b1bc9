/*
 * Switches one video frame between an ExoPlayer view, a YouTube fragment, a Dailymotion container
 * and a plain VideoView used for pre-rolls, and sizes it for fullscreen. The constructor looks up
 * the views and shares several of them through static fields on VideoPlayersViewUtils. It also
 * adds the YouTube fragment, subscribes to the leanback and fullscreen buses, and leaves the
 * player hidden. showStream then shows or hides the player for each stream, and adjustVideoUI
 * re-lays out the frame whenever a fullscreen status arrives. An orientation listener turns device
 * tilt into fullscreen requests, and clean must be called at the end to stop it and release the
 * subscriptions and fragment.
 */
package com.garmefen.play.ui.player

import android.graphics.Color
import android.provider.Settings
import android.util.Log
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.media3.ui.PlayerView
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.Stream
import com.garmefen.play.ui.player.busevents.FullScreenRequestBus
import com.garmefen.play.ui.player.busevents.FullScreenStatusBus
import com.garmefen.play.ui.player.busevents.LeanBackStatusBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The fragment must be non-null and already have its view: the constructor dereferences both with
 * !!. After clean, playerFragment is null and every other method that uses !! on it would throw.
 */
class PlayerViewVideoUtil(playerFragment: PlayerFragment?) {
    private val mainView: ViewGroup
    private val videoFrame: RelativeLayout
    private val youtubeLayout: View
    private val miniPlayer: View
    /**
     * The view is detached from videoFrame during setup and re-attached only for streams that are
     * neither YouTube nor Dailymotion.
     */
    private val exoView: PlayerView?
    private val videoOverlay: View
    private val miniButtonPlay: ImageView
    private val bottomStreamName: TextView
    private val bottomChannelName: TextView
    private val dmPlayerContainer: FrameLayout
    private val progressBar: SeekBar
    private val videoView: VideoView
    private val videoFrameInside: View
    /**
     * Captured once here; the fullscreen sizing takes their max and min, so the orientation at
     * construction does not matter.
     */
    private val displayHeight: Int
    private val displayWidth: Int
    private var playerFragment: PlayerFragment?
    private var youtubeFragment: YouTubePlayerSupportFragment? = null
    private var orientationEventListener: OrientationEventListener? = null
    private var fullScreenStatusSubscription: Disposable? = null
    private var leanbackStatusSubscription: Disposable? = null
    /**
     * Last value received from FullScreenStatusBus; adjustVideoUI picks its branch from it.
     */
    private var fullScreen: Boolean = false
    private val logo_container: View

    /**
     * 0 means no accepted orientation yet; 1 to 4 follow the angle mapping in the listener.
     */
    private var currentOrientation: Int = 0
    private var orientationAngle: Int
    private var lastOrientationChange: Long = 0

    init {
        this.playerFragment = playerFragment
        // Starting at 1000 means any real angle (0 to 359) differs by more than 20, so the first
        // orientation change passes the angle check.
        orientationAngle = 1000
        val v = playerFragment!!.view
        mainView = v?.findViewById<View>(R.id.mainView) as ViewGroup
        videoFrame = v!!.findViewById(R.id.video_frame)
        youtubeLayout = v.findViewById(R.id.youtube_fragment)
        miniPlayer = v.findViewById(R.id.miniPlayer)
        exoView = v.findViewById(R.id.exo_view)
        videoOverlay = v.findViewById(R.id.overlay)
        miniButtonPlay = v.findViewById(R.id.miniPlay)
        bottomStreamName = v.findViewById(R.id.header)
        bottomChannelName = v.findViewById(R.id.name)
        dmPlayerContainer = v.findViewById(R.id.dm_player_view)
        progressBar = v.findViewById(R.id.progressBar)

        videoView = v.findViewById(R.id.videoView)
        videoFrameInside = v.findViewById(R.id.video_frame_inside)
        // These static fields are shared outside this class; clean clears only exoPlayerView among
        // them.
        VideoPlayersViewUtils.videoView = videoView
        VideoPlayersViewUtils.videoFrame = videoFrame

        ViewCompat.setTranslationZ(progressBar, 2f)

        val displayMetrics = this.playerFragment!!.requireContext().resources.displayMetrics

        displayHeight = displayMetrics.heightPixels
        displayWidth = displayMetrics.widthPixels

        logo_container = v.findViewById(R.id.logo_container)

        prepareVideoPlayer()
        // prepareVideoPlayer creates the listener and then disables it through hideVideoPlayer, so
        // it is enabled again here; the callback ignores tilt while no video is shown.
        orientationEventListener!!.enable()
    }

    fun clean() {
        Log.d(TAG, "clean")
        if (orientationEventListener != null) {
            orientationEventListener!!.disable()
        }

        if (fullScreenStatusSubscription != null) {
            fullScreenStatusSubscription!!.dispose()
        }

        if (leanbackStatusSubscription != null) {
            leanbackStatusSubscription!!.dispose()
        }

        // When youtubeFragment is already null, the elvis return ends clean here, before the
        // remaining fields are cleared.
        val fragmentManager = playerFragment!!.requireFragmentManager()
        fragmentManager.beginTransaction().remove(youtubeFragment ?: return).commitAllowingStateLoss()

        youtubeFragment = null
        VideoPlayersViewUtils.exoPlayerView = null
        playerFragment = null
    }

    /**
     * Shows the frame for the current entry, then hides the inner frame so only the VideoView
     * shows on a black background.
     */
    fun setupPreRoll() {
        showVideoPlayer()
        videoFrameInside.visibility = View.GONE
        videoFrame.setBackgroundColor(Color.BLACK)
        videoView.visibility = View.VISIBLE
    }

    fun closePreRoll() {
        videoFrame.setBackgroundColor(Color.BLACK)
        videoView.stopPlayback()
        videoView.visibility = View.GONE
    }

    private fun showVideoPlayer() {
        Log.d(TAG, "showVideoPlayer " + entry?.type)
        // Runs first so the frame size and controller state match the current fullScreen value
        // before any player is revealed.
        adjustVideoUI()

        miniPlayer.bringToFront()
        videoFrame.bringToFront()
        videoFrame.visibility = View.VISIBLE
        // Both sides are lowercased, so the type matches regardless of case; a null entry or type
        // falls through to the ExoPlayer branch.
        val type = entry?.type?.toLowerCase()
        if (type == Stream.TypeEnum.YOUTUBE.toString().toLowerCase()) {
            videoFrame.removeView(exoView)
            videoOverlay.visibility = View.INVISIBLE

            dmPlayerContainer.visibility = View.GONE

            youtubeLayout.visibility = View.VISIBLE
            val fragmentManager = playerFragment!!.requireFragmentManager()
            // Each branch returns from the whole method if youtubeFragment is null, which skips
            // the steps after the if chain.
            fragmentManager.beginTransaction().show(youtubeFragment ?: return).commitAllowingStateLoss()
        } else if (type == Stream.TypeEnum.DAILYMOTION.toString().toLowerCase()) {
            playerFragment!!.fragmentManager!!.beginTransaction().hide(youtubeFragment ?: return).commitAllowingStateLoss()
            youtubeLayout.visibility = View.INVISIBLE
            videoFrame.removeView(exoView)
            videoOverlay.visibility = View.INVISIBLE

            dmPlayerContainer.visibility = View.VISIBLE
        } else {
            // Re-added only when detached, because adding a view that already has a parent throws
            // IllegalStateException. Index 0 keeps it behind the overlay.
            if (exoView!!.parent == null) {
                videoFrame.addView(exoView, 0)
            }
            videoOverlay.visibility = View.VISIBLE

            dmPlayerContainer.visibility = View.GONE

            playerFragment!!.fragmentManager!!.beginTransaction().hide(youtubeFragment ?: return).commitAllowingStateLoss()
        }

        orientationEventListener!!.enable()
        playerFragment!!.transformerUtil?.showVideoPlayer()

        // Video mode allows longer titles; hideVideoPlayer sets both back to one line.
        bottomStreamName.maxLines = 3
        bottomChannelName.maxLines = 2

        logo_container.visibility = View.INVISIBLE
    }

    private var entry: StreamInfo? = null

    /**
     * The entry is stored before branching because showVideoPlayer and the orientation listener
     * both read it.
     */
    internal fun showStream(stream: StreamInfo) {
        this.entry = stream
        if (Utils.isVideo(this.entry)) {
            showVideoPlayer()
        } else {
            hideVideoPlayer()
        }
    }

    internal fun onPanelClosed() {
        videoFrame.isClickable = false
    }

    internal fun onPanelOpened() {
        videoFrame.isClickable = true
    }

    private fun hideVideoPlayer() {
        miniButtonPlay.isClickable = true
        // The mini play button is hidden only while the panel is open.
        if (playerFragment!!.isOpened) {
            miniButtonPlay.visibility = View.GONE
        }

        miniPlayer.bringToFront()
        // Removing and re-adding at index 0 puts the frame at the bottom of mainView's drawing
        // order, undoing the bringToFront in showVideoPlayer.
        mainView.removeView(videoFrame)
        mainView.addView(videoFrame, 0)
        videoFrame.visibility = View.INVISIBLE
        orientationEventListener!!.disable()

        bottomStreamName.maxLines = 1
        bottomChannelName.maxLines = 1

        playerFragment!!.transformerUtil?.hideVideoPlayer()

        logo_container?.visibility = View.VISIBLE
    }

    /**
     * The body runs inside videoFrame.run, so the elvis return below exits prepareVideoPlayer
     * itself and skips the listener and subscriptions.
     */
    private fun prepareVideoPlayer() = videoFrame.run {
        background = null
        removeView(exoView)
        VideoPlayersViewUtils.exoPlayerView = exoView

        youtubeFragment = YouTubePlayerSupportFragment()
        (playerFragment!!.fragmentManager!!.beginTransaction()
            .add(R.id.youtube_fragment, youtubeFragment ?: return)
                .commitAllowingStateLoss())
        VideoPlayersViewUtils.youtubeFragment = youtubeFragment

        VideoPlayersViewUtils.dmPlayerContainer = dmPlayerContainer

        orientationEventListener = object : OrientationEventListener(playerFragment!!.context) {
            override fun onOrientationChanged(angle: Int) {
                if (this@PlayerViewVideoUtil.playerFragment == null) return
                // Does nothing when system auto-rotate is off; a missing setting defaults to 0,
                // which counts as off.
                if (Settings.System.getInt(this@PlayerViewVideoUtil.playerFragment!!.context!!.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                    return
                }
                // ignore unknown orientation (negative angle)
                if (angle < 0) return
                // only react while the panel is opened and a video is shown
                if (!this@PlayerViewVideoUtil.playerFragment!!.isOpened || !Utils.isVideo(
                        this@PlayerViewVideoUtil.entry
                )) return
                // Angles 60, 135, 225 and 315 match no range and leave 0. That posts nothing, but
                // if accepted below it still updates the stored angle, orientation and time.
                var orientation = 0
                if (angle > 315 || angle < 60) {
                    // portrait
                    orientation = 1
                } else if (angle in 61..134) {
                    // landscape left
                    orientation = 2
                } else if (angle in 136..224) {
                    // reverse portrait
                    orientation = 3
                } else if (angle in 226..314) {
                    // landscape right
                    orientation = 4
                }
                println("onOrientationChanged(): $orientation")
                if (currentOrientation != orientation) {
                    // A change is accepted only if the angle moved more than 20 degrees since the
                    // last accepted one and at least 2000 ms have passed. Example:
                    // orientationAngle is 10 and the device turns to 80, giving orientation 2 and
                    // a difference of 70, so true is posted if the delay has passed. Orientation 3
                    // is recorded but posts nothing.
                    if (Math.abs(angle - orientationAngle) > 20 && System.currentTimeMillis() - lastOrientationChange > MIN_ORIENTATION_CHANGE_DELAY) {
                        orientationAngle = angle
                        currentOrientation = orientation
                        lastOrientationChange = System.currentTimeMillis()
                        when (currentOrientation) {
                            1 -> FullScreenRequestBus.getInstance().post( false)
                            2, 4 -> FullScreenRequestBus.getInstance().post( true)
                        }
                    }
                }
            }
        }

        // Leanback mode hides the ExoPlayer controls; updates are moved to the main thread because
        // they touch a view.
        leanbackStatusSubscription = LeanBackStatusBus.getInstance().observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ b -> exoView!!.useController = !b }) { throwable -> throwable.printStackTrace() }

        // Unlike the leanback subscription there is no observeOn here, so adjustVideoUI runs on
        // whichever thread the bus emits on.
        fullScreenStatusSubscription = FullScreenStatusBus.getInstance().observe()
            .subscribe( { b ->
                Log.d(TAG, "setFullScreen=" + b)
                fullScreen = b
                adjustVideoUI()
            }) { throwable -> Log.e(TAG, "Could not handle full screen status subscription...", throwable) }

        hideVideoPlayer()
    }

    private fun adjustVideoUI() {
        // The cast requires videoFrame's layout params to be ConstraintLayout.LayoutParams; any
        // other parent type throws ClassCastException.
        val params = videoFrame.layoutParams as ConstraintLayout.LayoutParams
        if (!fullScreen) {
            videoFrame.setBackgroundColor(Color.TRANSPARENT)
            videoFrame.background = null
            videoFrame.postInvalidate()
            videoFrame.requestLayout()
            playerFragment?.transformerUtil?.onSlide(1.0f)
            miniPlayer.visibility = View.VISIBLE
            // The progress bar is switched only between VISIBLE and INVISIBLE; a GONE bar stays
            // GONE in both modes.
            if (progressBar.visibility == View.INVISIBLE) {
                progressBar.visibility = View.VISIBLE
            }

            exoView!!.useController = false
        } else {
            videoFrame.setBackgroundColor(Color.BLACK)

            videoFrame.visibility = View.VISIBLE
            var heightPadding = Utils.getStatusBarHeight(videoFrame.context)
            val context = videoFrame.context
            val bottomPadding = Utils.getNavigationBarHeight(context)
            // Forces landscape size. Example: a 1080x2340 display with a 63 px status bar and a
            // 126 px navigation bar gives 2340x1017 for YouTube and 2466x1080 for other streams.
            var maxSize = Math.max(displayHeight, displayWidth)
            var minSize = Math.min(displayHeight, displayWidth)
            if (Utils.isYoutube(entry?.type)) {
                minSize -= heightPadding
            } else {
                maxSize += bottomPadding
            }

            params.topMargin = 0
            params.height = minSize
            params.width = maxSize

            miniPlayer.visibility = View.GONE

            exoView!!.useController = true
            if (progressBar.visibility == View.VISIBLE) {
                progressBar.visibility = View.INVISIBLE
            }
        }
    }

    companion object {
        /**
         * Minimum time in milliseconds between accepted orientation changes.
         */
        private const val MIN_ORIENTATION_CHANGE_DELAY = 2000L
        internal const val TAG = "PlayerViewVideoUtil"
    }
}
