package com.garmefen.play.ads.banner;

import android.view.View;

/**
 * One banner slot's ad view, whatever the vendor. The screens add getBannerView() to their
 * container and learn the load result through the BannerAdCallback.
 */
public interface BannerAdsViewWrapper {

    View getBannerView();

    void setBannerAdCallback(BannerAdCallback bannerAdCallback);

    void loadAd();

    void pause();

    void resume();

    void destroy();
}
