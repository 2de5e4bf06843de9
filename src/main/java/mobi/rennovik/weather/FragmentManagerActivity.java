/*
 * Builds the main screen from five weather fragments and then drives the load cycle. After the
 * activity starts, loadWeather either locates the device, when no current city is stored, or shows
 * the stored weather and downloads newer data when it is missing or stale. Locating first asks for
 * permission, and a grant calls loadWeather again. A successful location stores the city and also
 * calls loadWeather again. A download stores the data and redraws every fragment. Results from the
 * city-manager and settings screens either reload the weather or redraw the tool bar only.
 */
package mobi.rennovik.weather;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dorroto.location.AddressController;
import com.dorroto.location.AmberLocation;
import com.dorroto.location.LocationUpdateListener;
import com.umeng.analytics.MobclickAgent;

import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;
import mobi.rennovik.weather.data.DataHandler;
import mobi.rennovik.weather.data.UrlDownloadListener;
import mobi.rennovik.weather.fragment.AdFragment;
import mobi.rennovik.weather.fragment.BaseWeatherFragment;
import mobi.rennovik.weather.fragment.CurrentFragment;
import mobi.rennovik.weather.fragment.DayFragment;
import mobi.rennovik.weather.fragment.HourFragment;
import mobi.rennovik.weather.fragment.ToolBarFragment;
import mobi.rennovik.weather.utils.Constants;
import mobi.rennovik.weather.utils.ToolUtils;

/**
 * The launcher: stacks the weather fragments, locates the device when no city is stored yet, and
 * downloads the current city's weather when there is none or it is older than the refresh interval.
 */
public class FragmentManagerActivity extends FragmentActivity {
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 30;
    /**
     * Paired by index with fragments: entry i goes into container i, so both arrays must keep the
     * same length and order.
     */
    private static final int[] CONTAINER_IDS = {R.id.fragment_tool_bar, R.id.fragment_current,
            R.id.fragment_hour, R.id.fragment_day, R.id.fragment_ad};

    private final BaseWeatherFragment[] fragments = {new ToolBarFragment(), new CurrentFragment(),
            new HourFragment(), new DayFragment(), new AdFragment()};
    private CityDataManager cityDataManager;
    private ToolUtils.Dialogs locatorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_manager);
        cityDataManager = new CityDataManager(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // If fragments grows beyond CONTAINER_IDS, this throws ArrayIndexOutOfBoundsException.
            transaction.add(CONTAINER_IDS[i], fragments[i]);
        }
        transaction.commit();
    }

    // The fragments have their views only once the activity has started.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadWeather();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if (requestCode != Constants.REQUEST_CODE_CITY_MANAGE && requestCode != Constants.REQUEST_CODE_SETTINGS) {
            return;
        }
        if (resultCode == Constants.RESULT_CODE_REFRESH_CURRENT || resultCode == Constants.RESULT_CODE_ADD_NEW_CITY) {
            loadWeather();
        } else if (resultCode == Constants.RESULT_CODE_CHANGE_CURRENT_ID_ONLY) {
            // Index 0 is the ToolBarFragment. Only it redraws, and the weather data is not parsed
            // again.
            fragments[0].onWeatherDateUpdate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, and that is fine location because locate requests it
        // first. A denial leaves the screen without weather and does not ask again.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadWeather();
        }
    }

    public int getWindowsWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private void loadWeather() {
        CityData cityData = cityDataManager.getCurrentCityDate();
        if (cityData == null) {
            locate();
            return;
        }
        showWeather();
        // Stored weather is shown first even when it is stale. For example, with a one-hour
        // interval and a last update two hours ago, the difference exceeds the interval, so a
        // download follows and replaces what is shown.
        if (TextUtils.isEmpty(cityData.getWeatherDataJson())
                || System.currentTimeMillis() - cityData.getLastUpdateTimeMills() > ToolUtils.getRefreshInterval(this)) {
            downloadWeather(cityData, CityData.AMBER_WEATHER_DATA);
        }
    }

    private void locate() {
        // Only fine location is checked, so a device that granted coarse location alone is asked
        // again.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
            return;
        }
        locatorDialog = new ToolUtils.Dialogs(this);
        locatorDialog.showDialog(ToolUtils.LOCATOR_DIALOG);
        // The listener runs on the worker thread, so the dialog and the reload go through
        // runOnUiThread.
        AddressController.updateAddressOnNewThread(this, false, new LocationUpdateListener() {
            @Override
            public void onSuccess(AmberLocation location) {
                CityData cityData = new CityData();
                cityData.setCityName(location.getCityName());
                cityData.setShownAddressName(location.getShownAddressName());
                cityData.setLongName(location.getLongName());
                cityData.setLat(location.getLatitude());
                cityData.setLon(location.getLongitude());
                cityData.setAutoLocated(true);
                // The located city is stored here on the worker thread before the UI is touched.
                cityDataManager.changeLocatedCity(cityData);
                runOnUiThread(() -> {
                    locatorDialog.dismissDialog();
                    // loadWeather runs again and now finds the city, as long as changeLocatedCity
                    // made it current; otherwise locate would start again.
                    loadWeather();
                });
            }

            @Override
            public void onError(int error) {
                // A failed location only closes the dialog, with no retry and no message.
                runOnUiThread(locatorDialog::dismissDialog);
            }
        });
    }

    // The JSON feed first; when its download fails, the XML feed once.
    private void downloadWeather(final CityData cityData, final int sourceId) {
        DataHandler.updateWeatherData(this, new UrlDownloadListener() {
            @Override
            public void onComplete(String data) {
                cityData.setWeatherDataJson(data);
                cityData.setWeatherDataSourceId(sourceId);
                cityData.setLastUpdateTimeMills(System.currentTimeMillis());
                // The result is saved under the city's id before showWeather parses it.
                cityDataManager.updateCityDataById(cityData.getCityId(), cityData);
                runOnUiThread(() -> showWeather());
            }

            @Override
            public void onError() {
                // This check is what stops the chain: the second call passes ACCU_WEATHER_DATA, so
                // its own error falls through and ends there.
                if (sourceId == CityData.AMBER_WEATHER_DATA) {
                    downloadWeather(cityData, CityData.ACCU_WEATHER_DATA);
                }
            }
        }, cityData, sourceId);
    }

    private void showWeather() {
        // The data is parsed once, and then each of the five fragments redraws from it.
        DataHandler.parseData(this);
        for (BaseWeatherFragment fragment : fragments) {
            fragment.onWeatherDateUpdate();
        }
    }
}
