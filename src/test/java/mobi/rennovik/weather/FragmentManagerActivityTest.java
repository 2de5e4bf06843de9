/*
 * Opens FragmentManagerActivity with no saved city and a GPS fix in Paris, then waits until
 * WeatherData reports usable data. It checks that the located city was stored as the current city
 * with source CityData.AMBER_WEATHER_DATA, and that its address appears on screen.
 */
package mobi.rennovik.weather;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;
import mobi.rennovik.weather.data.WeatherData;

@RunWith(RobolectricTestRunner.class)
public class FragmentManagerActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void firstOpenLocatesSavesTheCityAndShowsItsWeather() throws Exception {
        TestSupport.locateAt(48.8566, 2.3522);
        FragmentManagerActivity activity = Robolectric.buildActivity(FragmentManagerActivity.class).setup().get();
        // The download posts its results to the main looper, and waitFor keeps draining the looper
        // until the data is usable or 20 s pass.
        TestSupport.waitFor(() -> WeatherData.getInstance().isCanUse());

        CityData city = new CityDataManager(activity).getCurrentCityDate();
        assertEquals("Paris", city.getCityName());
        assertEquals(CityData.AMBER_WEATHER_DATA, city.getWeatherDataSourceId());
        assertEquals("Paris, France", ((TextView) activity.findViewById(R.id.text_address)).getText().toString());
    }
}
