/*
 * Static accessors that read and write app settings and cached state in Android SharedPreferences,
 * with each getter supplying a default when its key is absent. User settings (wallpaper, top
 * height, units, clock format, refresh interval) live in the default shared preferences. The
 * serialized city list, current city index, parse and save timestamps, counters and flags live in
 * the private "mul_widget" file, ad JSON in a second file and the device id in a third.
 * CityDataManager compares the two city-list timestamps kept here to decide whether its in-memory
 * list is still current. Most setters use apply(), which queues the disk write, while the
 * wallpaper and top-height setters use commit(), which writes synchronously.
 */
package mobi.rennovik.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.util.Locale;

import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;
import mobi.rennovik.weather.utils.ToolUtils;

public class MulPreference {

    /**
     * Name of the private file shared by the city-list, counter, flag and ad-time accessors;
     * changing it leaves previously stored values unread.
     */
    final public static String SP_NAME = "mul_widget";


    // Activity
    public static final String FIRST_OPEN = "first_open";
    public static final String SHOW_GUIDE = "show_guide";
    public static final String TOP_HEIGHT = "top_height";

    // setting
    public static final String USE_DEFAULT_WALLPAPER = "use_default_wallpaper";
    public static final String TWENTYFOUR_FORMAT = "24_format";
    public static final String USE_CELSIUS = "use_celsius";
    /**
     * The string value, not the constant name, is what gets stored, so editing it makes saved
     * units unreadable and the getter falls back to its default.
     */
    public static final String WINDSPEED_UNIT = "sindspeed_unit";
    public static final String PRES_UNIT = "pres_unit";
    public static final String REFRESH_INTERVAL = "refresh_interval";
    public static final String HAS_SET_TIME = "has_set_time";

    // AD
    private static final String FIRST_OPEN_AD_DIALOG = "first_open_ad_dialog";
    private static final String UPDATE_AD_WALL_TIME = "update_ad_wall_time";

    private static final String BACKGROUND_DEFAULT_STATIC_COLOR = "#ff4472a5";


    /**
     * Ad JSON is kept in its own file, apart from the "mul_widget" file.
     */
    private static String SP_AD_NAME = "mul_widget_ad";
    private static String AD_JSON_KEY = "ad_json_key";

    /**
     * Returns true until a value has been stored.
     */
    public static boolean getUseDefaultWallpaper(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(USE_DEFAULT_WALLPAPER, true);
    }

