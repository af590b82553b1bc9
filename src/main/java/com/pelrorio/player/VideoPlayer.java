/*
 * Plays one HLS video through ExoPlayer, choosing the portrait or landscape media by the current
 * screen orientation, and reports its own State, progress and completion to optional listeners.
 * The constructor builds the player and schedules prepare() one second later; prepare() loads the
 * source, and the PlayerEventListener maps ExoPlayer playback states back onto this class through
 * onPrepared, changeState, onCompletion and onError. While in PLAYING, a Timer task posts progress
 * reads to a Handler every period milliseconds. dispose() clears the listeners, stops and releases
 * the player on the main thread, after which exoPlayer is null and the null checks in the delayed
 * callbacks turn them into no-ops.
 */
package com.pelrorio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.TracksInfo;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoSize;
import com.pelrorio.adman.Utils;
import com.pelrorio.vast.model.VASTMedia;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The public transport methods (play, pause, stop, rewind, toStart) are gated on the current
 * State, so a call made in the wrong state is silently ignored rather than passed to ExoPlayer.
 */
public class VideoPlayer implements IAudioPlayer {
    private static final String TAG = "Adman.VideoPlayer";

    protected ExoPlayer exoPlayer;
    /**
     * Kept as a field because the READY callback reads its mapped track info and rebuilds its
     * parameters to force a text track.
     */
    private final DefaultTrackSelector mTrackSelector;

    protected Context context;
    private VASTMedia portrait;
    private VASTMedia landscape;
    private boolean hasNext;

    private int streamType;

    private String name;
    private String tag_name;

    /**
     * Starts as null, so the first changeState call always fires, whatever state it sets.
     */
    private State state;

    private float volume;

    private boolean autoplay;
    private int position; // position to seek after preparing
    private int timeoutPrepare;

    /**
     * Interval in milliseconds between progress updates while playing.
     */
    private long period = 500L;

    private StateListener stateListener;
    private ProgressListener progressListener;
    private CompleteListener completeListener;


    /**
     * Uses the music stream type and starts with no listeners; listeners can be attached
     * afterwards through the setters.
     */
    public VideoPlayer(Context context, VASTMedia portrait, VASTMedia landscape, boolean hasNext, boolean autoplay) {
        this(context, portrait, landscape, hasNext, autoplay, AudioManager.STREAM_MUSIC, null, null, null);
    }

