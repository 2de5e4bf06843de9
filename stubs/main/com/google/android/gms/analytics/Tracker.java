// Stand-in for com.google.android.gms.analytics.Tracker (Play services analytics), which no
// reachable registry serves. It sends nothing; each call is only logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
        log("setScreenName " + screenName);
    }

    /**
     * The screen name is only logged next to the hit. The real tracker sends it as a field of
     * later hits.
     */
    public void send(Map<String, String> hit) {
        log("send screen=" + screenName + " " + hit);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        log("enableAdvertisingIdCollection " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        log("enableAutoActivityTracking " + enable);
    }

    public void setSampleRate(double sampleRate) {
        log("setSampleRate " + sampleRate);
    }

    private void log(String msg) {
        Log.d(GoogleAnalytics.TAG, trackingId + ": " + msg);
    }
}
