/*
 * Wraps one AdMob InterstitialAd for the unit id and turns its AdListener callbacks into
 * AdEventListener events: a failed load becomes onError, an opened ad onAdDisplay and a closed ad
 * onAdClosed. initAd always throws away any earlier ad before building a new one. loadAd builds
 * the ad if needed and then sends a request. When the ad loads, it is handed to the listener
 * inside an Ads, and showAd later shows only such a loaded ad.
 */
package com.dorroto.sdk.amberinterstitialad;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob interstitial, platform 1, for the unit id of R.string.amber_ad_sdk_google_intertitial_ad_id.
 * Leaving the app from the ad counts as its click.
 */
public class AdmobInterstitialAD implements AmberInterstitialAd {
    Context context;
    AdEventListener listener;
    InterstitialAd interstitialAd;

    public AdmobInterstitialAD(Context context, AdEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void initAd() {
        // Clearing the earlier ad first keeps its listener from sending more events into the same
        // AdEventListener.
        destroy();
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.amber_ad_sdk_google_intertitial_ad_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Ads ads = new Ads();
                // The field is read when the callback runs, and showAd later needs this handle to
                // call show.
                ads.setAdmobInterstitialAd(interstitialAd);
                listener.onAdLoaded(ads);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onError();
            }

            @Override
            public void onAdOpened() {
                listener.onAdDisplay();
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                listener.onAdClicked();
            }
        });
    }

    @Override
    public void loadAd() {
        if (interstitialAd == null) {
            initAd();
        }
        // Each call sends a new, empty AdRequest on the same InterstitialAd.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void showAd(Ads ads) {
        // A null Ads, an Ads that holds only a Facebook ad, or an ad that has not finished loading
        // is ignored without any event.
        if (ads != null && ads.getAdmobInterstitialAd() != null && ads.getAdmobInterstitialAd().isLoaded()) {
            ads.getAdmobInterstitialAd().show();
        }
    }

    @Override
    public void destroy() {
        // The library has no destroy; dropping the listener stops further events.
        if (interstitialAd != null) {
            // The listener is cleared before the reference is dropped, so a load still in flight
            // reports nothing.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public int getAdPlatform() {
        return 1;
    }
}
