// Stand-in for com.pingstart.adsdk.NativeAdsManager (an ad network SDK), which no reachable registry
// serves. A load answers on the main thread: an error when appId or slotId is not positive (as the
// network does for an unknown slot), else one ad whose texts name the slot. A click on a registered
// view reaches the listener.
package com.pingstart.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pingstart.adsdk.model.Ad;

import java.util.ArrayList;

public class NativeAdsManager {
    private final int appId;
    private final int slotId;
    private AdsListener listener;

    public interface AdsListener {
        void onAdError();

        void onAdLoaded(ArrayList<Ad> ads);

        void onAdClicked();

        void onAdOpened();
    }

    public NativeAdsManager(Context context, int appId, int slotId, int count, String fbEcpmId, String fbFillId) {
        this.appId = appId;
        this.slotId = slotId;
    }

    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (appId <= 0 || slotId <= 0) {
                listener.onAdError();
                return;
            }
            String slot = "slot " + slotId;
            ArrayList<Ad> ads = new ArrayList<>();
            ads.add(new Ad("Ad for " + slot, "An ad served for " + slot, "Open " + slot));
            listener.onAdLoaded(ads);
        });
    }

    public void reLoadAd() {
        loadAd();
    }

    public void registerNativeView(Ad ad, View view) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