    public VideoPlayer(Context context, VASTMedia portrait, VASTMedia landscape, boolean hasNext, boolean autoplay, int streamType,
                       StateListener stateListener, ProgressListener progressListener, CompleteListener completeListener) {
        this.context = context;
        this.autoplay = autoplay;
        this.streamType = streamType;

        this.stateListener = stateListener;
        this.progressListener = progressListener;
        this.completeListener = completeListener;

        this.portrait = portrait;
        this.landscape = landscape;
        this.hasNext = hasNext;

        this.state = null;
        this.volume = 1f;
        this.timeoutPrepare = 5;
        AdaptiveTrackSelection.Factory trackSelectionFactory;
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Adaptive selection lets ExoPlayer switch between HLS variants, while setMaxVideoSizeSd
        // below caps which variants it may pick.
        mTrackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        mTrackSelector.setParameters(mTrackSelector
                .buildUponParameters()
                .setMaxVideoSizeSd()
        );
        exoPlayer = new ExoPlayer.Builder(context)
                .setTrackSelector(mTrackSelector)
                .setLoadControl(loadControl).build();
        exoPlayer.addListener(new PlayerEventListener());

        // Lets ExoPlayer start on its own once it becomes ready; onPrepared also reads this flag
        // to decide whether to call play().
        exoPlayer.setPlayWhenReady(autoplay);

        timer = new Timer();
        // Prepare the media source after a short delay on the main thread
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The player may have been disposed during the one-second delay, in which case
                // exoPlayer is null and nothing is prepared.
                if (exoPlayer != null) {
                    prepare();
                }
            }
        }, 1000);
    }

    /**
     * Swaps in new media and prepares it from the beginning; the player keeps its listeners and
     * State machine, passing through PREPARE again.
     */
    public void init(VASTMedia portrait, VASTMedia landscape, boolean hasNext) {
        this.portrait = portrait;
        this.landscape = landscape;
        this.hasNext = hasNext;
        position = 0;
        prepare();
    }

    /**
     * Reloads the same media and resumes at the current position, because prepare() seeks to the
     * saved position before preparing.
     */
    public void restart() {
        position = getPosition();
        stopScheduler();
        prepare();
    }

    public VASTMedia getPortraitMedia() {
        return portrait;
    }

    public VASTMedia getLandscapeMedia() {
        return landscape;
    }

    public boolean hasNextTransition() {
        return hasNext;
    }

    /**
     * With a null or empty name the tag stays the bare TAG; otherwise the name is appended, e.g.
     * "main" gives "Adman.VideoPlayer.main".
     */
    public void setName(String name) {
        this.name = name;
        tag_name = name == null || name.isEmpty() ? TAG : TAG + "." + name;
    }

    public Player getExoPlayer() {
        return exoPlayer;
    }

    /**
     * When true, the end of playback also rewinds to the start and leaves the player paused there,
     * ready to play again.
     */
    private boolean needToStart = false;

    public void setNeedToStart(boolean needToStart) {
        this.needToStart = needToStart;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public int getPosition() {
        // ExoPlayer reports milliseconds as a long; the value is narrowed to int for the
        // interface.
        return (int) exoPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return (int) exoPlayer.getDuration();
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    /**
     * The value is remembered so getVolume returns it without asking ExoPlayer.
     */
    @Override
    public void setVolume(float value) {
        volume = value;
        exoPlayer.setVolume(value);
    }

    @Override
    public boolean isDispatchEnabled() {
        return false;
    }

    @Override
    public void setDispatchEnabled(boolean enabled) {

    }

    /**
     * Re-evaluated on every prepare, so restart() after a rotation loads the media for the new
     * orientation.
     */
    private String getMediaUrl() {
        return Utils.isPortraitOrientation(context) ? portrait.url : landscape.url;
    }

    @Override
    public void play() {
        Log.d(TAG, "play, state: " + state);
        // READY is accepted so the first start after preparing works; changeState runs before
        // play() so onChangeState sends one progress update immediately, and then the scheduler
        // repeats it.
        if (state == State.PAUSED || state == State.READY) {
            changeState(State.PLAYING);
            exoPlayer.play();
            startScheduler();
        }
    }

    public void toStart(boolean playAfter) {
        Log.d(TAG, "toStart: " + playAfter);
        // Nothing is loaded yet in PREPARE and nothing usable exists in ERROR, so seeking there is
        // skipped.
        if (state == State.ERROR || state == State.PREPARE) {
            return;
        }
        // Forces READY even from STOPPED or PLAYING so that the play() call below passes its state
        // check.
        changeState(State.READY);
        exoPlayer.seekTo(0);
        if (playAfter) {
            play();
        } else {
            exoPlayer.pause();
        }
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause");
        // The scheduler is stopped even when the state check below returns early, so no progress
        // is reported after any pause call.
        stopScheduler();
        if (state != State.PLAYING) {
            return;
        }
        exoPlayer.pause();
        changeState(State.PAUSED);
    }

    @Override
    public void resume() {
        Log.d(TAG, "resume");
        play();
    }

    /**
     *  Set position to 0
     */
    @Override
    public void rewind() {
        Log.d(TAG, "rewind");
        // Only seeks; the State stays PLAYING or PAUSED and the scheduler keeps running.
        if (state != State.PLAYING && state != State.PAUSED) {
            return;
        }
        exoPlayer.seekTo(0);
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
        stopScheduler();
        // From READY, BUFFERING or PREPARE the ExoPlayer is left untouched and the State does not
        // change.
        if (state != State.PLAYING && state != State.PAUSED) {
            return;
        }
        exoPlayer.stop();
        changeState(State.STOPPED);
    }

    @Override
    public void complete() {
        Log.d(TAG, "complete");
        // Moves to STOPPED unconditionally, unlike stop(), and then notifies the complete
        // listener.
        stopScheduler();
        changeState(State.STOPPED);
        if(completeListener != null) {
            completeListener.onComplete();
        }
    }

    @Override
    public void dispose() {
        Log.d(TAG, "dispose");
        // The cleanup runs on the main thread; because it is posted, the player is still usable
        // until that runnable executes.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Listeners are dropped first so the stop() below changes state without notifying
                // anyone.
                stateListener = null;
                progressListener = null;
                completeListener = null;
                stop();
                if (exoPlayer != null) {
                    exoPlayer.release();
                    exoPlayer = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            }
        });
    }

    /**
     * Repeated requests for the current state are ignored, so listeners hear each transition once;
     * onChangeState sees the old value because state is updated after it.
     */
    protected void changeState(State newState) {
        Log.d(TAG, "changeState: " + newState);
        if (state != newState) {
            onChangeState(state, newState);
            state = newState;
            if (stateListener != null) {
                stateListener.onStateChange(newState);
            }
        }
    }

    /**
     *  Called with the same values as {@link ProgressListener#onProgressChange(int, int)}.
     */
    protected void onChangeProgress(int position, int duration) {

    }

    /**
     * Builds a fresh HLS source on every call, replacing whatever source the player held, and
     * seeks to position before preparing so playback begins there.
     */
    private void prepare() {
        String mediaUrl = getMediaUrl();
        Log.d(TAG, "prepare, url: " + mediaUrl);
        changeState(State.PREPARE);

        try {
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
            DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
            // Chunkless preparation lets the player become ready from the playlist alone, and the
            // error policy sets the minimum number of load retries to 3 before a load error is
            // raised.
            HlsMediaSource source = new HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true)
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3))
                    .setExtractorFactory(extractorFactory)
                    .createMediaSource(MediaItem.fromUri(mediaUrl));
            exoPlayer.setMediaSource(source);

            exoPlayer.seekTo(position);

            exoPlayer.prepare();


        } catch (IllegalStateException e){
            // Only an IllegalStateException from the player is caught here; load failures arrive
            // later through onPlayerError.
            Log.e(tag_name, "Fail to prepare mp3", e);
            changeState(State.ERROR);
        }
    }
    /**
     * Created in the constructor and reused across scheduler restarts; only dispose cancels it.
     */
    Timer timer;
    /**
     * The current repeating progress task, or null when no progress is being reported.
     */
    TimerTask tTask;
    /**
     * Created lazily on the thread that first calls startScheduler, and every progress read is
     * posted to it.
     */
    private Handler handler ;


    /**
     * Feeds the same position and duration, in milliseconds, to the overridable hook and then to
     * the listener; both are skipped once the player has been released.
     */
    private void startPlayProgressUpdater() {
        Log.d(TAG, "startPlayProgressUpdater");
        if (exoPlayer != null) {
            int time = (int) exoPlayer.getCurrentPosition();

            int duration = (int) exoPlayer.getDuration(); // in milliseconds
            onChangeProgress(time, duration);
        }
        if (progressListener != null && exoPlayer != null) {
            int time = (int) exoPlayer.getCurrentPosition();
            int duration = (int) exoPlayer.getDuration(); // in milliseconds
            progressListener.onProgressChange(time, duration);

        }
    }

    /**
     * Subclasses overriding this should keep the PLAYING branch or lose the immediate progress
     * update on each start.
     */
    protected void onChangeState(State oldState, State newState) {
        Log.d(TAG, "state: " + newState);
        if (newState == State.PLAYING) {
            startPlayProgressUpdater();
        }
    }

    /**
     * Called with null from the READY callback; the MediaPlayer argument is not used. Ignored
     * after dispose, since exoPlayer is then null.
     */
    public void onPrepared(MediaPlayer mp) {
        if (exoPlayer == null) {
            Log.d(tag_name, "VideoPlayer has been disposed");
            return;
        }

        // If autoplay is off and playback was not started, the state stays READY until play() is called.
        changeState(State.READY);
        // With autoplay off, playWhenReady can still be true if play() ran earlier. ExoPlayer
        // re-enters READY after each buffering, so this path also takes BUFFERING back through
        // READY to PLAYING.
        if (autoplay || exoPlayer.getPlayWhenReady()) {
            play();
        }
    }

    /**
     * Reached when ExoPlayer reports STATE_ENDED.
     */
    public void onCompletion(MediaPlayer mp) {

        complete();
        // toStart runs after complete(), so the listener sees STOPPED and then READY, with the
        // player paused at zero.
        if (needToStart) {
            toStart(false);
        }
    }

    /**
     * Shared error path for playback errors; the arguments are ignored and the URL is logged again
     * from the current orientation.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, String.format("onError, url: %s", getMediaUrl()));
        stopScheduler();
        changeState(State.ERROR);
        return false;
    }

    /**
     * Restartable: any previous task is cancelled before the new one is scheduled, so repeated
     * play() calls never stack progress tasks.
     */
    private void startScheduler() {
        if (handler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the thread that
            // first calls play() is the one that receives progress updates.
            handler = new Handler();
        }
        final Runnable r = new Runnable() {
            public void run() {
                startPlayProgressUpdater();
            }
        };

        stopScheduler();
        tTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the Timer's own background thread; posting moves the
                // ExoPlayer reads and listener calls onto the handler's thread.
                handler.post(r);
            }
        };
        // Delay 0 gives an update at once, then one every 500 ms by default.
        timer.scheduleAtFixedRate(tTask, 0, period);
    }

    /**
     * Cancels only the task; the Timer itself stays alive for the next startScheduler.
     */
    private void stopScheduler() {
        if (tTask != null) {
            tTask.cancel();
            tTask = null;
        }
    }

    /**
     * Translates ExoPlayer callbacks into this class's State machine; most callbacks are left
     * empty or only logged.
     */
    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onEvents(Player player, Player.Events events) {
            Log.i(TAG, "onEvents, events: " + events);
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            Log.d(TAG, "onPlaybackStateChanged: " + playbackState);

            // READY fires after the first preparation and again after each buffering, so the
            // text-track override and onPrepared run each time.
            if (playbackState == Player.STATE_READY) {

                DefaultTrackSelector.ParametersBuilder parametersBuilder =
                        mTrackSelector.buildUponParameters();
                DefaultTrackSelector.Parameters parameters;

                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                        if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                            TrackGroupArray textTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                            if (textTrackGroups != null) {
                                // The nested loops leave these at the last track of the last group
                                // that has any tracks; with groups of sizes 2 and 3 they end as
                                // group 1, track 2, and -1 means no track was found.
                                int selectedTrackIndex = -1;
                                int selectedGroupIndex = -1;
                                // select the last track of the last group
                                for (int i = 0; i < textTrackGroups.length; ++i) {
                                    TrackGroup group = textTrackGroups.get(i);
                                    for (int j = 0; j < group.length; ++j) {
                                        selectedTrackIndex = j;
                                        selectedGroupIndex = i;
                                    }
                                }
                                // The override enables the text renderer and pins it to that
                                // single track, replacing any earlier override for the same
                                // groups.
                                if (selectedGroupIndex != -1) {
                                    parametersBuilder.clearSelectionOverride(rendererIndex, textTrackGroups);
                                    parametersBuilder.setRendererDisabled(rendererIndex, false);
                                    parametersBuilder.setSelectionOverride(rendererIndex, textTrackGroups,
                                            new DefaultTrackSelector.SelectionOverride(selectedGroupIndex, selectedTrackIndex));
                                    parameters = parametersBuilder.build();
                                    mTrackSelector.setParameters(parameters);
                                }
                            }
                        }
                    }
                }



                // The track override above is applied before the State becomes READY and playback
                // may start.
                onPrepared(null);


            } else if (playbackState == Player.STATE_BUFFERING) {
                // While in BUFFERING, play() and pause() both do nothing because neither accepts
                // that state.
                changeState(State.BUFFERING);
            } else if (playbackState == Player.STATE_ENDED) {
                onCompletion(null);
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Log.i(TAG, "onPlayWhenReadyChanged, playWhenReady: " + playWhenReady + "; reason:" + reason);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(PlaybackException error) {
            Log.d(TAG, "onPlayerError: " + error.getLocalizedMessage());
            error.printStackTrace();
            // Zero placeholders fill the MediaPlayer-style signature; the exception itself has
            // only been logged.
            onError(null, 0, 0);
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onVolumeChanged(float volume) {

        }

        @Override
        public void onAudioSessionIdChanged(int audioSessionId) {

        }

        @Override
        public void onAudioAttributesChanged(AudioAttributes audioAttributes) {

        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {

        }

        @Override
        public void onDeviceVolumeChanged(int volume, boolean muted) {

        }

        @Override
        public void onTracksInfoChanged(TracksInfo tracksInfo) {

        }

        @Override
        public void onMetadata(Metadata metadata) {

        }

        @Override
        public void onCues(List<Cue> list) {
            Log.d(TAG, "onCues");
            // Cues are logged only; nothing is rendered from here.
            for (Cue c : list) {
                Log.d(TAG, "cue: " + c.text);
            }
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i(TAG, "onPlayerStateChanged, playWhenReady: " + playWhenReady + "; playbackState:" + playbackState);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Log.i(TAG, "onTimelineChanged, timeline: " + timeline + "; reason:" + reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands availableCommands) {

        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {

        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

        }

        @Override
        public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {

        }

        @Override
        public void onSeekBackIncrementChanged(long seekBackIncrementMs) {

        }

        @Override
        public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {

        }

        @Override
        public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {

        }

        @Override
        public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {

        }

        @Override
        public void onRenderedFirstFrame() {

        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {

        }

        @Override
        public void onPlayerErrorChanged(PlaybackException error) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }
    }

    /**
     * No android MediaPlayer backs this player, so callers of the interface always receive null
     * here.
     */
    @Override
    public MediaPlayer getMediaPlayer() {
        return null;
    }

}
