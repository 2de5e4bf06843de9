package com.dorroto.sdk.amberinterstitialad;

/**
 * One interstitial platform: 0 Facebook, 1 AdMob. loadAd works without a prior initAd; initAd
 * starts over with a fresh request.
 */
public interface AmberInterstitialAd {
    void initAd();

    void loadAd();

    /**
     * showAd does nothing unless ads holds a loaded ad of this platform.
     */
    void showAd(Ads ads);

    void destroy();

    int getAdPlatform();
}
