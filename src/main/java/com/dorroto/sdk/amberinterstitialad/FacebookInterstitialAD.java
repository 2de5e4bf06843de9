/*
 * Wraps one Facebook InterstitialAd for a placement id and turns its InterstitialAdListener
 * callbacks into AdEventListener events: onInterstitialDisplayed becomes onAdDisplay and
 * onInterstitialDismissed becomes onAdClosed. initAd destroys any earlier ad before it creates a
 * new one. loadAd creates the ad if there is none and then loads it. A loaded ad reaches the
 * listener inside an Ads.
 */
package com.dorroto.sdk.amberinterstitialad;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Facebook interstitial, platform 0, for the placement id given.
 */
public class FacebookInterstitialAD implements AmberInterstitialAd {
    Context context;
    AdEventListener listener;
    String placementId;
    InterstitialAd interstitialAd;

    public FacebookInterstitialAD(Context context, AdEventListener listener, String id) {
        this.context = context;
        this.listener = listener;
        this.placementId = id;
    }

    @Override
    public void initAd() {
        // Destroying the earlier ad first keeps two ads from sending events to one listener.
        destroy();
        interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onError();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Ads ads = new Ads();
                // This reads the current field value when the callback fires, and that ad is the
                // one showAd will show.
                ads.setFbInterstitialAd(interstitialAd);
                listener.onAdLoaded(ads);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                listener.onAdDisplay();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                listener.onAdClosed();
            }
        });
    }

    @Override
    public void loadAd() {
        if (interstitialAd == null) {
            initAd();
        }
        // The Facebook library loads on the ad object itself, with no request object.
        interstitialAd.loadAd();
    }

    @Override
    public void showAd(Ads ads) {
        // A null Ads, an AdMob-only Ads, or an ad that has not loaded yet is skipped without any
        // event.
        if (ads != null && ads.getFbInterstitialAd() != null && ads.getFbInterstitialAd().isAdLoaded()) {
            ads.getFbInterstitialAd().show();
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // The library's destroy is called on the ad before the reference is dropped.
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public int getAdPlatform() {
        return 0;
    }
}
