// Stand-in for com.facebook.ads.InterstitialAdListener (an ad network SDK), which no reachable
// registry serves.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
