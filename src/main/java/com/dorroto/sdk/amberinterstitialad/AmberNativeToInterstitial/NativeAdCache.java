package com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial;

import java.util.ArrayList;

/**
 * Loaded native ads kept for later; one list shared by every manager.
 */
public class NativeAdCache {
    /**
     * getAdCache returns this list itself, not a copy, so a change made by one caller is seen by
     * all.
     */
    private static final ArrayList<AmberNativeAd> adCache = new ArrayList<>();

    public static ArrayList<AmberNativeAd> getAdCache() {
        return adCache;
    }
}
