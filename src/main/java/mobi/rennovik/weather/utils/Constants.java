/*
 * Named integer codes: request codes 20 to 23 for starting screens that return results, and result
 * codes 11 to 13 sent back from them.
 */
package mobi.rennovik.weather.utils;

public class Constants {
    public static final int REQUEST_CODE_CITY_MANAGE = 20;
    public static final int REQUEST_CODE_SETTINGS = 21;
    public static final int REQUEST_CODE_SETTINGS_LIVING_WALLPAPER = 22;
    public static final int REQUEST_CODE_SETWALLPAPER = 23;

    public static final int RESULT_CODE_REFRESH_CURRENT = 11;

    public static final int RESULT_CODE_CHANGE_CURRENT_ID_ONLY = 12;
    public static final int RESULT_CODE_ADD_NEW_CITY = 13;
}
