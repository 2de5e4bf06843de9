/*
 * Checks the weather pipeline with real feed downloads. The JSON feed for Paris downloads and
 * parses into usable WeatherData with nine days and hours starting at the current hour. When the
 * JSON host is unreachable, the activity falls back to an XML feed, stores it under
 * CityData.ACCU_WEATHER_DATA and still parses it. The test then compares the XML feed's current
 * wind speed with the JSON feed's, both read in m/s.
 */
package mobi.rennovik.weather.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.weather.FragmentManagerActivity;
import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.TestSupport;
import mobi.rennovik.weather.utils.ToolUtils;

@RunWith(RobolectricTestRunner.class)
public class DataHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CityDataManager manager = new CityDataManager(context);
    private CityData city;

    @Before
    public void setUp() {
        TestSupport.reset();
        city = TestSupport.city("Paris", 48.8566, 2.3522);
    }

    @Test
    public void jsonFeedIsDownloadedAndParsed() throws Exception {
        String body = TestSupport.downloadJson(city);
        // Taken just before the parse, so the first hourly entry can be matched against the
        // current hour.
        long now = System.currentTimeMillis();
        city.setWeatherDataJson(body);
        city.setWeatherDataSourceId(CityData.AMBER_WEATHER_DATA);
        city.setLastUpdateTimeMills(now);
        manager.addCity(city);

        // parseData takes only a context, so it works from the city stored by addCity together
        // with its saved JSON.
        DataHandler.parseData(context);
        WeatherData data = WeatherData.getInstance();
        assertTrue(data.isCanUse());
        assertEquals(CityData.AMBER_WEATHER_DATA, data.getWeatherDataSourceId());
        assertNotNull(data.getCurrentConditions().getWeatherText());
        assertEquals(9, data.getDayForecast().getDays().size());
        assertNotNull(data.getDayForecast().getDay(0).getDayCode());
        assertTrue(data.getHourForecast().getHours().size() >= 24);
        String firstHour = data.getHourForecast().getHour(0).getObservationTime();
        // The time after the T must be the current hour with minutes 00. For example, at 14:37 the
        // first hour must read 14:00, so earlier hours have been dropped.
        assertEquals(new SimpleDateFormat("HH", Locale.US).format(now) + ":00", firstHour.substring(firstHour.indexOf('T') + 1));
    }

    @Test
    public void xmlFeedIsUsedWhenTheJsonDownloadFails() throws Exception {
        manager.addCity(city);
        // Sends the JSON host's connections to a proxy that breaks the protocol, so the download
        // fails as if the server were down.
        TestSupport.failHosts("forecast.weatherfeed.example");
        Robolectric.buildActivity(FragmentManagerActivity.class).setup();
        TestSupport.waitFor(() -> WeatherData.getInstance().isCanUse());

        CityData stored = manager.getCurrentCityDate();
        assertEquals(CityData.ACCU_WEATHER_DATA, stored.getWeatherDataSourceId());
        // The saved body is now XML, so the fallback replaced the city's stored data as well as
        // its source id.
        assertTrue(stored.getWeatherDataJson().startsWith("<?xml"));
        WeatherData data = WeatherData.getInstance();
        assertEquals(WeatherData.ACCU_WEATHER_DATA, data.getWeatherDataSourceId());
        assertNotNull("day 0 of the XML feed", data.getDayForecast().getDay(0).getDayCode());
        assertNotNull(data.getHourForecast().getHour(23).getTime());

        // The XML feed's km/h are stored as m/s, as the JSON feed gives them.
        MulPreference.setWindSpeedUnit(context, ToolUtils.WIND_SPEED_UNIT_MPS);
        // Read in m/s because of the preference set just above.
        float xmlWind = data.getCurrentConditions().getWindSpeed();
        // reset also restores the default proxy, so the JSON download below reaches its host
        // again.
        TestSupport.reset();
        new JSONParse().parse(context, TestSupport.downloadJson(city), 0, CityData.AMBER_WEATHER_DATA);
        // The 0.15 tolerance allows for rounding between the two feeds' speeds.
        assertEquals(WeatherData.getInstance().getCurrentConditions().getWindSpeed(), xmlWind, 0.15f);
    }
}
