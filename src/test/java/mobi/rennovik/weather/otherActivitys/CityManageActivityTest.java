/*
 * Exercises the city list screen end to end: choosing a stored city, adding one through the search
 * dialog, falling back from the first geocoding host to the second, and deleting rows. Every test
 * starts from TestSupport.reset and reads results back through its own CityDataManager, so the
 * assertions check what the activity actually stored as well as the result code it hands back to
 * the screen that started it. The expected ids follow list position: cities stored as Paris,
 * London, Tokyo are expected at 0, 1 and 2, and after a deletion the later ids are expected one
 * lower.
 */
package mobi.rennovik.weather.otherActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.rennovik.weather.FragmentManagerActivity;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.TestSupport;
import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;
import mobi.rennovik.weather.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class CityManageActivityTest {
    /**
     * JUnit builds a new test instance for every test method, so this context and the manager
     * below are fresh for each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final CityDataManager manager = new CityDataManager(context);

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    // Fresh (fake) weather, so that opening the main screen downloads nothing.
    private void storeCities(String... names) {
        // Cities are added in argument order, and the tests rely on that order for both ids and
        // list rows: the first name is row 0 and id 0.
        for (String name : names) {
            CityData city = new CityData();
            city.setCityName(name);
            city.setWeatherDataJson("{}");
            city.setLastUpdateTimeMills(System.currentTimeMillis());
            manager.addCity(city);
        }
    }

    /**
     * Names come in the order getAllCityDate returns them, so comparing with a list checks order
     * as well as content.
     */
    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (CityData city : manager.getAllCityDate()) {
            names.add(city.getCityName());
        }
        return names;
    }

    /**
     * Builds a new, fully resumed city screen, types the query and presses the add icon to start
     * the search. The answer arrives later, so callers wait for the choice dialog or the error
     * toast.
     */
    private CityManageActivity search(String text) {
        CityManageActivity activity = Robolectric.buildActivity(CityManageActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search_city)).setText(text);
        activity.findViewById(R.id.img_add_city).performClick();
        return activity;
    }

    @Test
    public void pickingACityStoresItAndTheMainScreenShowsIt() {
        storeCities("Paris", "London", "Tokyo");
        // No city has been picked yet, so the main screen shows the first stored city, Paris.
        FragmentManagerActivity main = Robolectric.buildActivity(FragmentManagerActivity.class).setup().get();
        TextView address = main.findViewById(R.id.text_address);
        assertEquals("Paris", address.getText().toString());

        main.findViewById(R.id.layout_top_address).performClick();
        // Clicking the address starts the city screen for a result; the same request intent builds
        // that screen here and later routes the result back to the main screen.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        CityManageActivity cities = Robolectric.buildActivity(CityManageActivity.class, request).setup().get();
        // Row 1 is London: picking it makes id 1 current, sets REFRESH_CURRENT and finishes the
        // screen.
        shadowOf((ListView) cities.findViewById(R.id.lv_city_list)).performItemClick(1);

        assertEquals(1, manager.getCurrentCityId());
        assertEquals(Constants.RESULT_CODE_REFRESH_CURRENT, shadowOf(cities).getResultCode());
        assertTrue(cities.isFinishing());
        // The result is delivered by hand, and the label is checked only after this call has
        // reached the main screen.
        shadowOf(main).receiveResult(request, Constants.RESULT_CODE_REFRESH_CURRENT, null);
        assertEquals("London", address.getText().toString());
    }

    @Test
    public void searchingACityAddsThePickedResult() throws Exception {
        storeCities("Paris", "London");
        CityManageActivity activity = search("New York");
        // The search answers asynchronously, so the test polls until the choice dialog exists
        // before reading it.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each result is listed as name and country; the first entry is the one picked below.
        assertEquals("New York, United States", shadowOf(dialog).getItems()[0].toString());

        shadowOf(dialog).clickOnItem(0);
        // Paris and London hold ids 0 and 1, so the picked city is stored as id 2.
        CityData added = manager.getCityDateById(2);
        assertEquals(Arrays.asList("Paris", "London", "New York"), storedNames());
        // The stored name is the city, New York, while the shown address keeps only the country.
        assertEquals("United States", added.getShownAddressName());
        assertEquals(40.71, added.getLat(), 0.001);
        assertEquals(-74.01, added.getLon(), 0.001);
        // Adding makes the new city current and ends the screen with RESULT_CODE_ADD_NEW_CITY.
        assertEquals(2, manager.getCurrentCityId());
        assertEquals(Constants.RESULT_CODE_ADD_NEW_CITY, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFallsBackOnceThenShowsTheError() throws Exception {
        storeCities("Paris");
        // Both geocoding hosts fail, so the search has nowhere left to fall back to.
        TestSupport.failHosts("maps.googleapis.com", "geocoder.example");
        // Records the geocoder requests (not the sockets to the broken proxy).
        ProxySelector down = ProxySelector.getDefault();
        List<String> asked = new CopyOnWriteArrayList<>();
        // The wrapper only records hosts and hands every lookup to the previous selector, so the
        // failing routes stay in force.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getScheme().startsWith("http")) {
                    asked.add(uri.getHost());
                }
                return down.select(uri);
            }

            // Connection failures are left to the search code to handle; nothing is recorded here.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        CityManageActivity activity = search("Tokyo");
        String error = activity.getString(R.string.search_error);
        TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));

        // Exactly one request per host, in this order: the first host once, then the fallback
        // once, with no further retry.
        assertEquals(Arrays.asList("maps.googleapis.com", "geocoder.example"), asked);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The last dialog opened during the search has been closed again by the time the error
        // shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed search stores nothing.
        assertEquals(Arrays.asList("Paris"), storedNames());
    }

    @Test
    public void aSearchWithoutResultEndsAndTheNextOneFallsBackAgain() throws Exception {
        // No host is broken here: the made-up name returns no result, which ends in the same error
        // toast, leaves no dialog showing and stores nothing.
        CityManageActivity activity = search("Xyzzyville");
        String error = activity.getString(R.string.search_error);
        TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(storedNames().isEmpty());

        // Only the first host fails now. The second search, on the same screen, must still reach
        // the fallback, so the earlier empty search left nothing behind that blocks it.
        TestSupport.failHosts("maps.googleapis.com");
        ((EditText) activity.findViewById(R.id.et_search_city)).setText("Sydney");
        activity.findViewById(R.id.img_add_city).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The fallback's answer is listed as name and country, just as in the normal search.
        assertEquals("Sydney, Australia", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        assertEquals(Arrays.asList("Sydney"), storedNames());
        assertEquals(Constants.RESULT_CODE_ADD_NEW_CITY, shadowOf(activity).getResultCode());
    }

    /**
     * populateItems makes the ListView create its row views, which getChildAt needs. It runs again
     * on every call because each deletion changes the rows.
     */
    private void deleteRow(ListView list, int row) {
        shadowOf(list).populateItems();
        list.getChildAt(row).findViewById(R.id.img_item_del_city).performClick();
    }

    @Test
    public void deletingCitiesKeepsTheSelectionValid() {
        storeCities("Paris", "London", "Tokyo", "Berlin");
        // Berlin, the last of the four, is the current city.
        manager.setCurrentCityId(3);
        CityManageActivity activity = Robolectric.buildActivity(CityManageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_city_list);
        // Edit mode shows the delete icons, but the first row's icon stays GONE, so Paris cannot
        // be deleted from the list.
        activity.findViewById(R.id.img_edit_city).performClick();
        shadowOf(list).populateItems();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.img_item_del_city).getVisibility());

        // Deleting London, which sits before the current city, keeps Berlin current but moves it
        // from id 3 to id 2. Only the id changes, hence CHANGE_CURRENT_ID_ONLY.
        deleteRow(list, 1);
        assertEquals(Arrays.asList("Paris", "Tokyo", "Berlin"), storedNames());
        assertEquals(2, manager.getCurrentCityId());
        assertEquals(Constants.RESULT_CODE_CHANGE_CURRENT_ID_ONLY, shadowOf(activity).getResultCode());

        // Row 2 is now Berlin, the current city, so the selection falls back to id 0 (Paris) and
        // the main screen must refresh.
        deleteRow(list, 2);
        assertEquals(Arrays.asList("Paris", "Tokyo"), storedNames());
        assertEquals(0, manager.getCurrentCityId());
        assertEquals(Constants.RESULT_CODE_REFRESH_CURRENT, shadowOf(activity).getResultCode());
    }
}
