/*
 * Keeps the user's cities as a JSON array string in MulPreference and exposes list operations by
 * index. Every read goes through getAllCityDate, which reuses MyApplication.cacheList while the
 * last parse time equals the last save time and otherwise reparses and marks that save time as
 * parsed. Each change takes that list, edits it in place, and reSaveCityDates writes the whole
 * array and stamps a new save time, so the next read reparses. Index 0 is the slot that
 * changeLocatedCity replaces.
 */
package mobi.rennovik.weather.data;

import android.content.Context;

import java.util.ArrayList;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityDataManager {
    private Context context;
    private int currentCityId;

    public CityDataManager(Context context) {
        this.context = context;
    }


    public int getCurrentCityId() {
        currentCityId = MulPreference.getCurrentCityId(context);
        return currentCityId;
    }

    public void setCurrentCityId(int currentCityId) {
        this.currentCityId = currentCityId;
        MulPreference.saveCurrentCityId(context, currentCityId);
    }

    /**
     * Example: after a save at 1000 and a parse at 1000, the cache is returned; a later save at
     * 1500 makes 1000 differ from 1500, so the list is reparsed and the parse time becomes 1500.
     * An empty cache always reparses.
     */
    public ArrayList<CityData> getAllCityDate() {
        if (MulPreference.getLastCityDateListParseTime(context) == MulPreference.getLastCityDateSaveTime(context)
                && MyApplication.cacheList != null && MyApplication.cacheList.size() > 0) {
            return MyApplication.cacheList;
        }

        ArrayList<CityData> list = new ArrayList<>();

        String citiesJson = MulPreference.getCityDateJson(context);
        try {
            JSONArray jsonArray = new JSONArray(citiesJson);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                CityData cityData = new CityData();
                String cityJsonString = jsonArray.get(i).toString();
                JSONObject cityJson = new JSONObject(cityJsonString);
                // Missing keys give NaN for the doubles, "" for the strings, and 0 or false for
                // the rest.
                double lat = cityJson.optDouble("lat");
                double lon = cityJson.optDouble("lon");
                String cityName = cityJson.optString("longName");
                String shownAddressName = cityJson.optString("cityName");
                String detailName = cityJson.optString("detailName");
                String weatherDataJson = cityJson.optString("weatherDataJson");
                long lastUpdateTimeMills = cityJson.optLong("lastUpdateTimeMills");
                boolean isAutoLocated = cityJson.optBoolean("isAutoLocated");
                int weatherDataSource = cityJson.optInt("weatherDataSourceId");
                cityData.setAutoLocated(isAutoLocated);
                // The stored cityId is ignored, and the id becomes the array position.
                cityData.setCityId(i);
                cityData.setLat(lat);
                cityData.setLon(lon);
                cityData.setCityName(cityName);
                cityData.setShownAddressName(shownAddressName);
                cityData.setLongName(detailName);
                cityData.setWeatherDataJson(weatherDataJson);
                cityData.setLastUpdateTimeMills(lastUpdateTimeMills);
                cityData.setWeatherDataSourceId(weatherDataSource);

                list.add(i, cityData);
            }
        } catch (JSONException e) {

        }

        // If an entry fails to parse, the loop stops there, and the partial list is still cached
        // and marked as parsed.
        MyApplication.cacheList = list;
        MulPreference.saveLastCityDateListParseTime(context, MulPreference.getLastCityDateSaveTime(context));

        return MyApplication.cacheList;
    }

    /**
     * Returns null for an empty list or an out-of-range or negative id, because the index error is
     * swallowed.
     */
    public CityData getCityDateById(int id) {
        ArrayList<CityData> cityDatas = getAllCityDate();
        CityData data = null;
        if (cityDatas.size() == 0) {
        } else {
            try {
                data = cityDatas.get(id);
            } catch (Exception e) {
            }
        }

        return data;
    }

    public CityData getCurrentCityDate() {
        return getCityDateById(getCurrentCityId());
    }

    public void addCity(CityData cityData) {
        ArrayList<CityData> beforeList = getAllCityDate();
        beforeList.add(cityData);
        reSaveCityDates(beforeList);
    }

    public void changeLocatedCity(CityData cityData) {
        ArrayList<CityData> beforeList = getAllCityDate();
        if (beforeList.size() > 0) {
            try {
                // Replaces the first city, or on an empty list simply inserts one.
                beforeList.remove(0);
            } catch (Exception e) {

            }
        }
        beforeList.add(0, cityData);
        reSaveCityDates(beforeList);

    }

    /**
     * On an empty list the id is ignored and the city is appended; otherwise an out-of-range id
     * makes set throw, and this method does not catch it.
     */
    public void updateCityDataById(int id, CityData cityData) {
        ArrayList<CityData> cityDatas = getAllCityDate();
        if (cityDatas.size() == 0) {
            cityDatas.add(cityData);
        } else {
            cityDatas.set(id, cityData);
        }

        reSaveCityDates(cityDatas);
    }

    private void reSaveCityDates(ArrayList<CityData> beforeList) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        // Builds the text by hand: two cities give "[{...},{...}]", where the trailing comma is
        // removed, and an empty list gives "[]".
        ArrayList<CityData> copyList = (ArrayList<CityData>) beforeList.clone();
        for (CityData c : copyList) {
            stringBuilder.append(c.toJson());
            stringBuilder.append(",");
        }
        if (!copyList.isEmpty()) {
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        }
        stringBuilder.append("]");
        MulPreference.saveCityDate(context, stringBuilder.toString());
        MulPreference.saveLastCityDateSaveTime(context, System.currentTimeMillis());
    }

    /**
     * An out-of-range index is ignored, but the list is still re-saved, which stamps a new save
     * time.
     */
    public void deleteCity(int index) {
        ArrayList<CityData> beforeList = getAllCityDate();
        try {
            beforeList.remove(index);
        } catch (Exception e) {

        }

        reSaveCityDates(beforeList);
    }

}
