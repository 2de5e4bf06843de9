/*
 * Carries a loaded interstitial from a platform's load callback to its showAd call. Each platform
 * fills only its own field, so a platform that reads the other field finds null.
 */
package com.dorroto.sdk.amberinterstitialad;

import com.facebook.ads.InterstitialAd;

/**
 * A loaded interstitial: the Facebook one or the AdMob one, the other stays null.
 */
public class Ads {
    private InterstitialAd fbInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd admobInterstitialAd;

    public InterstitialAd getFbInterstitialAd() {
        return fbInterstitialAd;
    }

    public void setFbInterstitialAd(InterstitialAd fbInterstitialAd) {
        this.fbInterstitialAd = fbInterstitialAd;
    }

    public com.google.android.gms.ads.InterstitialAd getAdmobInterstitialAd() {
        return admobInterstitialAd;
    }

    public void setAdmobInterstitialAd(com.google.android.gms.ads.InterstitialAd admobInterstitialAd) {
        this.admobInterstitialAd = admobInterstitialAd;
    }
}
