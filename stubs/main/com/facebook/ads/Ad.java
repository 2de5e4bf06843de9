// Stand-in for com.facebook.ads.Ad (an ad network SDK), which no reachable registry serves.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
