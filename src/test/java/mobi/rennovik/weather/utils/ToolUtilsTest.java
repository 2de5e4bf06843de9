/*
 * Checks ToolUtils helpers: the wording of the last-update time, wind speed and distance
 * conversions, the refresh interval chosen by list position, and the per-day open counter kept in
 * MulPreference.
 */
package mobi.rennovik.weather.utils;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.weather.MulPreference;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the wording for a timestamp the given number of seconds before now.
     */
    private String ago(long seconds) {
        return ToolUtils.getLastUpdateTime(context, System.currentTimeMillis() - seconds * 1000);
    }

    @Test
    public void lastUpdateWordingPicksUnitAndPlural() {
        assertEquals("Updated just now", ago(59));
        assertEquals("Updated 1 minute ago", ago(60));
        assertEquals("Updated 5 minutes ago", ago(5 * 60));
        // 7199 seconds is still 1 hour, so hours are rounded down, and a count of 1 takes the
        // singular.
        assertEquals("Updated 1 hour ago", ago(2 * 3600 - 1));
        assertEquals("Updated 3 hours ago", ago(3 * 3600));
        assertEquals("Updated 2 days ago", ago(2 * 86400));
    }

    @Test
    public void windSpeedIsConvertedFromMetresPerSecond() {
        // A delta of 0 means the method must return exactly these one-decimal values for 4.1 m/s.
        assertEquals(9.1, ToolUtils.getConvertedSpeedVal(ToolUtils.WIND_SPEED_UNIT_MPH, 4.1f), 0);
        assertEquals(14.7, ToolUtils.getConvertedSpeedVal(ToolUtils.WIND_SPEED_UNIT_KPH, 4.1f), 0);
        assertEquals(8.0, ToolUtils.getConvertedSpeedVal(ToolUtils.WIND_SPEED_UNIT_KT, 4.1f), 0);
    }

    @Test
    public void distanceIsConvertedFromKilometres() {
        assertEquals(6.21, ToolUtils.distConversion(ToolUtils.DISTANCE_UNIT_MI, 10), 0.01);
        assertEquals(10, ToolUtils.distConversion(ToolUtils.DISTANCE_UNIT_KM, 10), 0);
    }

    @Test
    public void refreshIntervalFollowsTheListPosition() {
        assertEquals(AlarmManager.INTERVAL_HOUR * 3, ToolUtils.getRefreshInterval(context));
        MulPreference.setUpdateInterval(context, 0);
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, ToolUtils.getRefreshInterval(context));
        MulPreference.setUpdateInterval(context, 5);
        assertEquals(AlarmManager.INTERVAL_DAY, ToolUtils.getRefreshInterval(context));
        // Position 6 is past the last entry and gives the same 3-hour interval as the default.
        MulPreference.setUpdateInterval(context, 6);
        assertEquals(AlarmManager.INTERVAL_HOUR * 3, ToolUtils.getRefreshInterval(context));
    }

    @Test
    public void todaysOpenCountStartsAgainOnANewDay() {
        ToolUtils.updateTodayOpenCount(context);
        ToolUtils.updateTodayOpenCount(context);
        assertEquals(2, ToolUtils.getTodayOpenCount(context));
        // Setting today's end to just before now makes the next update start a new day, so the
        // count restarts at 1.
        MulPreference.saveTodayMaxMills(context, System.currentTimeMillis() - 1);
        ToolUtils.updateTodayOpenCount(context);
        assertEquals(1, ToolUtils.getTodayOpenCount(context));
    }
}
