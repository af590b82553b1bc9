/*
 * Drives a collapsible player layout from one slide offset, where 0 is the collapsed mini player
 * and 1 is fully expanded. The constructor reads the mini video size and status bar height from
 * resources. It then installs a one-shot layout listener that builds the video transformer and an
 * insets listener that tracks the real status bar height, and posts an initial expansion. Each
 * onSlide call scales and moves the video through the transformer, repositions and fades the top
 * controls, and switches their visibility and enabled state. It stores the offset so
 * updateVideoSize and showVideoPlayer can reapply it.
 */
package com.garmefen.play.ui.player

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.garmefen.play.R
import com.garmefen.play.Utils

class PlayerTransformerUtil(private val view: View,
                            private val videoFrame: View,
                            private val collapse: View,
                            private val share: View,
                            private val report: View,
                            private val close: View,
                            private val miniPlay: View,
                            private val topLayout: View,
                            private val station_wave_container: View,
                            private val miniPlayer: View) {
    private val TAG = PlayerTransformerUtil::class.java.simpleName
    /**
     * Six dp in pixels, added both above and below the share button when sizing the top bar.
     */
    private val margin = Utils.convertDpToPixel(6)
    private var videoTransformer: ResizeAndMoveTransformer? = null
    private var lastSlideOffset = 0f

    init {
        setupVideo()
        setupStatusBar()
        // Posting defers the first expansion until share has been laid out, so share.height can be
        // measured; if its layout params still report height 0, a second onSlide(1f) runs 500 ms
        // later.
        share.post {
            // Apply once more later if the share button has not been sized yet
            if (share.layoutParams.height == 0){
                share.postDelayed({
                    onSlide(1f)
                }, 500)
            }
            onSlide(1f)
        }
    }

    private var statusBarHeight = 0
    private fun setupStatusBar() {
        statusBarHeight = videoFrame.context.resources.getDimensionPixelSize(R.dimen.status_bar_height)

        // Insets replace the resource fallback height. This listener resizes topLayout only once,
        // and only after share has a non-zero height; every onSlide resizes it anyway with the
        // latest value.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets: WindowInsetsCompat ->
            statusBarHeight = insets.systemWindowInsetTop
            if (!statusBarHeightUpdated && share.height != 0) {
                topLayout.layoutParams?.height = (statusBarHeight + margin + share.height + margin).toInt()
                statusBarHeightUpdated = true
            }
            insets
        }
    }

    private var statusBarHeightUpdated = false

    private var videoMiniWidth = 0
    private var videoMiniHeight = 0

    private fun setupVideo() {
        videoMiniWidth = videoFrame.context.resources.getDimensionPixelSize(R.dimen.video_player_mini_width)
        videoMiniHeight = videoFrame.context.resources.getDimensionPixelSize(R.dimen.video_player_mini_height)

        videoFrame.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // The transformer is built on first layout so videoFrame has real bounds, and the
                // listener removes itself afterwards. Passing 1f matches onSlide's 1 - offset at
                // offset 0, the collapsed state.
                if (videoTransformer == null) {
                    videoTransformer = ResizeAndMoveTransformer(videoFrame)
                    videoTransformer?.setTargetWidth(videoMiniWidth)
                    videoTransformer?.setTargetHeight(videoMiniHeight)
                    videoTransformer?.setTargetMarginTop(0)
                    videoTransformer?.updateScale(1f)
                    videoTransformer?.updatePosition(1f)
                }
                v?.removeOnLayoutChangeListener(this)
            }
        })
    }


    fun onSlide(offset: Float) {
        Log.d(TAG, "onSlide = $offset")
        lastSlideOffset = offset
        videoTransformer?.updateScale(1 - offset)
        videoTransformer?.updatePosition(1 - offset)

        topLayout.layoutParams?.height = (statusBarHeight + margin + share.height + margin).toInt()
        // With statusBarHeight 24, margin 6 and share.height 40, the video sits at y = 6 + 70 ×
        // offset: 76 expanded, 41 halfway, 6 collapsed. The controls reach y = 30 when expanded.
        videoFrame.y = margin + (statusBarHeight + margin + share.height) * offset
        collapse.y = (statusBarHeight + margin) * offset
        share.y = (statusBarHeight + margin) * offset
        report.y = (statusBarHeight + margin) * offset
        close.y = (statusBarHeight + margin) * offset

        miniPlayer.alpha = 1 - offset
        collapse.alpha = offset
        share.alpha = offset
        report.alpha = offset
        close.alpha = offset
        station_wave_container.alpha = offset

        // Controls are enabled only at exactly 1f. Any partial offset disables them while they
        // fade, and exactly 0f also hides them.
        if (offset == 1f) {
            miniPlay.visibility = View.GONE
            close.visibility = View.VISIBLE
            share.isEnabled = true
            report.isEnabled = true
            close.isEnabled = true
            collapse.isEnabled = true
            share.visibility = View.VISIBLE
            report.visibility = View.VISIBLE
            close.visibility = View.VISIBLE
            collapse.visibility = View.VISIBLE
        } else {
            miniPlay.visibility = View.VISIBLE
            close.visibility = View.GONE
            share.isEnabled = false
            report.isEnabled = false
            close.isEnabled = false
            collapse.isEnabled = false
        }

        if (offset == 0f) {
            share.visibility = View.GONE
            report.visibility = View.GONE
            close.visibility = View.GONE
            collapse.visibility = View.GONE
        }

    }

    /**
     * If the transformer is not built yet, the stored fields are used when it is created.
     */
    fun updateVideoSize(videoMiniWidth: Int, videoMiniHeight: Int) {
        this.videoMiniWidth = videoMiniWidth
        this.videoMiniHeight = videoMiniHeight
        videoTransformer?.setTargetWidth(videoMiniWidth)
        videoTransformer?.setTargetHeight(videoMiniHeight)
        onSlide(lastSlideOffset)
    }

    fun hideVideoPlayer() {
        // INVISIBLE keeps the frame's layout space, so positions computed by onSlide still apply.
        videoFrame.visibility = View.INVISIBLE
    }

    fun showVideoPlayer() {
        videoFrame.visibility = View.VISIBLE
        onSlide(lastSlideOffset)
    }

    fun clean() {
    }

}
