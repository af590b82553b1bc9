// Stand-in for the voice-ad SDK's player contract (com.pelrorio.player), with the members that
// the SDK's players in the tree use.
package com.pelrorio.player;

public interface IAudioPlayer {
    enum State { READY, PLAYING, PAUSED, STOPPED, ERROR }

    interface StateListener {
        void onStateChange(State state);
    }

    interface ProgressListener {
        void onProgressChange(int position, int duration);
    }

    interface CompleteListener {
        void onComplete();
    }

    void play();

    int getPosition();

    int getDuration();

    boolean isDispatchEnabled();

    void setDispatchEnabled(boolean enable);
}
