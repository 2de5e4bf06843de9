/*
 * Drives AmberInterstitialAdManager under Robolectric and checks the order of callbacks it sends
 * to one AdEventListener, which records each callback as a word in the shared events list. Each
 * test builds a manager through load, which calls loadAD and then drains the main looper so that
 * posted callbacks have run before the assertions. One test follows a successful load through
 * showAd and the dismissal of the ad returned by getFbAd. The other passes an ID that makes every
 * load fail, and reads the AmberAd log to see which platform each failure came from.
 */
package com.dorroto.sdk.amberinterstitialad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import mobi.rennovik.weather.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AmberInterstitialAdManagerTest {
    /**
     * Every callback appends here, and the tests compare it with an exact expected sequence, so
     * order and repeats both matter.
     */
    private final List<String> events = new ArrayList<>();
    private final AdEventListener listener = new AdEventListener() {
        @Override
        public void onAdLoaded(Ads ads) {
            events.add("loaded");
        }

        @Override
        public void onError() {
            events.add("error");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdDisplay() {
            events.add("display");
        }
    };

    @Before
    public void setUp() {
        // Clears the app's static city cache and weather data and restores the default proxy
        // selector, so state from an earlier test cannot carry over.
        TestSupport.reset();
    }

    /**
     * showAtOnce is passed straight through, and load("P") passes an empty array. The first test
     * expects that form to display the ad as soon as it loads, while false waits for showAd.
     */
    private AmberInterstitialAdManager load(String facebookId, boolean... showAtOnce) {
        AmberInterstitialAdManager manager = new AmberInterstitialAdManager(
                RuntimeEnvironment.getApplication(), 0, listener, facebookId, showAtOnce);
        manager.loadAD();
        // Without draining the main looper, callbacks posted during loadAD would not have run yet.
        idle();
        return manager;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookAdLoadsShowsAndCloses() {
        AmberInterstitialAdManager manager = load("P", false);
        assertEquals(List.of("loaded"), events);
        assertTrue(manager.isAdLoaded());
        assertEquals(0, manager.getUsePlatform());
        manager.showAd();
        idle();
        // Showing uses up the loaded ad, so isAdLoaded is already false before the ad is
        // dismissed.
        assertFalse(manager.isAdLoaded());
        // Dismissing the ad object plays the part of the user closing it, which should add display
        // and then closed.
        manager.getFbAd().dismiss();
        idle();
        assertEquals(List.of("loaded", "display", "closed"), events);

        events.clear();
        load("P");
        assertEquals(List.of("loaded", "display"), events);
    }

    @Test
    public void failuresAlternateToAdmobAndBackThenStopAfterTwoRetries() {
        ShadowLog.clear();
        // With this ID every load fails. The test expects three errors in all, from platforms 0, 1
        // and 0 in turn, with the manager then left on platform 0 and no ad loaded.
        AmberInterstitialAdManager manager = load("YOUR_FACEBOOK_INTERSTITIAL_AD_ID");
        assertEquals(List.of("error", "error", "error"), events);
        List<String> failed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AmberAd")) {
            if (item.msg.startsWith("ON ERROR:")) {
                // substring(9) drops the nine-character "ON ERROR:" prefix and leaves the platform
                // number.
                failed.add(item.msg.substring(9));
            }
        }
        assertEquals(List.of("0", "1", "0"), failed);
        assertEquals(0, manager.getUsePlatform());
        assertFalse(manager.isAdLoaded());
    }
}
