/*
 * Stand-in for the YouTube Android Player API's player fragment (a jar no registry serves). It
 * shows nothing and never initialises a video: initialize() reports SERVICE_MISSING through the
 * listener the app passes, on the main thread after the call returns, as the real service answers
 * asynchronously.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING));
    }
}
