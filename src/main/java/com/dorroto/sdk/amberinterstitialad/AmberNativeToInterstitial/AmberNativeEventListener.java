package com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial;

/**
 * Events of a native ad, called on the main thread.
 */
public interface AmberNativeEventListener {
    void onAdLoad(AmberNativeAd nativeAd);

    void onAdError();

    void onAdOpened();

    void onAdClick();

    void onAdDismiss();
}
