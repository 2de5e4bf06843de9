/*
 * Entry points for refreshing and parsing weather data. updateWeatherData chooses a request URL by
 * source id and hands it to DataRequest.downloadData with the listener. parseData takes the
 * current city's stored raw response and passes it to XmlParse for source 0 or to JSONParse
 * otherwise.
 */
package mobi.rennovik.weather.data;

import android.content.Context;

public class DataHandler {

    public static void updateWeatherData(Context context, UrlDownloadListener urlDownloadListener, CityData cityData, int weatherDataSourceId) {
        String url;
        // The branch uses the source id passed in, not the one stored on cityData.
        if (weatherDataSourceId == CityData.ACCU_WEATHER_DATA) {
            url = DataRequest.getAccuWeatherDataUrl(context, cityData);
        } else {
            url = DataRequest.getDorroToDataUrl(context, cityData);
        }

        DataRequest.downloadData(url, urlDownloadListener);
    }

    /**
     * Any exception, including a null current city, is swallowed, so nothing is parsed when no
     * city exists.
     */
    public static void parseData(Context context) {
        try {
            CityDataManager cityDataManager = new CityDataManager(context);
            CityData cityData = cityDataManager.getCurrentCityDate();
            String weatherDataJson = cityData.getWeatherDataJson();

            if (cityData.getWeatherDataSourceId() == CityData.ACCU_WEATHER_DATA) {
                XmlParse xmlParse = new XmlParse();
                xmlParse.parse(context, weatherDataJson, cityData.getCityId(), cityData.getWeatherDataSourceId());
            } else {
                JSONParse jsonParse = new JSONParse();
                jsonParse.parse(context, weatherDataJson, cityData.getCityId(), cityData.getWeatherDataSourceId());
            }
        } catch (Exception e) {
        }
    }

}
