/*
 * Checks the native ad card on the weather screen. Once weather data is usable the card shows the
 * ad titled for slot 2001, and the close button hides it. A click on the ad also hides it, and it
 * stays hidden after the settings screen returns a refresh result. openWithAdCard places the
 * device in Paris, opens FragmentManagerActivity and waits for both the data and the visible card.
 */
package mobi.rennovik.weather.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
import mobi.rennovik.weather.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private Activity openWithAdCard() throws Exception {
        TestSupport.locateAt(48.8566, 2.3522);
        Activity activity = Robolectric.buildActivity(FragmentManagerActivity.class).setup().get();
        View card = activity.findViewById(R.id.ll_ad_root);
        // Usable data alone does not mean the card is visible yet, so the wait covers both
        // conditions.
        TestSupport.waitFor(() -> WeatherData.getInstance().isCanUse() && card.getVisibility() == View.VISIBLE);
        assertEquals("Ad for slot 2001", ((TextView) activity.findViewById(R.id.text_ad_title)).getText().toString());
        return activity;
    }

    @Test
    public void adCardShowsWithTheWeatherAndCloses() throws Exception {
        Activity activity = openWithAdCard();
        activity.findViewById(R.id.img_ad_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_ad_root).getVisibility());
    }

    @Test
    public void aClickOnTheAdHidesTheCardForGood() throws Exception {
        Activity activity = openWithAdCard();
        activity.findViewById(R.id.ll_ad_action).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_ad_root).getVisibility());

        // Opening settings and answering with RESULT_CODE_REFRESH_CURRENT refreshes the screen,
        // and the card must stay hidden through that refresh.
        activity.findViewById(R.id.img_setting_btn).performClick();
        // receiveResult delivers the result for the intent that the settings button started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Constants.RESULT_CODE_REFRESH_CURRENT, null);
        // Drains the work the refresh posted before the card is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_ad_root).getVisibility());
    }
}
