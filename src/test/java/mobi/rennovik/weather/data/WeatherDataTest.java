/*
 * Checks that CurrentConditions getters convert the stored metric values into the units chosen in
 * MulPreference each time they are read. Temperature reads in Fahrenheit unless Celsius is set,
 * pressure in kPa, bar or torr, and wind in Beaufort bands.
 */
package mobi.rennovik.weather.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.TestSupport;
import mobi.rennovik.weather.utils.ToolUtils;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void gettersConvertToThePreferredUnits() {
        WeatherData data = WeatherData.getInstance();
        // Getters read the unit preferences through this context, so it must be set before any
        // getter is called.
        data.setContext(context);
        WeatherData.CurrentConditions current = data.new CurrentConditions();
        current.setTemperature(20);
        current.setRealFeel(-40);
        current.setPressure(101.3f);
        // 20 °C gives 20 × 9 / 5 + 32 = 68 °F, and -40 is the same on both scales.
        assertEquals(68, current.getTemperature());
        assertEquals(-40, current.getRealFeel());
        assertEquals(101.3f, current.getPressure(), 0f);
        MulPreference.setCelsiusStat(context, true);
        assertEquals(20, current.getTemperature());

        MulPreference.setPresUnit(context, ToolUtils.PRES_UNIT_BAR);
        // 101.3 kPa is 1.013 bar at 100 kPa per bar. It is also 101.3 × 7.5006 ≈ 759.811 torr, and
        // both are compared exactly.
        assertEquals(1.013f, current.getPressure(), 0f);
        MulPreference.setPresUnit(context, ToolUtils.PRES_UNIT_TORR);
        assertEquals(759.811f, current.getPressure(), 0f);

        MulPreference.setWindSpeedUnit(context, ToolUtils.WIND_SPEED_UNIT_BFT);
        // Pairs of speed and expected Beaufort number at the band edges. 0.1 is still 0 and 1.5
        // reaches 1. 5.3 is 3 but 5.5 is 4, and the scale goes past 12, reaching 17 at 56.1.
        float[][] bands = {{0.1f, 0}, {1.5f, 1}, {3.3f, 2}, {5.3f, 3}, {5.5f, 4}, {56f, 16}, {56.1f, 17}};
        for (float[] band : bands) {
            current.setWindSpeed(band[0]);
            assertEquals("speed " + band[0], band[1], current.getWindSpeed(), 0f);
        }
    }
}
