/*
 * Checks how AmberNativeAdManager picks an ad platform, fails over between platforms and hands
 * loaded AmberNativeAd objects to its listener. The listener writes each callback into events as
 * text, recording a load as its platform number and title. It also keeps the loaded ads, so a test
 * can register views on them and destroy them. Platform 0 serves an ad titled after the facebookId
 * argument, and platform 1 serves one titled for slot 2001. Platform 2 chooses between them
 * depending on whether the com.facebook.katana package is installed.
 */
package com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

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
public class AmberNativeAdManagerTest {
    private Application app;
    private final List<String> events = new ArrayList<>();
    private final List<AmberNativeAd> loaded = new ArrayList<>();
    private final AmberNativeEventListener listener = new AmberNativeEventListener() {
        @Override
        public void onAdLoad(AmberNativeAd ad) {
            // Platform number and title together show in one string which platform served the ad.
            events.add("load " + ad.getPlatform() + " " + ad.getTitle());
            loaded.add(ad);
        }

        @Override
        public void onAdError() {
            events.add("error");
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdDismiss() {
            events.add("dismiss");
        }
    };

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the shared events list itself, so a second call in the same test still shows the
     * first call's entries.
     */
    private List<String> load(Context context, int platform, String facebookId) {
        new AmberNativeAdManager(context, platform, listener, facebookId).loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void facebookFailureFailsOverToPingstart() {
        // This ID makes platform 0 fail, and the next try on platform 1 succeeds, so no error
        // reaches the listener.
        assertEquals(List.of("load 1 Ad for slot 2001"), load(app, 0, "YOUR_FACEBOOK_PLACEMENT_ID"));
    }

    @Test
    public void platformTwoPicksFacebookOnlyWhenItsAppIsInstalled() {
        // Without the com.facebook.katana package installed, platform 2 resolves to platform 1.
        assertEquals(List.of("load 1 Ad for slot 2001"), load(app, 2, "P"));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing the package through the shadow package manager makes the next manager choose
        // platform 0.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals(List.of("load 1 Ad for slot 2001", "load 0 Ad for P"), load(app, 2, "P"));
    }

    @Test
    public void anEarlierAdStaysUsableAfterAReloadAndItsDestroySparesTheNewerOne() {
        // One manager loads twice. The first ad must keep working after the second load has
        // replaced it as the latest ad.
        AmberNativeAdManager manager = new AmberNativeAdManager(app, 0, listener, "P");
        for (int i = 0; i < 2; i++) {
            manager.loadAd();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View older = new View(app), newer = new View(app);
        loaded.get(0).registerActionView(older);
        loaded.get(1).registerActionView(newer);
        older.performClick();
        // Destroying the older ad must leave the newer ad's click handling in place, so the second
        // click still reports.
        loaded.get(0).destroy();
        newer.performClick();
        assertEquals(List.of("load 0 Ad for P", "load 0 Ad for P", "click", "click"), events);
    }

    @Test
    public void whenBothPlatformsFailItAlternatesThreeRetriesThenReportsOneError() {
        Resources base = app.getResources();
        // These Resources share the app's assets, metrics and configuration, but getInteger
        // returns 0 for every id. That takes away the slot number platform 1 needs, so both
        // platforms fail.
        Resources noPingstartSlot = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getInteger(int id) {
                return 0;
            }
        };
        // The wrapper gives the manager the altered Resources and delegates everything else to the
        // app.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return noPingstartSlot;
            }
        };
        ShadowLog.clear();
        // Only one error reaches the listener, even though four loads are attempted.
        assertEquals(List.of("error"), load(context, 0, "YOUR_FACEBOOK_PLACEMENT_ID"));
        List<String> attempts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AmberAd")) {
            if (item.msg.startsWith("MANAGER START LOAD AD FROM :")) {
                // Keeps the text after the first colon, which is the platform number of that
                // attempt.
                attempts.add(item.msg.substring(item.msg.indexOf(':') + 1));
            }
        }
        // The first try and three retries alternate between platforms 0 and 1.
        assertEquals(List.of("0", "1", "0", "1"), attempts);
    }
}
