/*
 * Feeds small hand-built documents to JSONParse and XmlParse and reads the WeatherData singleton
 * they fill. For JSON it checks which hourly entries are kept relative to the stored city's last
 * update time, and which icon numbers the s codes map to. It also checks which fields a document
 * needs in order to count as usable. For XML it checks that icons are placed by their order in the
 * document and that Monday becomes MON. It also checks that a single day leaves the data unusable.
 */
package mobi.rennovik.weather.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.weather.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ParseTest {
    /**
     * A single forecast day with code n000, added to the JSON documents to meet the days
     * requirement.
     */
    private static final String FCD = "\"fcd\":[{\"dt\":\"2030-05-01\",\"s\":\"n000\",\"tx\":25,\"tn\":12}]";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private boolean parseJson(String json) throws Exception {
        new JSONParse().parse(context, json, 0, CityData.AMBER_WEATHER_DATA);
        // parse returns nothing that is used here, so usability is read from the singleton
        // afterwards.
        return WeatherData.getInstance().isCanUse();
    }

    private static String hour(int h) {
        // Builds one hourly entry with code d100 and temperature h. For h = 14 its time part reads
        // T14:00.
        return "{\"dt\":\"2030-05-01T" + h + ":00\",\"s\":\"d100\",\"t\":" + h + "}";
    }

    @Test
    public void jsonKeepsHoursFromTheLastUpdateHourAndMapsIcons() throws Exception {
        Calendar lastUpdate = Calendar.getInstance();
        lastUpdate.set(Calendar.HOUR_OF_DAY, 14);
        // The stored city's last update is 14:30 today, and the parse is expected to keep hours
        // from 14:00, the start of that hour.
        lastUpdate.set(Calendar.MINUTE, 30);
        CityData city = new CityData();
        city.setLastUpdateTimeMills(lastUpdate.getTimeInMillis());
        // The parser reads the last update time from the stored city, so the city must be saved
        // before parsing.
        new CityDataManager(context).addCity(city);

        assertTrue(parseJson("{\"d_id\":1,\"status\":\"ok\",\"cc\":{\"s\":\"d000\",\"t\":20},\"fch\":["
                + hour(12) + "," + hour(13) + "," + hour(14) + "," + hour(15) + "]," + FCD + "}"));
        WeatherData data = WeatherData.getInstance();
        // Of hours 12 to 15, only 14 and 15 remain, so there are two entries with 14:00 first.
        assertEquals(2, data.getHourForecast().getHours().size());
        assertEquals("2030-05-01T14:00", data.getHourForecast().getHour(0).getObservationTime());
        // d000 in the current conditions is expected to become icon 1, and the day's n000 becomes
        // 33 for both day and night.
        assertEquals(1, data.getCurrentConditions().getWeatherIcon());
        assertEquals(33, data.getDayForecast().getDay(0).getDayTime().getWeatherIcon());
        assertEquals(33, data.getDayForecast().getDay(0).getNightTime().getWeatherIcon());
    }

    @Test
    public void jsonIsUsableOnlyWithIdStatusAndDays() throws Exception {
        // Usable data needs d_id 1, status ok and forecast days. Changing the status or the id
        // fails it, and so does the last document, which has current conditions and an empty
        // hourly list but no days.
        assertTrue(parseJson("{\"d_id\":1,\"status\":\"ok\"," + FCD + "}"));
        assertFalse(parseJson("{\"d_id\":1,\"status\":\"error\"," + FCD + "}"));
        assertFalse(parseJson("{\"d_id\":2,\"status\":\"ok\"," + FCD + "}"));
        assertFalse(parseJson("{\"d_id\":1,\"status\":\"ok\",\"cc\":{\"s\":\"d000\"},\"fch\":[]}"));
    }

    private static String day(String code, int dayIcon, int nightIcon) {
        // Builds one XML day whose first weathericon belongs to daytime and second to nighttime.
        return "<day><daycode>" + code + "</daycode><daytime><weathericon>" + dayIcon + "</weathericon></daytime>"
                + "<nighttime><weathericon>" + nightIcon + "</weathericon></nighttime></day>";
    }

    @Test
    public void xmlPlacesIconsByOrderAndNeedsTwoDays() {
        String current = "<currentconditions><weathericon>7</weathericon></currentconditions>";
        // The icons 1, 33, 2 and 34 land on day 0 and day 1 in document order.
        new XmlParse().parse(context, "<r>" + current + day("Monday", 1, 33) + day("Tue", 2, 34) + "</r>", 0, 0);
        WeatherData data = WeatherData.getInstance();
        assertTrue(data.isCanUse());
        assertEquals(7, data.getCurrentConditions().getWeatherIcon());
        WeatherData.Day monday = data.getDayForecast().getDay(0);
        assertEquals("MON", monday.getDayCode());
        assertEquals(1, monday.getDayTime().getWeatherIcon());
        assertEquals(33, monday.getNightTime().getWeatherIcon());
        assertEquals(2, data.getDayForecast().getDay(1).getDayTime().getWeatherIcon());
        assertEquals(34, data.getDayForecast().getDay(1).getNightTime().getWeatherIcon());

        // Only one day is given, which the test expects to make the data unusable.
        new XmlParse().parse(context, "<r>" + current + day("Wed", 1, 33) + "</r>", 0, 0);
        assertFalse(data.isCanUse());
    }
}
