/*
 * Stores the latest weather snapshot as one JSON string in a private preferences file and reads it
 * back. The writer sets the result code to 200 before the data fields, so a stored entry is marked
 * as a valid reading. When no entry exists, readers get an empty string, which Worker turns into a
 * 400 result.
 */
package mobi.rennovik.weather.weile;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.WeatherData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  SP读写工具类
 *  为了增加容错机制(箭头处理返回值时候先判断状态码，再取数据)，保证提供天气数据的应用本身出错时也能返回有效数据
 *  故在保存的json中增加一个result数值参数，200为正常返回，400为获取异常(同时需要对保存的json增加容错机制)
 */
public class WeileJsonSpUtils {
    /**
     * sp存储json
     */
    public static final String WEILE_WEATHER_JSON = "amber_weather_json";

    public static final String WEILE_SP_NAME = "amber_sp_file";

    public static final String JSON_CURRENT_TEMP = "current_temp";

    public static final String JSON_HIGH_TEMP = "high_temp";

    public static final String JSON_LOW_TEMP = "low_temp";

    public static final String JSON_CURRENT_FEEL_TEMP = "current_feel";

    public static final String JSON_CITY_NAME = "city_name";

    public static final String JSON_WEATHER_CONDITION_ID = "condition_id";

    public static final String JSON_WEATHER_CONDITION = "condition";

    public static final String JSON_WEATHER_LAST_UPDATE_MILLS = "last_update_mills";

    public static final String JSON_RESULT_CODE = "result";

    /**
     * Precondition: all three arguments must be non-null, since each one is dereferenced while the
     * object is being built.
     */
    public static void saveWeileJsonResult(Context context, WeatherData.CurrentConditions currentTemp, WeatherData.Day.DayTime todayWeather, CityData cityData) {
        //将信息以json存入SP
        JSONObject obj = new JSONObject();
        try {
            obj.put(WeileJsonSpUtils.JSON_RESULT_CODE, 200);
            obj.put(WeileJsonSpUtils.JSON_CURRENT_TEMP, currentTemp.getTemperature());
            obj.put(WeileJsonSpUtils.JSON_HIGH_TEMP, todayWeather.getHighTemperature());
            obj.put(WeileJsonSpUtils.JSON_LOW_TEMP, todayWeather.getLowTemperature());
            obj.put(WeileJsonSpUtils.JSON_CURRENT_FEEL_TEMP, currentTemp.getRealFeel());
            obj.put(WeileJsonSpUtils.JSON_CITY_NAME, cityData.getCityName());
            obj.put(WeileJsonSpUtils.JSON_WEATHER_CONDITION, currentTemp.getWeatherText());
            obj.put(WeileJsonSpUtils.JSON_WEATHER_CONDITION_ID, currentTemp.getWeatherIcon());
            obj.put(WeileJsonSpUtils.JSON_WEATHER_LAST_UPDATE_MILLS, cityData.getLastUpdateTimeMills());

            // apply writes asynchronously, so the new value is visible in memory at once but
            // reaches disk later. If any put throws JSONException, this line is skipped and the
            // previous entry stays in place.
            getEditor(context).putString(WEILE_WEATHER_JSON, obj.toString()).apply();
        } catch (JSONException e) {
        }
    }

    public static String readWeileJsonResult(Context context) {
        // Returns an empty string when nothing has been saved yet; Worker relies on this to detect
        // the no-data case.
        return getSharedPreferences(context).getString(WEILE_WEATHER_JSON, "");
    }



    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(WEILE_SP_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

}
