// Stand-in for the IMA SDK's AdDisplayContainer: the view and the video player that ads would be
// shown with. The stand-in plays no ads, so it only holds them.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public final class AdDisplayContainer {
    private final ViewGroup container;
    private final VideoAdPlayer player;

    AdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
        this.container = container;
        this.player = player;
    }
}
