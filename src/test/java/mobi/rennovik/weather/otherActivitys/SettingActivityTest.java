/*
 * Tests the settings screen: each unit and refresh choice is saved to MulPreference and
 * highlighted, the clock format toggles, and choosing Celsius reaches the main screen through the
 * activity result. The id arrays list each row's entries in screen order, and the tests treat an
 * entry's index as its stored position.
 */
package mobi.rennovik.weather.otherActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.weather.FragmentManagerActivity;
import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.TestSupport;
import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;
import mobi.rennovik.weather.data.WeatherData;
import mobi.rennovik.weather.utils.Constants;
import mobi.rennovik.weather.utils.ToolUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Order matters, because assertChosen and the clicks below address entries by array index;
     * with fresh preferences every row starts on index 2.
     */
    private static final int[] WIND = {R.id.setting_windspeed_unit_1_textview, R.id.setting_windspeed_unit_2_textview,
            R.id.setting_windspeed_unit_3_textview, R.id.setting_windspeed_unit_4_textview,
            R.id.setting_windspeed_unit_5_textview};
    private static final int[] PRES = {R.id.setting_pres_unit_1_textview, R.id.setting_pres_unit_2_textview,
            R.id.setting_pres_unit_3_textview, R.id.setting_pres_unit_4_textview, R.id.setting_pres_unit_5_textview,
            R.id.setting_pres_unit_6_textview};
    private static final int[] REFRESH = {R.id.setting_refresh_1_textview, R.id.setting_refresh_2_textview,
            R.id.setting_refresh_3_textview, R.id.setting_refresh_4_textview, R.id.setting_refresh_5_textview,
            R.id.setting_refresh_6_textview};

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void celsiusChosenInSettingsShowsOnTheMainScreen() throws Exception {
        CityData paris = TestSupport.city("Paris", 48.86, 2.35);
        // A located city gives the main screen something to download, and the test waits until
        // WeatherData can be used.
        new CityDataManager(RuntimeEnvironment.getApplication()).changeLocatedCity(paris);
        FragmentManagerActivity main = Robolectric.buildActivity(FragmentManagerActivity.class).setup().get();
        TestSupport.waitFor(() -> WeatherData.getInstance().isCanUse());
        TextView temp = main.findViewById(R.id.text_temp);
        // Before the change this label is in Fahrenheit, as the last assertion of the test
        // confirms.
        int fahrenheit = Integer.parseInt(temp.getText().toString());

        main.findViewById(R.id.img_setting_btn).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The settings screen is built from the intent the main screen started, so its result
        // belongs to that request.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
        settings.findViewById(R.id.setting_temp_c_textview).performClick();
        assertTrue(MulPreference.getCelsiusStat(settings));
        assertEquals(Constants.RESULT_CODE_REFRESH_CURRENT, shadowOf(settings).getResultCode());

        // Handing the result back makes the main screen redraw the label, now in Celsius.
        shadowOf(main).receiveResult(request, Constants.RESULT_CODE_REFRESH_CURRENT, null);
        int celsius = Integer.parseInt(temp.getText().toString());
        // The stored current temperature is in Celsius and is shown unchanged; converting it back
        // with c2F must give the earlier Fahrenheit label.
        assertEquals(WeatherData.getInstance().getCurrentConditions().getTemperature(), celsius);
        assertEquals(fahrenheit, ToolUtils.c2F(celsius));
    }

    /**
     * The chosen entry must be fully opaque white (0xffffffff); every other entry is the same
     * white at alpha 0x66, about 40 percent. The message names the failing index.
     */
    private static void assertChosen(SettingActivity activity, int[] ids, int chosen) {
        for (int i = 0; i < ids.length; i++) {
            int color = ((TextView) activity.findViewById(ids[i])).getCurrentTextColor();
            assertEquals("entry " + i, i == chosen ? 0xffffffff : 0x66ffffff, color);
        }
    }

    @Test
    public void eachEntryIsStoredAndHighlighted() {
        // Fresh preferences select index 2 in all three rows.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertChosen(activity, WIND, 2);
        assertChosen(activity, PRES, 2);
        assertChosen(activity, REFRESH, 2);

        activity.findViewById(WIND[3]).performClick();
        assertEquals(ToolUtils.WIND_SPEED_UNIT_BFT, MulPreference.getWindSpeedUnit(activity));
        assertChosen(activity, WIND, 3);
        activity.findViewById(PRES[5]).performClick();
        assertEquals(ToolUtils.PRES_UNIT_IN, MulPreference.getPresUnit(activity));
        assertChosen(activity, PRES, 5);
        activity.findViewById(REFRESH[0]).performClick();
        // Refresh entry 0 gives half an hour, the same interval that setUpdateInterval position 0
        // yields.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, ToolUtils.getRefreshInterval(activity));
        assertChosen(activity, REFRESH, 0);

        activity.findViewById(R.id.setting_time_24h_textview).performClick();
        assertTrue(MulPreference.get24FormatStat(activity));
        activity.findViewById(R.id.setting_time_12h_textview).performClick();
        assertFalse(MulPreference.get24FormatStat(activity));
        // The last clicks leave REFRESH_CURRENT as the result, so the main screen redraws with the
        // new settings when it returns.
        assertEquals(Constants.RESULT_CODE_REFRESH_CURRENT, shadowOf(activity).getResultCode());
    }
}
