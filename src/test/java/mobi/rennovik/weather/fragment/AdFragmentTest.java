package mobi.rennovik.weather.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.rennovik.weather.FragmentManagerActivity;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.TestSupport;
import mobi.rennovik.weather.data.WeatherData;

@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void adCardShowsWithTheWeatherAndCloses() throws Exception {
        TestSupport.locateAt(48.8566, 2.3522);
        Activity activity = Robolectric.buildActivity(FragmentManagerActivity.class).setup().get();
        View card = activity.findViewById(R.id.ll_ad_root);
        TestSupport.waitFor(() -> WeatherData.getInstance().isCanUse() && card.getVisibility() == View.VISIBLE);
        assertEquals("Ad for slot 2001", ((TextView) activity.findViewById(R.id.text_ad_title)).getText().toString());

        activity.findViewById(R.id.img_ad_close).performClick();
        assertEquals(View.GONE, card.getVisibility());
    }
}
