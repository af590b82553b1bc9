// Stand-in for the voice-ad SDK's SilencePlayer: "plays" interval ms of silence, reporting its
// state, its progress every 250 ms on the main looper, and its completion.
package com.pelrorio.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class SilencePlayer implements IAudioPlayer {
    private static final long TICK_MS = 250L;

    private final long interval;
    private final StateListener stateListener;
    private final ProgressListener progressListener;
    private final CompleteListener completeListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.READY;
    private long startedAt;
    private int position;

    public SilencePlayer(long interval, boolean autoStart, StateListener stateListener,
                         ProgressListener progressListener, CompleteListener completeListener) {
        this.interval = interval;
        this.stateListener = stateListener;
        this.progressListener = progressListener;
        this.completeListener = completeListener;
        if (autoStart) play();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position = (int) Math.min(interval, SystemClock.uptimeMillis() - startedAt);
            onChangeProgress(position, getDuration());
            if (position >= interval) onCompletion();
            else handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    public void play() {
        if (state != State.READY) return;
        startedAt = SystemClock.uptimeMillis();
        setState(State.PLAYING);
        handler.postDelayed(tick, TICK_MS);
    }

    private void setState(State now) {
        State old = state;
        state = now;
        onChangeState(old, now);
    }

    protected void onChangeState(State old, State now) {
        if (stateListener != null) stateListener.onStateChange(now);
    }

    protected void onChangeProgress(int progress, int duration) {
        if (progressListener != null) progressListener.onProgressChange(progress, duration);
    }

    public void onCompletion() {
        handler.removeCallbacks(tick);
        setState(State.STOPPED);
        if (completeListener != null) completeListener.onComplete();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public int getDuration() {
        return (int) interval;
    }

    @Override
    public boolean isDispatchEnabled() {
        return false;
    }

    @Override
    public void setDispatchEnabled(boolean enable) {
    }
}
