/*
 * Checks that the settings screen loads its ad and shows it: the ad layout turns visible once
 * loading finishes, and the title is taken from the loaded ad.
 */
package mobi.rennovik.weather.otherActivitys;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.rennovik.weather.R;
import mobi.rennovik.weather.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityAdTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void settingsScreenShowsItsAdOnceLoaded() throws Exception {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View ad = activity.findViewById(R.id.ad_setting_layout);
        // Loading is asynchronous, so the test polls for visibility before reading the title.
        TestSupport.waitFor(() -> ad.getVisibility() == View.VISIBLE);
        assertEquals("Ad for slot 2001", ((TextView) activity.findViewById(R.id.setting_tv_ad_title)).getText().toString());
    }
}
