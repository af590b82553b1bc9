/*
 * Plays the ads that IMA hands over on one VideoView and fans every playback event out to all
 * registered IMA callbacks. loadAd only records the ad and resets the resume position, and playAd
 * then either starts the ad fresh or seeks back to where pauseAd stopped. While an ad plays, a
 * main-thread runnable reports progress every 250 ms. stopTracking runs on pause, stop,
 * completion, error and release.
 */
package com.garmefen.play.ads.embedded

import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.widget.VideoView
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate

/**
 * Plays the pre-roll ads that IMA hands over on the player's VideoView, and reports playback and
 * progress back to IMA. With a null view nothing plays.
 */
class EmbeddedVideoAdPlayerAdapter(
    private val videoView: VideoView?,
    private val audioManager: AudioManager
) : VideoAdPlayer {

    /**
     * IMA registers its callbacks here, and each event is delivered to every entry in the order
     * they were added.
     */
    private val callbacks = ArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    private val handler = Handler(Looper.getMainLooper())
    private var loadedAdMediaInfo: AdMediaInfo? = null
    /**
     * Milliseconds into the current ad. A value above zero makes playAd resume instead of setting
     * up a new video.
     */
    private var savedAdPosition = 0

    /**
     * Reposts itself every PROGRESS_INTERVAL_MS. Once release clears loadedAdMediaInfo, the next
     * run returns without reposting, which ends the loop.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            val adMediaInfo = loadedAdMediaInfo ?: return
            val progress = adProgress
            callbacks.forEach { it.onAdProgress(adMediaInfo, progress) }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.add(callback)
    }

    override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.remove(callback)
    }

    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
        loadedAdMediaInfo = adMediaInfo
        savedAdPosition = 0
    }

    override fun playAd(adMediaInfo: AdMediaInfo) {
        val view = videoView ?: return
        // For example, pausing at 4200 ms stores 4200, so the next playAd seeks to 4200 and
        // reports onResume rather than onPlay.
        if (savedAdPosition > 0) {
            // Resumes a paused ad where it stopped.
            view.seekTo(savedAdPosition)
            view.start()
            callbacks.forEach { it.onResume(adMediaInfo) }
        } else {
            // The listeners are set only on a fresh start, because a resumed ad keeps those set
            // when it first played.
            view.setOnPreparedListener { callbacks.forEach { it.onLoaded(adMediaInfo) } }
            view.setOnCompletionListener {
                stopTracking()
                savedAdPosition = 0
                callbacks.forEach { it.onEnded(adMediaInfo) }
            }
            view.setOnErrorListener { _, _, _ ->
                stopTracking()
                savedAdPosition = 0
                callbacks.forEach { it.onError(adMediaInfo) }
                // Returning true marks the error as handled, so the VideoView does not also call
                // the completion listener and report onEnded.
                true
            }
            view.setVideoPath(adMediaInfo.url)
            view.start()
            callbacks.forEach { it.onPlay(adMediaInfo) }
        }
        startTracking()
    }

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        stopTracking()
        // The position must be read before pause(), so that playAd can seek back to it later.
        savedAdPosition = videoView?.currentPosition ?: 0
        videoView?.pause()
        callbacks.forEach { it.onPause(adMediaInfo) }
    }

    override fun stopAd(adMediaInfo: AdMediaInfo) {
        stopTracking()
        savedAdPosition = 0
        videoView?.stopPlayback()
    }

    override fun release() {
        stopTracking()
        loadedAdMediaInfo = null
        savedAdPosition = 0
    }

    override fun getAdProgress(): VideoProgressUpdate {
        val view = videoView
        // Reports not-ready until an ad is loaded and the view knows a positive duration.
        if (loadedAdMediaInfo == null || view == null || view.duration <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        }
        return VideoProgressUpdate(view.currentPosition.toLong(), view.duration.toLong())
    }

    /**
     * The music stream's volume as a percentage, as IMA expects.
     */
    override fun getVolume(): Int {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        if (max <= 0) return 0
        // Integer division rounds down: volume 7 of a maximum of 15 gives 700 / 15 = 46.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max
    }

    private fun startTracking() {
        // Removing first means that calling playAd again does not leave two copies of the runnable
        // posting in parallel.
        handler.removeCallbacks(progressRunnable)
        handler.postDelayed(progressRunnable, PROGRESS_INTERVAL_MS)
    }

    private fun stopTracking() {
        handler.removeCallbacks(progressRunnable)
    }

    companion object {
        private const val PROGRESS_INTERVAL_MS = 250L
    }
}
