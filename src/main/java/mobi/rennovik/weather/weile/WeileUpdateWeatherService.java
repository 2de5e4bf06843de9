/*
 * Refreshes the current city's weather in the background each time it is started, then stops
 * itself. A city with a nonzero id is fetched directly. Otherwise it is treated as auto-located,
 * and its coordinates are refreshed when they are missing or older than 15 minutes and location
 * permission is granted. Each path ends in updateWeatherData, which tries the JSON source, falls
 * back once to the other source, saves the city, re-parses the shared WeatherData and writes the
 * snapshot that Worker later serves.
 */
package mobi.rennovik.weather.weile;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dorroto.location.AddressController;
import com.dorroto.location.AmberLocation;
import com.dorroto.location.LocationUpdateListener;
import com.dorroto.location.PreferenceUtils;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;
import mobi.rennovik.weather.data.DataHandler;
import mobi.rennovik.weather.data.UrlDownloadListener;
import mobi.rennovik.weather.data.WeatherData;

public class WeileUpdateWeatherService extends Service{
    private Context mContext;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("cxq", "on create");
        mContext = this;

        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("cxq", "onStartCommand");
        checkUpdate4AutoLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkUpdate4AutoLocation() {
        final CityDataManager manager=new CityDataManager(mContext);
        int cityId = 0;
        // A missing current city becomes an empty CityData with id 0, so it takes the auto-located
        // branch below.
        CityData tempCityData= manager.getCurrentCityDate();
        final CityData cityData;
        if(tempCityData != null) {
            cityData=tempCityData;
            cityId = cityData.getCityId();
        }else{
            cityData=new CityData();
        }
        // A nonzero id skips the location lookup entirely and fetches weather for the stored city.
        if (cityId != 0) {
            updateWeatherData(cityData, CityData.AMBER_WEATHER_DATA);//更新天气信息
        } else {
            Log.d("cxq", "is auto located");
            // Coordinates of exactly 0,0 are taken to mean no position has been stored. This flag
            // decides whether a later failure can still fall back to the old position or must stop
            // the service.
            final boolean isCityDataEmpty = cityData.getLat() == 0 && cityData.getLon() == 0;

            // Example: a last update 20 minutes ago gives 1,200,000 ms, which is above the 900,000
            // ms limit, so a new fix is requested. At 10 minutes, the stored position is reused.
            if (isCityDataEmpty || System.currentTimeMillis()
                    - AddressController.getLastLatLongUpdateTimeMillis(mContext) > 15 * 60 * 1000) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    AddressController.updateAddressOnNewThread(mContext, true, new LocationUpdateListener() {
                        @Override
                        public void onSuccess(final AmberLocation location) {
                            final double lat = location.getLatitude();
                            final double lon = location.getLongitude();
                            double oldLat = cityData.getLat();
                            double oldLon = cityData.getLon();
                            // A move of at least 0.01 degree in latitude or in longitude (about a
                            // kilometre in latitude) triggers a second lookup that refreshes the
                            // address names. Smaller moves keep the stored city unchanged.
                            if (Math.abs(oldLat - lat) >= 0.01 || Math.abs(oldLon - lon) >= 0.01) {
                                //更新cityName
                                AddressController.updateAddressOnNewThread(mContext, false, new LocationUpdateListener() {
                                    @Override
                                    public void onSuccess(AmberLocation location) {
                                        // The coordinates saved here come from this second lookup,
                                        // not from the fix that triggered it.
                                        PreferenceUtils.setGPSCityLat(mContext, location.getLatitude());
                                        PreferenceUtils.setGPSCityLon(mContext, location.getLongitude());
                                        PreferenceUtils.setLatLongLastUpdate(mContext, System.currentTimeMillis());

                                        cityData.setLat(location.getLatitude());
                                        cityData.setLon(location.getLongitude());
                                        cityData.setAutoLocated(true);
                                        cityData.setShownAddressName(location.getShownAddressName());
                                        cityData.setCityName(location.getCityName());
                                        cityData.setLongName(location.getLongName());

                                        manager.updateCityDataById(0, cityData);
                                        updateWeatherData(cityData, CityData.AMBER_WEATHER_DATA);
                                    }

                                    @Override
                                    public void onError(int i) {
                                        // Without stored coordinates there is nothing to fetch, so
                                        // the service stops. Otherwise the old position is still
                                        // used.
                                        if (isCityDataEmpty) {
                                            stopSelf();
                                        } else {
                                            updateWeatherData(cityData, CityData.AMBER_WEATHER_DATA);
                                        }
                                    }
                                });
                            } else {
                                updateWeatherData(cityData, CityData.AMBER_WEATHER_DATA);
                            }

                        }

                        @Override
                        public void onError(int i) {
                            if (isCityDataEmpty) {
                                stopSelf();
                            } else {
                                updateWeatherData(cityData, CityData.AMBER_WEATHER_DATA);
                            }
                        }
                    });
                } else if (isCityDataEmpty) {
                    stopSelf();
                } else {
                    updateWeatherData(cityData, CityData.AMBER_WEATHER_DATA);
                }
            } else {
                updateWeatherData(cityData, CityData.AMBER_WEATHER_DATA);
            }
        }
    }

    private void updateWeatherData(final CityData cityData, final int sourceId){
        long currentTime = System.currentTimeMillis();
        // The ad-wall timestamp is advanced only once six hours have passed since the stored time.
        // It does not gate the weather download, which runs every time.
        long lastTime = MulPreference.getUpdateAdWallTime(mContext);
        int UPDATE_AD_WALL_DATA_TIME = 6 * 60 * 60 * 1000;
        if(currentTime - lastTime >= UPDATE_AD_WALL_DATA_TIME){
            MulPreference.setUpdateAdWallTime(mContext,currentTime);
        }
        DataHandler.updateWeatherData(mContext, new UrlDownloadListener() {
            @Override
            public void onComplete(String content) {
                // The raw content and the source that produced it are stored with the city. The
                // time set here is what the saved snapshot later reports as last_update_mills.
                cityData.setWeatherDataJson(content);
                cityData.setWeatherDataSourceId(sourceId);
                cityData.setLastUpdateTimeMills(System.currentTimeMillis());
                CityDataManager manager = new CityDataManager(mContext);
                manager.updateCityDataById(manager.getCurrentCityId(),cityData);
                DataHandler.parseData(mContext);

                //更新Weile的天气信息
                WeatherData mWeatherData = WeatherData.getInstance();

                // parseData is called a second time only if the shared WeatherData is still
                // unusable after the first parse.
                if (!mWeatherData.isCanUse()) {
                    DataHandler.parseData(mContext);
                }

                if (mWeatherData.isCanUse()) {
                    WeatherData.CurrentConditions currentTemp = mWeatherData.getCurrentConditions();
                    // Only day 0 of the forecast is used, for the high and low. The snapshot is
                    // written only when both the current conditions and that day exist; otherwise
                    // the previous snapshot stays.
                    WeatherData.Day today = mWeatherData.getDayForecast().getDay(0);
                    if (currentTemp != null && today != null) {
                        WeatherData.Day.DayTime todayWeather = today.getDayTime();
                        WeileJsonSpUtils.saveWeileJsonResult(mContext, currentTemp, todayWeather, cityData);
                    }
                }

                // The service stops after every completed download, whether or not a snapshot was
                // written.
                stopSelf();
            }

            @Override
            public void onError() {
                // A failure of the JSON feed retries once with the XML feed. A failure of the XML
                // feed stops the service, so there are at most two attempts.
                if (sourceId == CityData.AMBER_WEATHER_DATA) {
                    updateWeatherData(cityData, CityData.ACCU_WEATHER_DATA);
                } else {
                    stopSelf();
                }
            }
        }, cityData, sourceId);
    }
}
