/*
 * Stand-in for the YouTube Android Player API's player fragment (a jar no registry serves). It
 * shows nothing: initialize() hands the listener a player that renders nothing and keeps its own
 * clock, on the main thread after the call returns, as the real service answers asynchronously.
 * loadVideo starts the video as the real player does; state changes are reported to the listeners
 * on the main thread and the position is the time played by the main looper's clock.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInitializationSuccess(this, new ClockPlayer(), false));
    }

    private static final class ClockPlayer implements YouTubePlayer {
        private final Handler main = new Handler(Looper.getMainLooper());
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private long playedMs;
        private long playingSince = -1;
        private boolean released;

        @Override public void setPlayerStyle(PlayerStyle style) { }

        @Override public void setOnFullscreenListener(OnFullscreenListener listener) { }

        @Override public void setPlayerStateChangeListener(PlayerStateChangeListener listener) { stateListener = listener; }

        @Override public void setPlaybackEventListener(PlaybackEventListener listener) { playbackListener = listener; }

        @Override public void setManageAudioFocus(boolean manageAudioFocus) { }

        @Override public void setFullscreen(boolean fullscreen) { }

        @Override
        public void loadVideo(String videoId) {
            checkNotReleased();
            playedMs = 0;
            playingSince = -1;
            main.post(() -> {
                if (stateListener != null) {
                    stateListener.onLoading();
                    stateListener.onLoaded(videoId);
                    stateListener.onVideoStarted();
                }
                play();
            });
        }

        @Override
        public void play() {
            checkNotReleased();
            if (playingSince >= 0) return;
            playingSince = SystemClock.uptimeMillis();
            main.post(() -> { if (playbackListener != null) playbackListener.onPlaying(); });
        }

        @Override
        public void pause() {
            checkNotReleased();
            if (playingSince < 0) return;
            playedMs = getCurrentTimeMillis();
            playingSince = -1;
            main.post(() -> { if (playbackListener != null) playbackListener.onPaused(); });
        }

        @Override
        public void seekToMillis(int milliSeconds) {
            checkNotReleased();
            playedMs = milliSeconds;
            if (playingSince >= 0) playingSince = SystemClock.uptimeMillis();
            main.post(() -> { if (playbackListener != null) playbackListener.onSeekTo(milliSeconds); });
        }

        @Override
        public int getCurrentTimeMillis() {
            checkNotReleased();
            return (int) (playedMs + (playingSince < 0 ? 0 : SystemClock.uptimeMillis() - playingSince));
        }

        @Override
        public void release() {
            released = true;
            playingSince = -1;
        }

        /** As the real player, a released player throws on use. */
        private void checkNotReleased() {
            if (released) throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }
}
