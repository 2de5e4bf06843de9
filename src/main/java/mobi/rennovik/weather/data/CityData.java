/*
 * Mutable record for one saved city: names, coordinates, the stored raw weather response, last
 * update time and data source id. toJson serializes it, and CityDataManager stores the resulting
 * list and reads each field back by key.
 */
package mobi.rennovik.weather.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CityData {

    /**
     * DataHandler sends source 0 down the AccuWeather URL and XmlParse path, and any other value
     * down the other request and JSONParse.
     */
    public static final int ACCU_WEATHER_DATA = 0;
    public static final int AMBER_WEATHER_DATA = 1;

    /**
     * The id is the city's position in the stored list: CityDataManager resets it to the index on
     * each parse, so it shifts after a deletion.
     */
    private int cityId;
    private boolean isAutoLocated;
    private String cityName;
    private String shownAddressName;
    private String longName;
    private double lat;
    private double lon;
    /**
     * For source 0, DataHandler hands this text to XmlParse, so it is not necessarily JSON.
     */
    private String weatherDataJson;
    private long lastUpdateTimeMills;
    private int weatherDataSourceId;

    public int getWeatherDataSourceId() {
        return weatherDataSourceId;
    }

    public void setWeatherDataSourceId(int weatherDataSource) {
        this.weatherDataSourceId = weatherDataSource;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public boolean isAutoLocated() {
        return isAutoLocated;
    }

    public void setAutoLocated(boolean autoLocated) {
        isAutoLocated = autoLocated;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getShownAddressName() {
        return shownAddressName;
    }

    public void setShownAddressName(String shownAddressName) {
        this.shownAddressName = shownAddressName;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getWeatherDataJson() {
        return weatherDataJson;
    }

    public void setWeatherDataJson(String weatherDataJson) {
        this.weatherDataJson = weatherDataJson;
    }

    public long getLastUpdateTimeMills() {
        return lastUpdateTimeMills;
    }

    public void setLastUpdateTimeMills(long lastUpdateTimeMills) {
        this.lastUpdateTimeMills = lastUpdateTimeMills;
    }

    @Override
    public String toString() {
        return "CityData{" +
                "cityId=" + cityId +
                ", isAutoLocated=" + isAutoLocated +
                ", cityName='" + cityName + '\'' +
                ", shownAddressName='" + shownAddressName + '\'' +
                ", longName='" + longName + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", weatherDataJson='" + weatherDataJson + '\'' +
                ", lastUpdateTimeMills=" + lastUpdateTimeMills +
                ", weatherDataSourceId=" + weatherDataSourceId +
                '}';
    }

    /**
     * Keys do not match field names: cityName goes under "longName", longName under "detailName"
     * and shownAddressName under "cityName", and CityDataManager reads with the same mapping, so
     * the two must change together. JSONObject.put rejects NaN or infinite doubles, so a NaN lat
     * stops filling at that point, and the exception is swallowed, which leaves the remaining keys
     * out of the string.
     */
    public String toJson() {
        JSONObject cityJson = new JSONObject();
        try {
            cityJson.put("cityId", cityId);
            cityJson.put("isAutoLocated", isAutoLocated);
            cityJson.put("longName", cityName);
            cityJson.put("detailName", longName);
            cityJson.put("cityName", shownAddressName);
            cityJson.put("lat", lat);
            cityJson.put("lon", lon);
            cityJson.put("weatherDataJson", weatherDataJson);
            cityJson.put("lastUpdateTimeMills", lastUpdateTimeMills);
            cityJson.put("weatherDataSourceId", weatherDataSourceId);
        } catch (JSONException e) {

        }
        // Returns the text of a single object, which reSaveCityDates joins into an array.
        return cityJson.toString();
    }

}
