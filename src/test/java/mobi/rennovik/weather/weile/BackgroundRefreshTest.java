/*
 * Tests the background weather refresh under Robolectric. WidgetViewUtils.updateData decides
 * whether to start WeileUpdateWeatherService, and the test then runs that service itself and reads
 * back the JSON snapshot that Weather.queryWeatherInfo serves. TestSupport supplies the fake
 * location fix, test cities and failing hosts. setUp resets TestSupport first and builds a
 * CityDataManager over the shared application, which each test uses to store and inspect the
 * current city.
 */
package mobi.rennovik.weather.weile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorroto.location.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.weather.TestSupport;
import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;
import mobi.rennovik.weather.utils.ToolUtils;
import mobi.rennovik.weather.wallpaper.WidgetViewUtils;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTest {
    private Application app;
    private CityDataManager manager;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        manager = new CityDataManager(app);
    }

    /**
     * Builds the service and sends it one start command. It then waits in TestSupport.waitFor
     * until the service has stopped itself, so the snapshot is read only after the service has
     * finished its work.
     */
    private JSONObject runServiceAndReadSnapshot(Intent intent) throws Exception {
        WeileUpdateWeatherService service = Robolectric.buildService(WeileUpdateWeatherService.class, intent)
                .create().startCommand(0, 1).get();
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        return new JSONObject(new Weather().queryWeatherInfo(app, IWeather.FLAG_GET));
    }

    @Test
    public void updateDataLocatesStartsTheServiceWhichSavesTheSnapshotForOtherApps() throws Exception {
        IWeather weather = new Weather();
        // Baseline with nothing fetched: FLAG_GET answers result 400 and FLAG_POST answers an
        // empty string. The later 200 therefore shows that the service wrote the snapshot.
        assertEquals(400, new JSONObject(weather.queryWeatherInfo(app, IWeather.FLAG_GET)).getInt("result"));
        assertEquals("", weather.queryWeatherInfo(app, IWeather.FLAG_POST));

        TestSupport.locateAt(48.8566, 2.3522);
        WidgetViewUtils.updateData(app);
        // updateData starts the service asynchronously, so the test polls for it. The city is
        // already resolved to Paris here, before the service runs.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(WeileUpdateWeatherService.class.getName(), intent.getComponent().getClassName());
        assertEquals("Paris", manager.getCurrentCityDate().getCityName());

        JSONObject snapshot = runServiceAndReadSnapshot(intent);
        assertEquals(200, snapshot.getInt("result"));
        assertEquals("Paris", snapshot.getString("city_name"));
        CityData city = manager.getCurrentCityDate();
        // With the JSON feed reachable, the stored source id is AMBER_WEATHER_DATA.
        assertEquals(CityData.AMBER_WEATHER_DATA, city.getWeatherDataSourceId());
        assertTrue(city.getWeatherDataJson().length() > 0);
    }

    @Test
    public void smallMoveKeepsTheCityAndFetchesTheXmlFeedWhenTheJsonFeedIsDown() throws Exception {
        CityData home = TestSupport.city("Home", 35.68, 139.69);
        manager.changeLocatedCity(home);
        // The last location update is set one hour back, and the new fix is only 0.005 degrees,
        // about half a kilometre, from Home, so the stored city is kept.
        PreferenceUtils.setLatLongLastUpdate(app, System.currentTimeMillis() - 60 * 60 * 1000);
        TestSupport.locateAt(35.685, 139.695);
        // The JSON feed's host is made to fail, so a 200 answer together with ACCU_WEATHER_DATA
        // shows that the data came from the other feed.
        TestSupport.failHosts("forecast.weatherfeed.example");

        JSONObject snapshot = runServiceAndReadSnapshot(new Intent(app, WeileUpdateWeatherService.class));
        assertEquals(200, snapshot.getInt("result"));
        assertEquals("Home", snapshot.getString("city_name"));
        assertEquals(CityData.ACCU_WEATHER_DATA, manager.getCurrentCityDate().getWeatherDataSourceId());
    }

    @Test
    public void withoutLocationPermissionTheStoredCityIsStillFetched() throws Exception {
        // There is no locateAt call here, so the service must fall back on the stored city's own
        // coordinates.
        CityData home = TestSupport.city("Home", 35.68, 139.69);
        manager.changeLocatedCity(home);

        assertEquals(200, runServiceAndReadSnapshot(new Intent(app, WeileUpdateWeatherService.class)).getInt("result"));
    }

    @Test
    public void updateDataStartsTheServiceOnlyWhenTheStoredWeatherIsStale() {
        CityData city = new CityData();
        city.setCityName("Home");
        // A timestamp of now makes the stored weather fresh, so updateData must start nothing.
        city.setLastUpdateTimeMills(System.currentTimeMillis());
        manager.changeLocatedCity(city);
        WidgetViewUtils.updateData(app);
        assertNull(shadowOf(app).getNextStartedService());

        // Backdating by the refresh interval plus 1000 ms makes the weather stale. With a one-hour
        // interval, for example, it is 3,601,000 ms old; the extra second keeps it past the
        // interval whether the check is strict or not. The city is rewritten at id 0, where this
        // test expects changeLocatedCity to have stored it.
        city.setLastUpdateTimeMills(System.currentTimeMillis() - ToolUtils.getRefreshInterval(app) - 1000);
        manager.updateCityDataById(0, city);
        WidgetViewUtils.updateData(app);
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}
