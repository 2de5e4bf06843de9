package com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * One native ad platform: 0 Facebook, 1 Pingstart. initAd prepares a request, loadAd sends it and
 * the result goes to the AmberNativeEventListener given to the platform.
 */
public interface AmberNativeInterface {
    int getPlatform();

    Context getContext();

    void initAd();

    void loadAd();

    AmberNativeAd getAd();

    void onDestroy();

    boolean isAdLoaded();

    void displayMainImage(ImageView imageView, AmberNativeAd nativeAds);

    void displayIconImage(ImageView imageView, AmberNativeAd nativeAds);

    void displayAdChoiceImage(ImageView imageView, AmberNativeAd nativeAds);

    void registerActionView(View view, AmberNativeAd nativeAds);

    void registerActionView(View view, List list, AmberNativeAd nativeAds);
}
