/*
 * Checks CityDataManager's stored city list. The located city sits first, and a new located city
 * replaces the old one in that place. The list is cached until the stored save time changes. After
 * a delete, the ids follow list positions. Each test starts from TestSupport.reset, which empties
 * the app's static city cache.
 */
package mobi.rennovik.weather.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CityDataManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CityDataManager manager = new CityDataManager(context);

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static CityData city(String name) {
        CityData city = new CityData();
        city.setCityName(name);
        return city;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (CityData city : manager.getAllCityDate()) {
            names.add(city.getCityName());
        }
        return names;
    }

    @Test
    public void locatedCityTakesFirstPlaceAndASaveInvalidatesTheCache() {
        manager.changeLocatedCity(city("Paris"));
        manager.addCity(city("London"));
        manager.addCity(city("Tokyo"));
        // Berlin replaces Paris at the head instead of pushing it down, so London and Tokyo follow
        // unchanged.
        manager.changeLocatedCity(city("Berlin"));
        assertEquals(List.of("Berlin", "London", "Tokyo"), names());

        ArrayList<CityData> cached = manager.getAllCityDate();
        // Writing the stored JSON alone leaves the cached list in place, as assertSame shows.
        MulPreference.saveCityDate(context, "[{\"longName\":\"Oslo\"}]");
        assertSame(cached, manager.getAllCityDate());
        // Raising the stored save time by one is what makes the manager reload, which here gives
        // only Oslo.
        MulPreference.saveLastCityDateSaveTime(context, MulPreference.getLastCityDateSaveTime(context) + 1);
        assertEquals(List.of("Oslo"), names());
    }

    @Test
    public void idsFollowListPositionsAfterADelete() {
        manager.addCity(city("Paris"));
        manager.addCity(city("London"));
        manager.addCity(city("Tokyo"));
        manager.deleteCity(0);
        // Emptying the static cache makes the lookups below read the stored list again.
        TestSupport.reset(); // as after a restart: the ids come from the stored list
        // With Paris deleted from position 0, London takes id 0 and Tokyo id 1, and id 2 returns
        // null.
        assertEquals("London", manager.getCityDateById(0).getCityName());
        assertEquals(0, manager.getCityDateById(0).getCityId());
        assertEquals(1, manager.getCityDateById(1).getCityId());
        assertNull(manager.getCityDateById(2));
    }
}
