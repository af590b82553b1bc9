// Stand-in for the IMA SDK's AdMediaInfo: the media file URL of an ad that a video ad player plays.
package com.google.ads.interactivemedia.v3.api.player;

public final class AdMediaInfo {
    private final String url;

    public AdMediaInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
