// Stand-in for com.facebook.ads.InterstitialAd (an ad network SDK), which no reachable registry
// serves. A load answers on the main thread as NativeAd's does. There is no full-screen ad: show()
// reports it displayed; the added dismiss() and click() stand for the user closing or tapping it.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean showing;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        // Nothing is fetched; the placement id alone decides the result.
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            loaded = !NativeAd.isUnknownPlacement(placementId);
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No ad for placement " + placementId));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows a loaded ad once; false when none is loaded. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        showing = true;
        handler.post(() -> { if (listener != null) listener.onInterstitialDisplayed(this); });
        return true;
    }

    /** The user taps the shown ad. */
    public void click() {
        if (showing) {
            handler.post(() -> { if (listener != null) listener.onAdClicked(this); });
        }
    }

    /** The user closes the shown ad. */
    public void dismiss() {
        if (showing) {
            showing = false;
            handler.post(() -> { if (listener != null) listener.onInterstitialDismissed(this); });
        }
    }

    @Override
    public void destroy() {
        listener = null;
        loaded = false;
        showing = false;
    }
}