    public static void setUseDefaultWallpaper(Context context, boolean b) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() blocks until the write finishes and returns whether it succeeded, unlike the
        // apply() calls used by most other setters.
        sharedPreferences.edit().putBoolean(USE_DEFAULT_WALLPAPER, b).commit();
    }

    /**
     * Returns 0 until setTOPHEIGHT has been called.
     */
    public static float getTOPHEIGHT(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getFloat(TOP_HEIGHT, 0);
    }

    public static void setTOPHEIGHT(Context context, float margin_Top) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putFloat(TOP_HEIGHT, margin_Top).commit();
    }

    /**
     * This value is not stored in preferences: it builds a CityDataManager and reads the current
     * city's timestamp, giving 0 when the list is empty or the current index has no city.
     */
    public static long getLastUpdateWeatherTime(Context context) {
        CityDataManager cityDataManager = new CityDataManager(context);
        CityData cityData = cityDataManager.getCurrentCityDate();
        return cityData == null ? 0 : cityData.getLastUpdateTimeMills();
    }

    public static void setCelsiusStat(Context context, boolean c) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(USE_CELSIUS, c).apply();
    }

    public static boolean getCelsiusStat(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When never set, the default follows the device language: a language code ending in "zh"
        // gives true (Celsius), while "en" gives false.
        return sharedPreferences.getBoolean(USE_CELSIUS, isZh(context));
    }

    private static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    public static void setSetTimeStat(Context context, boolean isSetTime) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(HAS_SET_TIME, isSetTime).apply();
    }

    public static boolean getSetTimeStat(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(HAS_SET_TIME, false);
    }

    /**
     * The stored value only takes effect once setSetTimeStat(true) has also been saved, because
     * get24FormatStat ignores it otherwise.
     */
    public static void set24FormatStat(Context context, Boolean is24Format) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(TWENTYFOUR_FORMAT, is24Format).apply();
    }

    /**
     * While HAS_SET_TIME is false, this follows the system 24-hour setting and skips the stored
     * TWENTYFOUR_FORMAT flag entirely.
     */
    public static Boolean get24FormatStat(Context context) {
        if (getSetTimeStat(context)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPreferences.getBoolean(TWENTYFOUR_FORMAT, false);
        } else {
            return get24HourMode(context);
        }
    }

    private static boolean get24HourMode(Context context) {
        boolean result = DateFormat.is24HourFormat(context);
        return result;
    }

    public static int getWindSpeedUnit(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The int is a unit position defined by ToolUtils, with the mph constant as the default.
        return sharedPreferences.getInt(WINDSPEED_UNIT, ToolUtils.WIND_SPEED_UNIT_MPH);
    }

    public static void setWindSpeedUnit(Context context, int unitPosition) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(WINDSPEED_UNIT, unitPosition).apply();
    }

    public static int getPresUnit(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to the ToolUtils kPa position when never set.
        return sharedPreferences.getInt(PRES_UNIT, ToolUtils.PRES_UNIT_KPA);
    }

    public static void setPresUnit(Context context, int unitPosition) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(PRES_UNIT, unitPosition).apply();
    }

    public static int getUpdateInterval(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 2 when never set.
        return sharedPreferences.getInt(REFRESH_INTERVAL, 2);
    }

    public static void setUpdateInterval(Context context, int interval) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(REFRESH_INTERVAL, interval).apply();
    }

    /**
     * Overwrites the whole serialized city list with one JSON array string built by
     * CityDataManager.reSaveCityDates.
     */
    public static void saveCityDate(Context context, String data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("city_data", data).apply();
    }

    public static String getCityDateJson(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns "" when nothing is saved; parsing that as a JSONArray throws, and
        // CityDataManager ends up with an empty list.
        return sharedPreferences.getString("city_data", "");
    }

    public static void saveCurrentCityId(Context context, int currentCityId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("current_city_id", currentCityId).apply();
    }

    /**
     * The value is an index into the city list, and the default 0 selects the first entry.
     */
    public static int getCurrentCityId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("current_city_id", 0);
    }

    /**
     * When this equals LastCityDateSaveTime, CityDataManager reuses its cached list instead of
     * reparsing the JSON.
     */
    public static void saveLastCityDateListParseTime(Context context, long lastCityDateListParseTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("LastCityDateListParseTime", lastCityDateListParseTime).apply();
    }

    public static long getLastCityDateListParseTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong("LastCityDateListParseTime", 0);
    }

    /**
     * CityDataManager writes the current time here after every save of the list, which invalidates
     * the cached parse.
     */
    public static void saveLastCityDateSaveTime(Context context, long lastCityDateSaveTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("LastCityDateSaveTime", lastCityDateSaveTime).apply();
    }

    public static long getLastCityDateSaveTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong("LastCityDateSaveTime", 0);
    }

    /**
     * Only stores the count given; no reset happens here.
     */
    public static void saveTodayOpenCount(Context context, int todayOpenCount) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("todayOpenCount", todayOpenCount).apply();
    }

    public static int getTodayOpenCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("todayOpenCount", 0);
    }

    public static void saveTodayMaxMills(Context context, long todayMaxMills) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("todayMaxMills", todayMaxMills).apply();
    }

    public static long getTodayMaxMills(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong("todayMaxMills", 0);
    }

    public static void saveAdJsonData(Context context, String adJsonData) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_AD_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(AD_JSON_KEY, adJsonData).apply();
    }

    public static String getAdJsonData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_AD_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(AD_JSON_KEY, "");
    }

    /**
     * The device id lives in its own "widget_mul_store" file.
     */
    public static void setDeviceId(Context context, String device_id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("widget_mul_store", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("device_id", device_id).apply();
    }

    public static String getDeviceId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("widget_mul_store", Context.MODE_PRIVATE);
        // The null default is how AndroidDeviceID detects that no id has been computed yet.
        return sharedPreferences.getString("device_id", null);
    }


    public static void setFirstOpen(Context context, boolean isFirst) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(FIRST_OPEN, isFirst).apply();
    }

    public static boolean getFirstOpen(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns true until setFirstOpen(false) is stored.
        return sharedPreferences.getBoolean(FIRST_OPEN, true);
    }

    public static void setShowGuide(Context context, int showGuide) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(SHOW_GUIDE, showGuide).apply();
    }

    public static int getShowGuide(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SHOW_GUIDE, 0);
    }

    public static void setFirstOpenAd(Context context, boolean isFirst) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(FIRST_OPEN_AD_DIALOG, isFirst).apply();
    }

    public static boolean getFirstOpenAd(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns true until setFirstOpenAd(false) is stored.
        return sharedPreferences.getBoolean(FIRST_OPEN_AD_DIALOG, true);
    }

    public static void setUpdateAdWallTime(Context context, long millis) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(UPDATE_AD_WALL_TIME, millis).apply();
    }

    public static long getUpdateAdWallTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(UPDATE_AD_WALL_TIME, 0);
    }

    public static final String SEND_WALLPAPER_ON_USE_GA_TIME = "send_wallpaper_on_use_ga_time";

    public static void setSendWallpaperOnUseGaTime(Context context, long millis) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(SEND_WALLPAPER_ON_USE_GA_TIME, millis).apply();
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public static long getSendWallpaperOnUseGaTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(SEND_WALLPAPER_ON_USE_GA_TIME, 0);
    }
}
