// Stand-in for com.facebook.ads.NativeAd (an ad network SDK), which no reachable registry serves.
// A load answers on the main thread: an error for a blank, zero or "YOUR_..." placement (as the
// network does for an unknown one), else one ad whose texts name the placement. Images are a plain
// colour; a click on a registered view reaches the listener.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private final List<View> registered = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** True for a placement the network cannot know: blank, zero or a "YOUR_..." placeholder. */
    static boolean isUnknownPlacement(String id) {
        // Any other id loads here, while the real network fills only placements registered with
        // it.
        return id == null || id.trim().isEmpty() || id.trim().equals("0") || id.startsWith("YOUR_");
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (isUnknownPlacement(placementId)) {
                loaded = false;
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No ad for placement " + placementId));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() { return loaded ? "Ad for " + placementId : null; }

    public String getAdBody() { return loaded ? "An ad served for placement " + placementId : null; }

    public String getAdCallToAction() { return loaded ? "Open " + placementId : null; }

    public Image getAdCoverImage() { return loaded ? new Image(null) : null; }

    public Image getAdIcon() { return loaded ? new Image(null) : null; }

    public Image getAdChoicesIcon() { return loaded ? new Image(null) : null; }

    /** Shows a plain placeholder colour; nothing is downloaded. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(new ColorDrawable(0xFF607D8B));
        }
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        for (View v : clickableViews) {
            v.setOnClickListener(clicked -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            registered.add(v);
        }
    }

    public void unregisterView() {
        for (View v : registered) {
            v.setOnClickListener(null);
        }
        registered.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        listener = null;
        loaded = false;
    }

    /** An image of an ad; the stand-in has no image behind it, so the url is null. */
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
