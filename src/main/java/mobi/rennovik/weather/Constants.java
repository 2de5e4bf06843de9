package mobi.rennovik.weather;

import mobi.rennovik.weather.data.WeatherConditionID;

/**
 * Loaded by name (package name + ".Constants") in WidgetViewUtils.getIconIdByWeatherString.
 */
public class Constants {

    /**
     * The code passes through unchanged; isLight true picks the day picture.
     */
    public int getIconIdByWeatherString(String code, boolean isLight) {
        return WeatherConditionID.getWeatherImageId(code, isLight);
    }
}
