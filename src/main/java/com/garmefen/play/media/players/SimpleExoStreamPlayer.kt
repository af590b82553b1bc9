/*
 * Plays one stream through a Media3 ExoPlayer and turns player, ad and metadata events into the
 * base player's lifecycle callbacks and track-title updates. initPlayer must run first: it builds
 * the player, the data sources and the IMA ads loader. Then preparePlayer resolves the URL,
 * fetching a token when needsAuth is true, and finishPrepare loads the media item. play, pause,
 * stop and seek only post work to handler, so ExoPlayer is driven from that handler's thread. ICY
 * metadata and StreamTitle callbacks feed titles to PlayerManager, and lastTrackData keeps the
 * last title so it can be shown again after ads finish.
 */
package com.garmefen.play.media.players

import ai.numbereight.audiences.Audiences
import android.content.Context
import android.media.AudioTrack
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.LinearLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.DefaultHlsDataSourceFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.metadata.icy.IcyHeaders
import androidx.media3.extractor.metadata.icy.IcyInfo
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.common.collect.ImmutableListMultimap
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.RetrofitUtils
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.media.PlayerManager
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.media.TrackData
import com.garmefen.play.media.TrackDataEvent
import com.garmefen.play.media.icyokhttp.PlayerCallback
import com.garmefen.play.statistics.v2.V2AnalyticsIntegration
import com.garmefen.play.ui.isHls
import com.garmefen.play.ui.isHttpUrl
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray

