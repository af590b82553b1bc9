/*
 * Adapts the video player to VAST tracking by mapping its state transitions to impression, start,
 * pause, resume and error events on a dispatcher. Each progress callback reads the position and
 * duration from the ExoPlayer instead of the callback's arguments. It then reports every whole
 * second and percent passed since the last call, kept in two fields. Completion sends complete
 * before the base completion runs, and isPlaying asks the ExoPlayer directly.
 */
package com.pelrorio.vast;

import android.content.Context;
import android.media.MediaPlayer;

import com.pelrorio.player.IAudioPlayer;
import com.pelrorio.player.VideoPlayer;
import com.pelrorio.vast.model.VASTEvent;
import com.pelrorio.vast.model.VASTMedia;

public class VASTVideoPlayer extends VideoPlayer {

    protected final VASTDispatcher dispatcher;
    private boolean dispatchEnabled;

    /**
     * Last whole second and percent reported; marks at or below these are not sent again.
     */
    private int positionValue;
    private int positionPValue;

    public VASTVideoPlayer(Context context, VASTMedia vastMedia, VASTMedia vastMediaMp4, boolean repeat,
                           VASTDispatcher dispatcher, boolean autoStart,
                           IAudioPlayer.StateListener stateListener,
                           IAudioPlayer.ProgressListener progressListener,
                           IAudioPlayer.CompleteListener completeListener) {
        super(context, vastMedia, vastMediaMp4, repeat, autoStart, 3, stateListener, progressListener, completeListener);

        this.dispatcher = dispatcher;

        this.positionValue = 0;
        this.positionPValue = 0;

        // Enabled only with a dispatcher, since every dispatch call dereferences it.
        dispatchEnabled = dispatcher != null;
    }

    public VASTVideoPlayer(Context context, VASTMedia vastMedia, VASTMedia vastMediaMp4, boolean repeat, VASTDispatcher dispatcher) {
        // This shorter form always passes autoStart as true to the base player.
        super(context, vastMedia, vastMediaMp4, repeat, true);
        this.dispatcher = dispatcher;

        this.positionValue = 0;
        this.positionPValue = 0;

        dispatchEnabled = dispatcher != null;
    }

    @Override
    public boolean isDispatchEnabled() {
        return dispatchEnabled;
    }

    @Override
    public void setDispatchEnabled(boolean enable) {
        dispatchEnabled = enable;
    }

    @Override
    protected void onChangeState(IAudioPlayer.State old, IAudioPlayer.State now) {
        super.onChangeState(old, now);

        if (dispatchEnabled) {
            // The first move from READY to PLAYING yields impression then start; later returns
            // from PAUSED yield resume.
            if (old == IAudioPlayer.State.READY && now == IAudioPlayer.State.PLAYING) {
                dispatcher.dispatch(VASTEvent.impression);
                dispatcher.dispatch(VASTEvent.start);
            }

            if (old == IAudioPlayer.State.PLAYING && now == IAudioPlayer.State.PAUSED) {
                dispatcher.dispatch(VASTEvent.pause);
            }

            if (old == IAudioPlayer.State.PAUSED && now == IAudioPlayer.State.PLAYING) {
                dispatcher.dispatch(VASTEvent.resume);
            }
            if (now == IAudioPlayer.State.ERROR) {
                dispatcher.dispatch(VASTEvent.error);
            }
        }
    }

    @Override
    protected void onChangeProgress(int progress, int duration) {
        super.onChangeProgress(progress, duration);

        int secs = Math.round(exoPlayer.getCurrentPosition() / 1000);
        // The float cast forces fractional division, e.g. 12,400 ms of 30,000 ms gives 41.33,
        // rounded to 41.
        int percent = Math.round(exoPlayer.getCurrentPosition() / (float)exoPlayer.getDuration() * 100);

        if (dispatchEnabled) {
            // Catches up over skipped marks, e.g. stored 41 and now 44 sends
            // onProgressPercent(42), (43), (44).
            for (int t = this.positionValue; ++t <= secs; ) {
                this.dispatcher.onProgress(t);
            }

            for (int p = this.positionPValue; ++p <= percent; ) {
                this.dispatcher.onProgressPercent(p);
            }
        }

        // Stored regardless of dispatchEnabled, so marks passed while disabled are not replayed
        // later.
        this.positionValue = secs;
        this.positionPValue = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (dispatchEnabled) {
            // Sent before the base completion handling so complete is tracked first.
            dispatcher.dispatch(VASTEvent.complete);
        }

        super.onCompletion(mediaPlayer);
    }

    public boolean isPlaying() {
        return exoPlayer.isPlaying();
    }
}
