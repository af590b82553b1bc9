/*
 * Turns the silence player's state changes, progress ticks and completion into VAST tracking calls
 * on a dispatcher. Each progress callback reports every whole second and every whole percent
 * passed since the previous callback, and two fields keep the last reported marks between calls.
 * Completion sends complete before the base handling runs, and dispatch can be switched off at
 * runtime while the marks keep advancing.
 */
package com.pelrorio.vast;

import com.pelrorio.player.IAudioPlayer;
import com.pelrorio.player.SilencePlayer;
import com.pelrorio.vast.model.VASTEvent;

public class VASTPlayerSilence extends SilencePlayer {

    protected final VASTDispatcher dispatcher;
    private boolean dispatchEnabled;

    /**
     * Last whole second and percent already reported; the next progress callback reports only
     * marks above these.
     */
    private int positionValue;
    private int positionPValue;

    public VASTPlayerSilence(long interval, VASTDispatcher dispatcher, boolean autoStart,
                             IAudioPlayer.StateListener stateListener,
                             IAudioPlayer.ProgressListener progressListener,
                             IAudioPlayer.CompleteListener completeListener) {
        super(interval, autoStart, stateListener, progressListener, completeListener);

        this.dispatcher = dispatcher;

        this.positionValue = 0;
        this.positionPValue = 0;

        // Tracking starts enabled only when a dispatcher is given; every dispatch dereferences it,
        // so it must be non-null whenever enabled.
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

            // Leaving READY for PLAYING is the first playback, so impression is sent before start;
            // PAUSED to PLAYING is reported as resume instead.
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

        int secs = Math.round(getPosition() / 1000);
        int percent = Math.round(getPosition() / (float)getDuration() * 100);

        if (dispatchEnabled) {
            // Fires each mark after the stored one up to the current one, e.g. stored 3 and now 6
            // gives onProgress(4), (5), (6); if the position has not advanced, the loop body never
            // runs.
            for (int i = this.positionValue; ++i <= secs; ) {
                this.dispatcher.onProgress(i);
            }

            for (int i = this.positionPValue; ++i <= percent; ) {
                this.dispatcher.onProgressPercent(i);
            }
        }

        // Stored even while dispatch is off, so re-enabling does not replay marks passed in the
        // meantime; a lower value after seeking back lets those marks fire again.
        this.positionValue = secs;
        this.positionPValue = percent;
    }

    @Override
    public void onCompletion() {
        if (dispatchEnabled) {
            dispatcher.dispatch(VASTEvent.complete);
        }

        super.onCompletion();
    }
}
