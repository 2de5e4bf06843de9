// Stand-in for com.facebook.ads.AdListener (an ad network SDK), which no reachable registry serves.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
