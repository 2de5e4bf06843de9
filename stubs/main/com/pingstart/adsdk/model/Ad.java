// Stand-in for com.pingstart.adsdk.model.Ad (an ad network SDK), which no reachable registry serves.
// Images are a plain colour; the ad never wraps another network's native ad.
package com.pingstart.adsdk.model;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.facebook.ads.NativeAd;

public class Ad {
    private final String title;
    private final String description;
    private final String callToAction;

    public Ad(String title, String description, String callToAction) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
    }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getAdCallToAction() { return callToAction; }

    public NativeAd getNativeAd() { return null; }

    public void displayCoverImage(ImageView imageView) { placeholder(imageView); }

    public void displayIcon(ImageView imageView) { placeholder(imageView); }

    public void displayChoicesIcon(ImageView imageView) { placeholder(imageView); }

    private static void placeholder(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(new ColorDrawable(0xFF607D8B));
        }
    }
}
