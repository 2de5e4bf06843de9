/*
 * Drives FragmentManagerActivity with one stored city and checks what the weather screen shows.
 * The first test reads temperature, wind, pressure, sun times and update time under one set of
 * units. It then switches every unit preference, backdates the city's update by five minutes and
 * answers the settings screen with a refresh result. Each new value must be a conversion of the
 * first reading. The second test installs a canvas shadow that records drawn text, checks both
 * chart widths, and checks that each day column's labels match the forecast.
 */
package mobi.rennovik.weather.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import mobi.rennovik.weather.FragmentManagerActivity;
import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.TestSupport;
import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;
import mobi.rennovik.weather.data.WeatherData;
import mobi.rennovik.weather.otherActivitys.SettingActivity;
import mobi.rennovik.weather.utils.Constants;
import mobi.rennovik.weather.utils.ToolUtils;

@RunWith(RobolectricTestRunner.class)
public class WeatherScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
        // Stored with coordinates but no weather data, so opening the activity has to fetch and
        // parse it.
        CityData paris = TestSupport.city("Paris", 48.8566, 2.3522);
        new CityDataManager(context).addCity(paris);
    }

    private FragmentManagerActivity openWithWeather() throws Exception {
        FragmentManagerActivity activity = Robolectric.buildActivity(FragmentManagerActivity.class).setup().get();
        TestSupport.waitFor(() -> WeatherData.getInstance().isCanUse());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Matcher match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.matches());
        return m;
    }

    @Test
    public void currentConditionsFollowTheChosenUnitsAfterSettingsReturn() throws Exception {
        // With the time marked as set, the false 24-hour flag applies, so the sun times come out
        // in 12-hour form, as the pattern below expects.
        MulPreference.setSetTimeStat(context, true);
        MulPreference.set24FormatStat(context, false);
        MulPreference.setWindSpeedUnit(context, ToolUtils.WIND_SPEED_UNIT_MPS);
        FragmentManagerActivity activity = openWithWeather();

        // Celsius is not set yet, so outside zh this reads in Fahrenheit.
        int fahrenheit = Integer.parseInt(text(activity, R.id.text_temp));
        // Group 1 keeps the direction and group 2 the speed in m/s, split by tabs and followed by
        // mps.
        Matcher wind = match("(\\S+)\t([\\d.]+)\tmps", text(activity, R.id.text_wind_value));
        float kpa = Float.parseFloat(match("([\\d.]+)\tkPa", text(activity, R.id.text_pressure_value)).group(1));
        // Two 12-hour times such as 06:12AM/09:40PM, kept whole to convert later.
        String sun12 = match("\\d\\d:\\d\\d[AP]M/\\d\\d:\\d\\d[AP]M", text(activity, R.id.text_sun_value)).group();
        // The spaces around the label are part of the text.
        assertEquals(" Updated just now ", text(activity, R.id.text_update_time));

        MulPreference.setCelsiusStat(context, true);
        MulPreference.setWindSpeedUnit(context, ToolUtils.WIND_SPEED_UNIT_BFT);
        MulPreference.setPresUnit(context, ToolUtils.PRES_UNIT_BAR);
        MulPreference.set24FormatStat(context, true);
        CityDataManager manager = new CityDataManager(context);
        CityData city = manager.getCurrentCityDate();
        // Backdating the stored update time by five minutes and saving it makes the refreshed
        // label read 5 minutes ago.
        city.setLastUpdateTimeMills(System.currentTimeMillis() - 5 * 60_000);
        manager.updateCityDataById(city.getCityId(), city);
        activity.findViewById(R.id.img_setting_btn).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings button must start SettingActivity, and its intent is then answered with
        // RESULT_CODE_REFRESH_CURRENT.
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        shadowOf(activity).receiveResult(settings, Constants.RESULT_CODE_REFRESH_CURRENT, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Converting the new Celsius reading back must give the earlier number: 20 shown now means
        // 68 was shown before.
        assertEquals(fahrenheit, ToolUtils.c2F(Integer.parseInt(text(activity, R.id.text_temp))));
        // The expected Beaufort number comes from the app's own converter applied to the m/s speed
        // shown earlier, cut to an int.
        int beaufort = (int) ToolUtils.getConvertedSpeedVal(ToolUtils.WIND_SPEED_UNIT_BFT, Float.parseFloat(wind.group(2)));
        // Unlike the mps text, the Beaufort text has a space on each side of its tab and one
        // before Bft.
        assertEquals(wind.group(1) + " \t " + beaufort + " Bft", text(activity, R.id.text_wind_value));
        float bar = Float.parseFloat(match("([\\d.]+)\tbar", text(activity, R.id.text_pressure_value)).group(1));
        // bar is kPa × 0.01, so 101.3 kPa shows as 1.013 bar, and the tolerance allows for
        // rounding in the display.
        assertEquals(kpa * 0.01f, bar, 0.0006f);
        SimpleDateFormat in = new SimpleDateFormat("hh:mma", Locale.US);
        SimpleDateFormat out = new SimpleDateFormat("HH:mm", Locale.US);
        String[] sun = sun12.split("/");
        // Each earlier 12-hour time is reformatted in 24-hour form, so 09:40PM must now read
        // 21:40.
        assertEquals(out.format(in.parse(sun[0])) + "/" + out.format(in.parse(sun[1])), text(activity, R.id.text_sun_value));
        assertEquals(" Updated 5 minutes ago ", text(activity, R.id.text_update_time));
    }

    private static Bitmap chart(Activity activity, int id) {
        // The charts are set on ImageViews as BitmapDrawables; the cast throws if they are not.
        BitmapDrawable chart = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
        assertNotNull("no chart", chart);
        return chart.getBitmap();
    }

    /** The legacy canvas, also keeping every text drawn, so that a chart's labels can be read. */
    @Implements(Canvas.class)
    public static class TextRecordingCanvas extends ShadowLegacyCanvas {
        /**
         * Static, so it collects text from every canvas in the test. The checks therefore search
         * from its end, where the latest drawing is.
         */
        static final List<String> texts = new ArrayList<>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            // Records the text first, then lets the legacy shadow draw as usual.
            texts.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    @Test
    @Config(shadows = TextRecordingCanvas.class)
    public void hourAndDayTrendChartsAreDrawn() throws Exception {
        FragmentManagerActivity activity = openWithWeather();

        Bitmap hourChart = chart(activity, R.id.weather_fragment_hour_trend_image);
        // 24 columns of 38 dp plus 8 dp, each converted to pixels by the app's dp2Px.
        assertEquals("24 hour columns", ToolUtils.dp2Px(context, 38) * 24 + ToolUtils.dp2Px(context, 8), hourChart.getWidth());
        Bitmap dayChart = chart(activity, R.id.weather_fragment_day_trend_img);
        assertEquals(activity.getWindowsWidth(), dayChart.getWidth());
        // Each of the seven day columns: its day code, its date, then that day's high and low.
        List<String> texts = TextRecordingCanvas.texts;
        int at = texts.size();
        // Walks the columns from last to first, each time searching only the texts before the
        // previous match. This ties each day code to the right column of the latest drawing, even
        // if the same code was drawn earlier.
        for (int i = 6; i >= 0; i--) {
            WeatherData.Day day = WeatherData.getInstance().getDayForecast().getDay(i);
            at = texts.subList(0, at).lastIndexOf(day.getDayCode());
            // The date sits at offset 1 after the day code, and the high and low at offsets 2 and
            // 3, each with a degree sign.
            assertEquals("column " + i, day.getDayTime().getHighTemperature() + "°", texts.get(at + 2));
            assertEquals("column " + i, day.getDayTime().getLowTemperature() + "°", texts.get(at + 3));
        }
    }
}
