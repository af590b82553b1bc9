/*
 * Base player that owns the shared playback bookkeeping: state flags, listening time, periodic
 * progress reports and lifecycle events sent to PlayerManager. Subclasses drive it by calling
 * onPlayPrepare, onPlayStart, onPlayPause, onPlayEnd and onPlayError from their engine callbacks.
 * onPlayStart starts a main-thread progress loop that reports getLastPosition every 500 ms, and
 * the pause, end and error hooks stop it. A fullscreen status subscription is opened at
 * construction and updates isFullScreen. The URL comes from either the remote stream or a local
 * download, and getTokenObservable can append an auth token to it. clean releases the handler loop
 * and both subscriptions.
 */
package com.garmefen.play.media.players

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log

import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.station.DownloadManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.ProgressEvent
import com.garmefen.play.media.StreamEvent
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.model.StreamToken
import com.garmefen.play.statistics.StatisticsManager
import com.garmefen.play.ui.player.busevents.FullScreenStatusBus

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URI
import java.net.URL
import java.net.URLDecoder

open class StreamPlayer(streamInfo: StreamInfo, val context: Context) {
    private var authSubscription: Disposable? = null
    private var fullScreenStatusSubscription: Disposable? = null
    /**
     * The tag includes both the concrete class name and the stream id, so logs from several
     * players can be told apart.
     */
    val TAG = javaClass.simpleName + "-" + streamInfo.id
    var stream: StreamInfo = streamInfo
    /**
     * Derived only from isStopped, so a paused player still counts as playing.
     */
    val isPlaying: Boolean
        get() = !isStopped

    var isStopped = false
    var isFullScreen = false
    var isPaused = false
    var isFirstTry = true

    open fun needsAuth(): Boolean = stream.needsAuth

    open fun seekToPosition(value: Long) {
        // Left intentionally empty. Should be implemented by sub-classes if seeking is needed
    }