open class SimpleExoStreamPlayer(
        stream: StreamInfo,
        context: Context
) : StreamPlayer(stream, context), Player.Listener, PlayerCallback, AdEvent.AdEventListener {
    /**
     * Built in initPlayer and attached to the player there; clean releases it.
     */
    private var adsLoader: ImaAdsLoader? = null
    var exoPlayer: ExoPlayer? = null
    private var fetchTokenDisposable: Disposable? = null
    /**
     * True while IMA has paused content for an ad; read through isAdPlaying.
     */
    private var adPlaying = false
    /**
     * Edge flag, so each buffering stall reports exactly one start and one end to analytics.
     */
    private var isBuffering = false
    /**
     * Last non-ad title, restored when all ads complete.
     */
    private var lastTrackData: TrackData? = null
    private var playbackState: Int = Player.STATE_IDLE

    /**
     * Must run before play or preparePlayer. Until it does, exoPlayer is null, so the ?. calls
     * elsewhere do nothing and getLastPosition throws.
     */
    fun initPlayer(context: Context) {
        Log.d(TAG, "initPlayer")
        adsLoader = ImaAdsLoader.Builder(context).setAdEventListener(this).build()
        // All four thresholds are 500 ms, so playback starts and resumes after half a second of
        // media and little more is loaded ahead. Time limits take priority over byte limits.
        val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        MIN_BUFFER_MS,
                        MAX_BUFFER_MS,
                        BUFFER_FOR_PLAYBACK_MS,
                        BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .build()

        // CMCD data is sent as query parameters, with the app's stream query params as custom data
        val cmcdConfigurationFactory = CmcdConfiguration.Factory { mediaItem ->
            val cmcdRequestConfig = CmcdRequestConfig(
                    player = this
            )
            // Media3 calls this factory for each media item, so each item gets a fresh random
            // session ID and content ID.
            val sessionIdGenerator = UUID.randomUUID().toString()
            val contentIdGenerator = UUID.randomUUID().toString()
            CmcdConfiguration(
                    sessionIdGenerator, contentIdGenerator, cmcdRequestConfig,
                    CmcdConfiguration.MODE_QUERY_PARAMETER
            )
        }

        // The HLS branch only sets the user agent. CMCD, local ad insertion and
        // defaultRequestProperties are not applied here.
        val ms = if (stream.isHls()) {
            val ds = DefaultHlsDataSourceFactory(
                    DefaultHttpDataSource.Factory().setUserAgent(RetrofitUtils.getInstance().userAgent)
            )
            HlsMediaSource.Factory(
                    ds
            )
        } else {
            // Non-HLS HTTP URLs send the listener, audience and ICY headers; any other URL is read
            // as a local file.
            val dataSourceFactory = if(stream.isHttpUrl()) {
                DefaultHttpDataSource.Factory().setUserAgent(RetrofitUtils.getInstance().userAgent)
                        .setDefaultRequestProperties(defaultRequestProperties)
            } else {
                FileDataSource.Factory()
            }
            // Constant bitrate seeking only for non-live streams
            val extractorsFactory = DefaultExtractorsFactory()
                    .setConstantBitrateSeekingEnabled(!stream.live)
                    .setConstantBitrateSeekingAlwaysEnabled(!stream.live)
            // CMCD and IMA ad insertion are wired only in this branch. The ads loader is supplied
            // lazily, and the ad view provider builds a new empty LinearLayout on each call.
            DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory)
                    .setCmcdConfigurationFactory(cmcdConfigurationFactory)
                    .setLocalAdInsertionComponents(
                            { adsLoader },
                            {
                                LinearLayout(context)
                            })
        }
        // setPlayer links the ads loader to the built player. The listener routes state, error and
        // metadata events into this class.
        exoPlayer = ExoPlayer.Builder(context)
                .setMediaSourceFactory(ms)
                .setLoadControl(loadControl)
                .build()
        adsLoader?.setPlayer(exoPlayer)
        exoPlayer?.addListener(this)
        onPlayPrepare()
    }

    /**
     * Recomputed on every read. initPlayer reads it once, so the headers reflect the advertising
     * ID and audience IDs at that moment. An empty value leaves its header out. Icy-MetaData set
     * to 1 asks the server to interleave ICY metadata into the stream.
     */
    val defaultRequestProperties: Map<String, String>
        get() {
            val properties = HashMap<String, String>()
            val advertisingId = ProfileManager.getInstance().getAdvertisingId()
            if (!TextUtils.isEmpty(advertisingId)) {
                properties["X-Listener-Id"] = advertisingId!!
            }
            val numberEightHeader = numberEightHeader
            if (numberEightHeader.isNotEmpty()) {
                Log.v("numberEightHeader", numberEightHeader)
                properties["X-N8-Current-Ids"] = numberEightHeader
            }
            properties["Icy-MetaData"] = "1"
            return properties
        }

    private val numberEightHeader: String
        get() =  try {
            // Pipes in each ID become underscores and the list is sent as JSON, so a|b and c give
            // ["a_b","c"]. Any failure yields an empty string, which drops the header.
            val segments = Audiences.currentExtendedIds
            JSONArray(segments.map { s -> s.replace("|", "_") }).toString()
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }

    // Custom data for CMCD requests
    fun getQueryParams(): ImmutableListMultimap<String, String> {
        // Each stream query param becomes one key-value pair; a null map gives an empty multimap.
        // CmcdRequestConfig passes the result on as CMCD custom data.
        val builder = ImmutableListMultimap.Builder<String, String>()
        val queryParams = ApplicationsManager.INSTANCE.streamQueryParams
        queryParams?.entries?.forEach { e -> builder.put(e.key, e.value) }
        return builder.build()
    }

    override fun updateSpeedRatio() {
        // Live streams keep normal speed. Otherwise speed and pitch both take the manager's ratio,
        // so 1.5 plays faster at a raised pitch.
        if (!stream.live) {
            exoPlayer?.playbackParameters = PlaybackParameters(
                    PlayerManager.getInstance().streamSpeedRatio,
                    PlayerManager.getInstance().streamSpeedRatio
            )
        }
    }

    @Synchronized
    override fun play() {
        Log.d(TAG, "play ${this.isStopped} ${this.isFirstTry}")
        super.play()
        handler.post {
            // The state is read inside the posted block, so the choice uses the player's state
            // when the block runs.
            val exoState = exoPlayer?.playbackState ?: Player.STATE_IDLE
            when {
                // An idle player, or a live stream that has ended, is loaded again from scratch.
                // An ended on-demand stream restarts from 0, and any other state just resumes.
                exoState == Player.STATE_IDLE
                        || exoState == Player.STATE_ENDED && stream.live -> {
                    Log.d(
                            TAG,
                            "play: re-preparing player, exoState=$exoState live=${stream.live}"
                    )
                    preparePlayer()
                }

                exoState == Player.STATE_ENDED -> {
                    exoPlayer?.seekTo(0)
                    exoPlayer?.playWhenReady = true
                }

                else -> {
                    exoPlayer?.playWhenReady = true
                }
            }
        }
    }

    @Synchronized
    override fun pause() {
        Log.d(TAG, "pause ${this.isStopped} ${this.isFirstTry}")
        super.pause()
        handler.post {
            exoPlayer?.playWhenReady = false
        }
    }

    override fun stop() {
        Log.d(TAG, "stop ${this.isStopped} ${this.isFirstTry}")
        super.stop()
        // Clears playWhenReady, stops the player and then reports the end, all on the handler
        // thread.
        handler.post {
            exoPlayer?.playWhenReady = false
            exoPlayer?.stop()
            onPlayEnd()
        }
    }

    @Synchronized
    override fun seekToPosition(positionMs: Long) {
        Log.d(TAG, "seekToPosition $positionMs")
        handler.post {
            exoPlayer?.seekTo(positionMs * 1000)
        }
    }

    companion object {
        private const val MIN_BUFFER_MS = 500
        private const val MAX_BUFFER_MS = 500
        private const val BUFFER_FOR_PLAYBACK_MS = 500
        private const val BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 500
    }

    override fun clean() {
        Log.d(TAG, "pause ${this.isStopped} ${this.isFirstTry}")
        super.clean()
        // Stop and release run on the handler thread. The token fetch and the ads loader are
        // disposed at once on the calling thread.
        handler.post {
            exoPlayer?.stop()
            exoPlayer?.release()
        }
        fetchTokenDisposable?.dispose()
        adsLoader?.release()
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.d(TAG, "onPlayerError $error ${this.isStopped} ${this.isFirstTry}")
        error.printStackTrace()
        handler.post {
            // An on-demand stream gets one retry, which rebuilds the media item. A second failure,
            // or any error on a live stream, marks the player stopped and reports the error.
            if (!stream.live && this.isFirstTry) {
                this.isFirstTry = false
                this.preparePlayer()
            } else {
                this.isStopped = true
                onPlayError()
            }
        }
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {
        super.onPlayerErrorChanged(error)
        Log.v(TAG, "onPlayerErrorChanged ${error?.errorCodeName}")
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.d(TAG, "onPlayerStateChanged $playWhenReady $playbackState")
        // Changes that arrive after a stop are ignored.
        if (isStopped) {
            return
        }

        this.playbackState = playbackState
        // When playback is requested and PlayerManager is not yet playing, the preparing state is
        // reported.
        if (playWhenReady && !PlayerManager.getInstance().isPlaying) {
            //Downloading data
            onPlayPrepare()
        }
    }

    override fun playerStarted() {
        Log.v(TAG, "playerStarted")
    }

    override fun playerStopped(perf: Int) {
        Log.v(TAG, "playerStopped")
    }

    override fun playerException(t: Throwable?) {
        Log.v(TAG, "error playerException")
    }

    override fun playerMetadata(key: String?, value: String?) {
        Log.d(TAG, "playerMedatada $key $value")
        // Only a non-empty StreamTitle updates the track; other keys are just logged.
        if (key == "StreamTitle" && !TextUtils.isEmpty(value)) {
            Log.d(TAG, "update metadata")
            PlayerManager.getInstance().updateTrackData(TrackDataEvent(stream, TrackData(value!!)))
        }
    }

    //Called when there is metadata associated with the current playback time.
    override fun onMetadata(metadata: Metadata) {
        super.onMetadata(metadata)
        // An empty result lets updateMetadata fall back to other titles.
        val metadataString = getMetadataString(metadata)
        updateMetadata(metadataString)
    }

    fun getMetadataString(metadata: Metadata) : String {
        var metaDataText = ""
        // If several IcyInfo entries appear, the last title wins. Headers are only logged, and
        // with no IcyInfo the result stays empty.
        for (i in 0 until metadata.length()) {
            val entry = metadata[i]
            if(entry is IcyInfo){
                metaDataText = entry.title.toString()
            } else if(entry is IcyHeaders){
                Log.i(TAG, "icyHeaders:" + entry.name + " - " + entry.genre)
            } else {
                Log.w(TAG, "Unsupported metadata received (type = " + entry::class.java.simpleName + ")")
            }
        }
        return metaDataText
    }

    private fun updateMetadata(metadata: String = ""){
        var title = metadata
        // Fallback order: the given metadata, then the media item's artist, then the station name,
        // then the name, then an empty string.
        if (title.isEmpty()) {
            title = exoPlayer?.currentMediaItem?.mediaMetadata?.artist?.toString() ?: ""
        }
        if (title.isEmpty()) {
            title = stream.stationName ?: stream.name
            ?: ""
        }

        // Kept so that onAdEvent can restore it after ads.
        lastTrackData = TrackData(title)
        PlayerManager.getInstance().updateTrackData(TrackDataEvent(stream, TrackData(title)))
    }

    override fun getLastPosition(): Long {
        // Returns whole seconds, so 90500 ms gives 90.
        return exoPlayer!!.currentPosition / 1000
    }

    override fun preparePlayer() {
        // Preparing is reported before URL resolution, which may finish asynchronously.
        this.onPlayPrepare()
        this.restartPlayer()
    }

    private fun restartPlayer() {
        val url = Uri.parse(url)
        val urlString = url.toString()
        val httpUrl = urlString.toHttpUrlOrNull()
        // A string that is not an HTTP(S) URL is loaded directly as a local file.
        if (httpUrl == null) {
            finishPrepare(url, false)
        } else {
            if (needsAuth()) {
                Log.d(TAG, "get stream token")
                // The token is fetched on the IO scheduler. An empty URI keeps the original URL,
                // any other result replaces it, and a failure reports a play error.
                fetchTokenDisposable = getTokenObservable().subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.newThread())
                        .subscribe(
                                { uri ->
                                    if (uri == Uri.EMPTY)
                                        finishPrepare(url, true)
                                    else
                                        finishPrepare(uri, true)
                                },
                                { throwable ->
                                    throwable.printStackTrace()
                                    onPlayError()
                                }
                        )
            } else {
                finishPrepare(url, true)
            }
        }
    }

    private fun finishPrepare(uri: Uri, isHttp: Boolean) {
        // Posted to the handler because the token result arrives on another thread.
        handler.post {
            try {
                val mediaItem = MediaItem.Builder().run {
                    if (isHttp) {
                        // HTTP URLs are rebuilt with the app's stream query params before loading.
                        val httpUrl = Utils.buildHttpUrlWithParams(
                                uri.toString(),
                                ApplicationsManager.INSTANCE.streamQueryParams
                        )
                        setUri(httpUrl?.toString())
                    } else {
                        setUri(uri)
                    }
                    // A VAST tag URL, when present, adds an ads configuration for the IMA loader.
                    stream.vastTagUrl?.let { url ->
                        setAdsConfiguration(MediaItem.AdsConfiguration.Builder(Uri.parse(url)).build())
                    }
                    build()
                }
                exoPlayer?.setMediaItem(mediaItem)
                exoPlayer?.prepare()

                exoPlayer?.playWhenReady = true
                if (!stream.live) {
                    // Saved progress is in seconds, so 90 seeks to 90000 ms. Zero skips the seek,
                    // and live streams never resume a position.
                    val lastPosition = stream.progress * 1000
                    Log.d(TAG, "lastPosition=$lastPosition")
                    if (lastPosition != 0L) {
                        Log.d(TAG, "seek")
                        exoPlayer?.seekTo(lastPosition)
                    }
                }
            } catch (t: Throwable) {
                // Any failure while building or loading the item is reported as a play error
                // instead of being thrown.
                t.printStackTrace()
                onPlayError()
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        Log.v(TAG,"onIsPlayingChanged,"+isPlaying)

        super.onIsPlayingChanged(isPlaying)

        // Playing maps to start. Not playing maps to end after a stop, and to pause otherwise.
        if(isPlaying){
            onPlayStart()
        }else{
            if(isStopped){
                onPlayEnd()
            }else{
                onPlayPause()
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)

        // Analytics fire only on transitions: repeated BUFFERING callbacks don't restart a stall,
        // and any other state ends one in progress.
        if (playbackState == Player.STATE_BUFFERING) {
            if(!isBuffering){
                isBuffering = true
                V2AnalyticsIntegration.onBufferingStarted()
            }

        } else {
            if (isBuffering) {
                isBuffering = false
                V2AnalyticsIntegration.onBufferingEnded()
            }
        }
    }

    private fun isHLSFileType(uri: Uri): Boolean {
        // hack to identify if we should be using HLS or not
        if (uri.host!!.contains("open.live.bbc.co.uk")) {
            if (!uri.path!!.endsWith(".mp3")) {
                return true
            }
        }
        return uri.path!!.endsWith(".m3u8")
    }

    override fun isAdPlaying(): Boolean = adPlaying

    override fun onAdEvent(event: AdEvent) {
        Log.v(TAG, "onAdEvent ${event.type},$event")
        // Content pause shows the localized advertisement label as the track. Content resume only
        // clears the flag. All-ads-completed clears the flag and restores lastTrackData when there
        // is one.
        when (event.type) {
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                adPlaying = true
                PlayerManager.getInstance().updateTrackData(
                    TrackDataEvent(
                        stream,
                        TrackData(
                            StringsManager.getInstance().getString(R.string.ad_advertisement))))
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                adPlaying = false
            }

            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                adPlaying = false
                lastTrackData?.let { track ->
                    PlayerManager.getInstance().updateTrackData(
                        TrackDataEvent(stream, track))
                }
            }

            else -> {}
        }
    }

    /**
     * No-op hooks from PlayerCallback.
     */
    override fun playerAudioTrackCreated(audioTrack: AudioTrack?) {}

    override fun playerPCMFeedBuffer(isPlaying: Boolean,audioBufferSizeMs: Int,audioBufferCapacityMs: Int) {}

}
