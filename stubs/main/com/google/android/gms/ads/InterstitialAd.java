// Stand-in for com.google.android.gms.ads.InterstitialAd (Play services ads), which no reachable
// registry serves. A load answers on the main thread: ERROR_CODE_INVALID_REQUEST for a blank, zero
// or "YOUR_..." unit id, else loaded. There is no full-screen ad: show() reports it opened; the
// added click() (the user taps it and leaves the app) and dismiss() (the user closes it) stand in.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;
    private boolean showing;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            // A null unit id just fails the load; the real class throws IllegalStateException when
            // loadAd comes before setAdUnitId.
            String id = adUnitId == null ? "" : adUnitId.trim();
            loaded = !(id.isEmpty() || id.equals("0") || id.startsWith("YOUR_"));
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            showing = true;
            handler.post(() -> { if (listener != null) listener.onAdOpened(); });
        }
    }

    /** The user taps the shown ad and leaves the app. */
    public void click() {
        if (showing) {
            handler.post(() -> { if (listener != null) listener.onAdLeftApplication(); });
        }
    }

    /** The user closes the shown ad. */
    public void dismiss() {
        if (showing) {
            showing = false;
            handler.post(() -> { if (listener != null) listener.onAdClosed(); });
        }
    }
}