    /**
     * Bound to the main looper, so progress reports run on the main thread whichever thread starts
     * the loop.
     */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                WHAT_PROGRESS -> {
                    // Each message reports the position and then schedules the next one 500 ms
                    // later; a loop started at 0 ms reports at 0, 500, 1000 ms and so on, until
                    // removeMessages is called.
                    val position = getLastPosition()
                    PlayerManager.getInstance()
                        .updateProgress(ProgressEvent(stream, position))
                    sendEmptyMessageDelayed(WHAT_PROGRESS, 500)
                }
            }
        }
    }

    /**
     * Updates the playback speed ratio
     */
    open fun updateSpeedRatio() {
        // Left intentionally empty. Should be implemented by sub-classes if needed
    }

    /**
     * Returns the last playback position in seconds
     */
    open fun getLastPosition(): Long {
        // The base class has no position, so progress and pause events carry 0 unless a subclass
        // overrides this.
        return 0
    }

    init {
        val observable: Observable<Boolean> = FullScreenStatusBus.getInstance().observe()
        // Each emitted value sets isFullScreen before the hook is called, so overrides can read
        // the new value.
        fullScreenStatusSubscription = observable.subscribe({ b: Boolean ->
            isFullScreen = b
            onFullScreenStatusUpdated()
        }) { e: Throwable ->
            e.printStackTrace()
        }
    }

    open fun preparePlayer() {
        // Left blank on purpose, should be filled up by subclasses in case they need to do an extra preparation step
    }

    open fun play() {
        // isPaused is not cleared here; only onPlayStart resets it.
        isFirstTry = true
        isStopped = false
    }

    open fun pause() {
        isFirstTry = false
        isPaused = true
    }

    open fun stop() {
        isStopped = true
    }

    /**
     * Live streams always use the encoded remote URL; other streams prefer the local download path
     * and fall back to the encoded remote URL when that path is null.
     */
    protected val url: String
        get() = if (stream.live) getEncodedUrl(
            stream.url
        ) else DownloadManager.getInstance().streamDownloadPath(stream)
            ?: getEncodedUrl(stream.url)

    private fun isEncoded(url: String): Boolean {
        // A string counts as encoded if decoding changes it: "a%20b" decodes to "a b", so it is
        // encoded, while "a b" is not. URLDecoder also turns "+" into a space, so any URL
        // containing "+" counts as encoded.
        return URLDecoder.decode(url, "UTF-8") != url
    }

    private fun getEncodedUrl(urlString: String): String {
        try {
            // If it was already encoded, then don't encode it again
            if (isEncoded(urlString)) {
                return urlString
            }
            // Malformed input, such as a bad percent escape in isEncoded or an unparsable URL,
            // throws into the catch block and returns the string unchanged.
            val url = URL(urlString)
            val uri = URI(
                url.protocol,
                url.userInfo,
                url.host,
                url.port,
                url.path,
                url.query,
                url.ref
            )
            return uri.toURL().toString()
        } catch (e: Exception) {
            // Returns the url as is if it couldn't be parsed
            return urlString
        }
    }

    @Synchronized
    protected fun onPlayError() {
        Log.d(TAG, "onPlayError" )
        PlayerManager.getInstance()
            .updateEntry(StreamEvent(
                stream,
                StreamEvent.State.ERROR,
                listeningTime,
                this.getLastPosition()
            ))
        // Stops the progress loop and clears the start time, so listeningTime reads 0 until the
        // next onPlayStart.
        handler.removeMessages(WHAT_PROGRESS)
        playStartTime = -1
        isStopped = true
    }

    @Synchronized
    protected fun onPlayPrepare() {
        Log.d(TAG, "onPlayPrepare" )
        // PREPARING always carries a listening time of 0.
        PlayerManager.getInstance()
            .updateEntry(StreamEvent(
                stream,
                StreamEvent.State.PREPARING,
                0
            ))
    }

    @Synchronized
    protected fun onPlayStart() {
        Log.d(TAG, "onPlayStart" )
        // A start time that is already set is kept, so calling onPlayStart again during a session
        // does not reset the listening time.
        if (playStartTime < 0) {
            playStartTime = SystemClock.elapsedRealtime()
        }
        PlayerManager.getInstance().updateEntry(StreamEvent(
            stream,
            StreamEvent.State.STARTED,
            0
        ))
        // Removing any pending message before sending a new one ensures only one progress loop
        // runs, even if onPlayStart is called twice.
        handler.removeMessages(WHAT_PROGRESS)
        handler.sendEmptyMessage(WHAT_PROGRESS)
        isStopped = false
        isPaused = false
    }

    @Synchronized
    protected fun onPlayPause() {
        Log.d(TAG, "onPlayPause" )
        PlayerManager.getInstance()
            .updateEntry(StreamEvent(
                stream,
                StreamEvent.State.PAUSED,
                listeningTime,
                this.getLastPosition()
            ))
        handler.removeMessages(WHAT_PROGRESS)
        playStartTime = -1
        isPaused = true
        // Only init subscribes, so after a pause isFullScreen no longer follows
        // FullScreenStatusBus.
        fullScreenStatusSubscription?.dispose()
    }

    open fun isAdPlaying(): Boolean {
        return false
    }

    /**
     * A value of -1, or any value that is not positive, means no play session is being timed.
     */
    private var playStartTime: Long = -1

    /**
     * Returns the listening time in milliseconds to a stream
     */
    val listeningTime: Long
        get() {
            // The result is now minus the start time: a start at 10000 and a reading at 25000 give
            // 15000 ms; with no start time it is 0.
            val measuredCurrentTime = SystemClock.elapsedRealtime()
            val measuredTimeToPlay = playStartTime
            val elapsedTime =
                if (measuredTimeToPlay > 0) measuredCurrentTime - measuredTimeToPlay else 0
            //elapsedTime should never be negative
            if (elapsedTime < 0) {
                // A negative value is sent to StatisticsManager with both timestamps, but it is
                // still returned unchanged.
                val extraMessage =
                    "elapsedTime=$measuredCurrentTime;playerStartTime=$measuredTimeToPlay"
                StatisticsManager.getInstance().trackExtraErrorPlayerEvent(
                    extraMessage, StreamEvent(
                        stream, StreamEvent.State.ERROR,
                        elapsedTime
                    )
                )
            }
            return elapsedTime
        }

    @Synchronized
    protected fun onPlayEnd() {
        Log.d(TAG, "onPlayPause" )
        // The position reported is the stream's full duration, because playback ran to the end.
        PlayerManager.getInstance()
            .updateEntry(StreamEvent(
                stream,
                StreamEvent.State.STOPPED,
                listeningTime,
                stream.duration
            ))
        handler.removeMessages(WHAT_PROGRESS)
        playStartTime = -1
        fullScreenStatusSubscription?.dispose()
    }

    open fun onFullScreenStatusUpdated() {
        // no-op on purpose
    }

    fun getTokenObservable(): Single<Uri> {
        return Single.create { emitter ->
            if (authSubscription != null)
                // Any earlier token request is disposed, so only the latest request can complete
                // this emitter.
                authSubscription!!.dispose()

            // If the service is null, streamToken and then disposableSingle are null, and the
            // emitter fails in the check below.
            val streamToken = ProfileManager.getInstance().authApi.service?.getStreamToken(stream.id)
            val disposableSingle = streamToken
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.newThread())
                ?.subscribe({ token: StreamToken? ->
                    if (token == null)
                        // A null token is reported through onPlayError, and this emitter gets no
                        // signal.
                        onPlayError()
                    else {
                        if (token.type == StreamToken.TypeEnum.QUERY) {
                            val uri = Uri.parse(url)
                                .buildUpon()
                                .appendQueryParameter(token.name, token.value)
                                .build()
                            emitter.onSuccess(uri)
                        } else {
                            // Token types other than QUERY emit Uri.EMPTY instead of a URL.
                            emitter.onSuccess(Uri.EMPTY)
                        }
                    }
                }
                ) { e: Throwable? ->
                    e?.printStackTrace()
                    // Token request failures are forwarded to the emitter after the stack trace is
                    // printed.
                    emitter.onError(e!!)
                }
            authSubscription = disposableSingle
            // A null subscription means no request was made, so the Single fails with a generic
            // Exception.
            if (authSubscription == null) {
                emitter.onError(Exception())
            }
        }
    }

    open fun clean() {
        // Removing pending messages ends the progress loop, so no progress events are sent after
        // clean; both subscriptions are disposed as well.
        handler.removeMessages(WHAT_PROGRESS)
        fullScreenStatusSubscription?.dispose()
        authSubscription?.dispose()
    }

    companion object {
        /**
         * The message code used for the self-rescheduling progress loop in handler.
         */
        const val WHAT_PROGRESS: Int = 1
    }
}
