package com.dorroto.sdk.amberinterstitialad;

/**
 * Events of an interstitial ad, called on the main thread.
 */
public interface AdEventListener {
    /**
     * ads holds only the instance of the platform that loaded; the other field is null.
     */
    void onAdLoaded(Ads ads);

    void onError();

    void onAdClicked();

    void onAdClosed();

    void onAdDisplay();
}
