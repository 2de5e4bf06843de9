package mobi.rennovik.weather.data;

import mobi.rennovik.weather.R;

/**
 * Maps a weather icon number, as JSONParse and XmlParse store it (1 to 44), to its drawable.
 * The flag picks the day or night picture where the two differ; -1 and unknown numbers get the
 * fallback icon.
 */
public class WeatherConditionID {

    public static int getWeatherImageId(String iconNumber, boolean isLight) {
        int code;
        try {
            // Surrounding spaces are allowed, as in " 7". Null, empty or non-numeric text gets the
            // fallback icon.
            code = Integer.parseInt(iconNumber.trim());
        } catch (Exception e) {
            return R.drawable.ic_weather_unknown;
        }
        // 9, 10, 27 and 28 are not listed, so they fall to the default like -1 and any number
        // above 44.
        switch (code) {
            // isLight matters only for clear and partly cloudy; every other group has a single
            // picture.
            case 1: case 2: case 30: case 33: case 34:
                return isLight ? R.drawable.ic_weather_clear_day : R.drawable.ic_weather_clear_night;
            case 3: case 4: case 5: case 6: case 35: case 36: case 37: case 38:
                return isLight ? R.drawable.ic_weather_partly_cloudy_day : R.drawable.ic_weather_partly_cloudy_night;
            case 7: case 8: case 31:
                return R.drawable.ic_weather_cloudy;
            case 11:
                return R.drawable.ic_weather_fog;
            case 12: case 13: case 14: case 18: case 39: case 40:
                return R.drawable.ic_weather_rain;
            case 15: case 16: case 17: case 41: case 42:
                return R.drawable.ic_weather_thunder;
            case 19: case 20: case 21: case 22: case 23: case 43: case 44:
                return R.drawable.ic_weather_snow;
            case 24: case 25: case 26: case 29:
                return R.drawable.ic_weather_sleet;
            case 32:
                return R.drawable.ic_weather_wind;
            default:
                return R.drawable.ic_weather_unknown;
        }
    }
}
