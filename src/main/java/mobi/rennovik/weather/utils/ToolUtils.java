/*
 * Static helpers for a weather app with a widget and a live wallpaper. They convert weather values
 * from base units (m/s, kPa, mm, km, Celsius) into the unit the user picked, and format "last
 * updated" and clock text. Several read settings through MulPreference. Others keep a per-day open
 * counter, decide daylight from today's forecast in the WeatherData singleton, size views for a
 * translucent status bar, and open the system live-wallpaper picker. The nested Dialogs class
 * shows and dismisses animated loading dialogs. In the counter, the day-rollover check must run
 * before the stored count is read, because that check resets the count.
 */
package mobi.rennovik.weather.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.data.WeatherData;
import mobi.rennovik.weather.wallpaper.MyLiveWallpaperService;

public class ToolUtils {
    /**
     * Durations below are in seconds, not milliseconds, since getLastUpdateTime divides its
     * millisecond difference by 1000 before comparing. ONE_MONTH is a flat 30 days and ONE_YEAR is
     * 12 of those, so 360 days.
     */
    private static final long ONE_MINUTE = 60;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;
    private static final long ONE_MONTH = 30 * ONE_DAY;
    private static final long ONE_YEAR = 12 * ONE_MONTH;

    /**
     * Each group of unit codes doubles as an index. Speed codes 0-4 index speedUnits and pressure
     * codes 0-5 index presUnits, so reordering either the codes or the arrays changes which label
     * is shown.
     */
    public static final int DISTANCE_UNIT_MI = 0;
    public static final int DISTANCE_UNIT_KM = 1;
    public static final int PREC_UNIT_MM = 0;
    public static final int PREC_UNIT_IN = 1;
    public static final int WIND_SPEED_UNIT_MPS = 0;
    public static final int WIND_SPEED_UNIT_KT = 1;
    public static final int WIND_SPEED_UNIT_MPH = 2;
    public static final int WIND_SPEED_UNIT_BFT = 3;
    public static final int WIND_SPEED_UNIT_KPH = 4;
    public static final int PRES_UNIT_BAR = 0;
    public static final int PRES_UNIT_PA = 1;
    public static final int PRES_UNIT_KPA = 2;
    public static final int PRES_UNIT_ATM = 3;
    public static final int PRES_UNIT_TORR = 4;
    public static final int PRES_UNIT_IN = 5;
    /**
     * Labels in the same order as the WIND_SPEED_UNIT_* codes; getSavedSpeedUnit indexes this
     * array directly with the stored preference.
     */
    private static final String speedUnits[] = {"mps", "kt", "mph", "BFT", "kph"};
    /**
     * Labels in the same order as the PRES_UNIT_* codes; getSavedPresUnit indexes this array
     * directly with the stored preference.
     */
    private static final String presUnits[] = {"bar", "Pa", "kPa", "atm", "Torr", "IN"};
    public static final String DU = "\u00B0";


    /**
     * Target values and timings for the locator animation in Dialogs.showDialog: the icon shrinks
     * to 70% and moves 50 pixels down over 800 ms, then reverses.
     */
    private static final float LOCATOR_SCALE = 0.7f;
    private static final float LOCATOR_TRANSLATION_Y = 50;
    private static final long LOCATOR_SCALE_DURATION = 800L;
    private static final long LOCATOR_TRANSLATION_DURATION = 800L;

    public static boolean IS_DEBUG = false;

    public static void l(String log) {
        // Writes at debug level under one fixed tag, so all output from this helper can be
        // filtered together.
        Log.d("MUL_WIDGET", log);
    }

    public static InputStream string2InputStream(String string) {
        // Returns null for null input instead of an empty stream, so callers must check the
        // result.
        if (string == null) {
            return null;
        }
        // getBytes() with no argument uses the platform default charset.
        return new ByteArrayInputStream(string.getBytes());
    }

    public static int getHourOffSet(Context context) {
        int hourOffSet;
        long updateTime = MulPreference.getLastUpdateWeatherTime(context);
        // Whole hours since the last weather update, truncated. 90 minutes gives 1, and a stored
        // time in the future gives a negative value.
        hourOffSet = (int) ((System.currentTimeMillis() - updateTime) / (60 * 60 * 1000));
        // Clamped to 0..23: 30 hours gives 23 and any future timestamp gives 0, so the result is
        // always a valid hour index within a day.
        if (hourOffSet > 23)
            hourOffSet = 23;
        else if (hourOffSet <= 0)
            hourOffSet = 0;

        return hourOffSet;
    }

    public static String getLastUpdateTime(Context mContext, long lastUpdateTime) {
        String lastUpdate = " ";
        // Elapsed seconds. A last-update time in the future makes this negative, which falls into
        // the "within one minute" branch.
        long time_diff = (System
                .currentTimeMillis() - lastUpdateTime) / 1000;
        // Chooses the largest unit that fits. For example, 7200 s is at least ONE_HOUR and less
        // than ONE_DAY, so it is shown as 2 hours. At 360 days or more no branch matches and the
        // single space set above is returned.
        if (time_diff < ONE_MINUTE) {
            lastUpdate = mContext.getString(R.string.update_within_one_minute);
        } else if (time_diff >= ONE_MINUTE && time_diff < ONE_HOUR) {
            lastUpdate = getLastUpdateTimeStr(mContext, time_diff, R.string.minutes, ONE_MINUTE);
        } else if (time_diff >= ONE_HOUR
                && time_diff < ONE_DAY) {
            lastUpdate = getLastUpdateTimeStr(mContext, time_diff, R.string.hours, ONE_HOUR);
        } else if (time_diff >= ONE_DAY
                && time_diff < ONE_MONTH) {
            lastUpdate = getLastUpdateTimeStr(mContext, time_diff, R.string.days, ONE_DAY);
        } else if (time_diff >= ONE_MONTH
                && time_diff < ONE_YEAR) {
            lastUpdate = getLastUpdateTimeStr(mContext, time_diff, R.string.months, ONE_MONTH);
        }
        return lastUpdate;

    }

    @NonNull
    private static String getLastUpdateTimeStr(Context mContext, long time_diff, int time_unit_resid, long base_time) {
        String time_unit = mContext.getString(time_unit_resid);
        // matches() must match the whole string, so the final character is cut only when the unit
        // name is all ASCII letters and the count is above 1. Names with other characters, such as
        // a "(s)" suffix, keep their full text.
        if (time_diff / base_time > 1
                && time_unit.matches("^[a-zA-Z]*")) {
            time_unit = time_unit.substring(0, time_unit.length() - 1);
        }
        long updateTime = time_diff / base_time;
        String lastUpdate = mContext.getString(R.string.last_updated) + time_diff / base_time
                + " " + time_unit;
        // Handles unit strings that carry an optional plural marker. A count of 0 or 1 drops "(s)"
        // entirely, while 2 or more keeps the "s" and removes only the brackets.
        if (updateTime < 2) {
            lastUpdate = lastUpdate.replace("(s)", "");
        } else {
            lastUpdate = lastUpdate.replace("(", "").replace(")", "");
        }
        return lastUpdate;
    }

    /**
     * get status bar height
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework's own dimension by name at runtime. If the platform has no such
        // resource the id is 0 and the method returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * set full screen transparent bar
     */
    public static void setTransparentBar(Activity activity, View v) {
        int sdk = android.os.Build.VERSION.SDK_INT;
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The translucent-status flag exists from API 19 (KitKat). Older versions leave the window
        // alone and hide the view instead.
        if (sdk >= android.os.Build.VERSION_CODES.KITKAT) {
            // Writes the attributes back only when the flag is not yet set, so repeated calls do
            // not call setAttributes again.
            if ((params.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(params);
            }
            // The view v is optional: it is shown while the status bar is translucent and removed
            // from layout otherwise.
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

    }

    /**
     * set full screen transparent bar for Fragment
     */
    public static void setTransparentImageVisableForFragment(Context context, View imageView) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (imageView != null) {
                // Precondition: imageView must sit in a LinearLayout, or this cast throws
                // ClassCastException.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // make the view as tall as the status bar
                linearParams.height = ToolUtils.getStatusBarHeight(context);
                imageView.setLayoutParams(linearParams);
                imageView.setVisibility(View.VISIBLE);
            }
        } else {
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        }

    }

    public static int c2F(int c) {
        // The double result is cast toward zero, not rounded. For example, -1 °C gives 30.2, so
        // 30, and 21 °C gives 69.8, so 69.
        return (int) (32 + 1.8 * c);
    }

    public static int f2C(int f) {
        // Truncates toward zero as well. For example, 0 °F gives -17.78, so -17, and 70 °F gives
        // 21.1, so 21.
        return (int) ((f - 32) / 1.8);
    }

    public static String getSavedSpeedUnit(Context context) {
        // The stored wind-speed preference must be 0-4; any other value throws
        // ArrayIndexOutOfBoundsException.
        return speedUnits[MulPreference.getWindSpeedUnit(context)];
    }

    /**
     * The input is in m/s, since the m/s case passes it through; the other cases divide by the
     * size of one target unit expressed in m/s.
     */
    public static double getConvertedSpeedVal(int unit, float speed) {
        double convertedSpeed = speed;
        if (unit == WIND_SPEED_UNIT_MPS) {
            convertedSpeed = speed;
        } else if (unit == WIND_SPEED_UNIT_KT) {
            convertedSpeed = speed / 0.51444;
        } else if (unit == WIND_SPEED_UNIT_MPH) {
            convertedSpeed = speed / 0.449;
        } else if (unit == WIND_SPEED_UNIT_BFT) {
            // Beaufort is a step lookup on m/s thresholds, each bound inclusive. For example, 5.4
            // gives 3 and 5.5 gives 4, and anything above 56.0 gives 17. NaN fails every
            // comparison and ends at the final 0.0.
            convertedSpeed = (speed <= 0.2) ? 0.0 :
                    (speed <= 1.5) ? 1.0 :
                            (speed <= 3.3) ? 2.0 :
                                    (speed <= 5.4) ? 3.0 :
                                            (speed <= 7.9) ? 4.0 :
                                                    (speed <= 10.7) ? 5.0 :
                                                            (speed <= 13.8) ? 6.0 :
                                                                    (speed <= 17.1) ? 7.0 :
                                                                            (speed <= 20.7) ? 8.0 :
                                                                                    (speed <= 24.4) ? 9.0 :
                                                                                            (speed <= 28.4) ? 10.0 :
                                                                                                    (speed <= 32.6) ? 11.0 :
                                                                                                            (speed <= 36.9) ? 12.0 :
                                                                                                                    (speed <= 41.4) ? 13.0 :
                                                                                                                            (speed <= 46.1) ? 14.0 :
                                                                                                                                    (speed <= 50.9) ? 15.0 :
                                                                                                                                            (speed <= 56.0) ? 16.0 :
                                                                                                                                                    (speed > 56.0) ? 17.0 :
                                                                                                                                                            0.0;
        } else if (unit == WIND_SPEED_UNIT_KPH) {
            convertedSpeed = speed / 0.279;
        } else {
            // Unknown unit codes give 0.0 rather than the unconverted speed.
            convertedSpeed = 0.0;
        }
        // Rounds half up to one decimal. For example, 5 m/s in knots is 9.719..., times 10 is
        // 97.19, rounded to 97, so 9.7.
        return Math.round(convertedSpeed * 10.0) / 10.0;
    }

    public static String getDirection(Context context, String dirStr) {
        String direction = dirStr;
        // Accepts either a degree string or a compass code, and both must match exactly. "22.5"
        // and "NNE" both match, but "22.50" or "nne" do not. Any unmatched value, including null,
        // is returned unchanged, because TextUtils.equals handles null.
        if (TextUtils.equals(dirStr, "0") || TextUtils.equals(dirStr, "N")) {
            direction = context.getString(R.string.wind_direction_n);
        } else if (TextUtils.equals(dirStr, "22.5") || TextUtils.equals(dirStr, "NNE")) {
            direction = context.getString(R.string.wind_direction_nne);
        } else if (TextUtils.equals(dirStr, "45") || TextUtils.equals(dirStr, "NE")) {
            direction = context.getString(R.string.wind_direction_ne);
        } else if (TextUtils.equals(dirStr, "67.5") || TextUtils.equals(dirStr, "ENE")) {
            direction = context.getString(R.string.wind_direction_ene);
        } else if (TextUtils.equals(dirStr, "90") || TextUtils.equals(dirStr, "E")) {
            direction = context.getString(R.string.wind_direction_e);
        } else if (TextUtils.equals(dirStr, "112.5") || TextUtils.equals(dirStr, "ESE")) {
            direction = context.getString(R.string.wind_direction_ese);
        } else if (TextUtils.equals(dirStr, "135") || TextUtils.equals(dirStr, "SE")) {
            direction = context.getString(R.string.wind_direction_se);
        } else if (TextUtils.equals(dirStr, "157.5") || TextUtils.equals(dirStr, "SSE")) {
            direction = context.getString(R.string.wind_direction_sse);
        } else if (TextUtils.equals(dirStr, "180") || TextUtils.equals(dirStr, "S")) {
            direction = context.getString(R.string.wind_direction_s);
        } else if (TextUtils.equals(dirStr, "202.5") || TextUtils.equals(dirStr, "SSW")) {
            direction = context.getString(R.string.wind_direction_ssw);
        } else if (TextUtils.equals(dirStr, "225") || TextUtils.equals(dirStr, "SW")) {
            direction = context.getString(R.string.wind_direction_sw);
        } else if (TextUtils.equals(dirStr, "247.5") || TextUtils.equals(dirStr, "WSW")) {
            direction = context.getString(R.string.wind_direction_wsw);
        } else if (TextUtils.equals(dirStr, "270") || TextUtils.equals(dirStr, "W")) {
            direction = context.getString(R.string.wind_direction_w);
        } else if (TextUtils.equals(dirStr, "292.5") || TextUtils.equals(dirStr, "WNW")) {
            direction = context.getString(R.string.wind_direction_wnw);
        } else if (TextUtils.equals(dirStr, "315") || TextUtils.equals(dirStr, "NW")) {
            direction = context.getString(R.string.wind_direction_nw);
        } else if (TextUtils.equals(dirStr, "337.5") || TextUtils.equals(dirStr, "NNW")) {
            direction = context.getString(R.string.wind_direction_nnw);
        }

        return direction;

    }

    public static String getSavedTempUnit(Context context, int widgetId) {
        String tempUnit = "";
        // The symbol comes only from the global Celsius preference.
        if (MulPreference.getCelsiusStat(context)) {
            tempUnit = "℃";
        } else {
            tempUnit = "℉";
        }
        return tempUnit;
    }

    /**
     * Converts kilometres: the km case passes the value through, the mi case divides by 1.609344,
     * and unknown codes pass it through.
     */
    public static double distConversion(int unit, int dist) {
        double result = dist;
        switch (unit) {
            case DISTANCE_UNIT_KM:
                break;
            case DISTANCE_UNIT_MI:
                result = dist / 1.609344;
                break;
        }

        return result;

    }

    public static String getSavedPresUnit(Context context, int widgetId) {
        // The stored pressure preference must be 0-5; any other value throws
        // ArrayIndexOutOfBoundsException.
        return presUnits[MulPreference
                .getPresUnit(context)];
    }

    /**
     * The input is in kPa, since the kPa case passes it through; each other case multiplies by a
     * fixed factor per kPa.
     */
    public static float presConversion(int unit, float pres) {
        float result = pres;
        switch (unit) {
            case PRES_UNIT_BAR:
                result = pres * 0.01f;
                break;
            case PRES_UNIT_PA:
                result = pres * 1000f;
                break;
            case PRES_UNIT_KPA:
                break;
            case PRES_UNIT_ATM:
                result = pres * 0.0098f;
                break;
            case PRES_UNIT_TORR:
                result = pres * 7.5006f;
                break;
            case PRES_UNIT_IN:
                result = pres * 0.2953f;
                break;
        }

        // Rounds to three decimals, including for unknown codes, which pass through unscaled. For
        // example, 101.325 kPa in atm is 0.992985, so 0.993.
        return ((float) Math.round(result * 1000f)) / 1000f;

    }

    /**
     * The input is in millimetres; the inch case multiplies by inches per millimetre.
     */
    public static double precConversion(int unit, int prec) {
        double result = prec;
        switch (unit) {
            case PREC_UNIT_MM:
                break;
            case PREC_UNIT_IN:
                result = prec * 0.0393701;
                break;
        }

        // Rounds to two decimals. For example, 25 mm in inches is 0.984..., so 0.98.
        return Math.round(result * 100.0) / 100.0;
    }

    public static boolean isLight(Context context, long time) {
        boolean result = true;
        String stringSunRise;
        String stringSunSet;
        // If today's forecast or its sunrise/sunset text cannot be read, any exception returns
        // true, so missing data counts as daylight.
        try {
            WeatherData.Day today = WeatherData.getInstance().getDayForecast()
                    .getDay(0);
            // Upper-casing makes am/pm markers match the English "a" pattern used below.
            stringSunRise = today.getSunRise().toUpperCase();
            stringSunSet = today.getSunSet().toUpperCase();
        } catch (Exception e) {
            return result;
        }
        boolean is24 = MulPreference.get24FormatStat(context);

        SimpleDateFormat simpleDateFormat;
        // The pattern follows the 24-hour preference, so the stored sunrise/sunset strings are
        // expected in the same clock style. "hh:mma" expects no space before the marker, as in
        // "06:40AM".
        if (!is24) {
            simpleDateFormat = new SimpleDateFormat("hh:mma", Locale.US);
        } else {
            simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        }

        try {
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(time);
            Calendar mSunRise = Calendar.getInstance();
            Calendar mSunSet = Calendar.getInstance();
            mSunRise.setTime(simpleDateFormat.parse(stringSunRise));
            mSunSet.setTime(simpleDateFormat.parse(stringSunSet));
            // Compares hours only, so the whole sunrise and sunset hours count as light. For
            // example, with sunrise 06:40 and sunset 18:10, both 06:05 and 18:50 return true.
            if (current.get(Calendar.HOUR_OF_DAY) < mSunRise.get(Calendar.HOUR_OF_DAY)
                    || current.get(Calendar.HOUR_OF_DAY) > mSunSet.get(Calendar.HOUR_OF_DAY)) {
                result = false;
            }

        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static long getRefreshInterval(Context context) {
        // Maps the stored picker position to AlarmManager milliseconds: 30 min, 1 h, 3 h, 6 h, 12
        // h, then 1 day. Any other position falls back to 3 hours.
        int position = MulPreference.getUpdateInterval(context);
        long time;
        switch (position) {
            case 0:
                time = AlarmManager.INTERVAL_HALF_HOUR;
                break;
            case 1:
                time = AlarmManager.INTERVAL_HOUR;
                break;
            case 2:
                time = AlarmManager.INTERVAL_HOUR * 3;
                break;
            case 3:
                time = AlarmManager.INTERVAL_HOUR * 6;
                break;
            case 4:
                time = AlarmManager.INTERVAL_HOUR * 12;
                break;
            case 5:
                time = AlarmManager.INTERVAL_DAY;
                break;
            default:
                time = AlarmManager.INTERVAL_HOUR * 3;
                break;
        }
        return time;
    }

    public static String getCurrentClockOnFormatString(Context context) {
        String clockFormat;
        if (MulPreference.get24FormatStat(context)) {
            clockFormat = "HH:mm";
        } else {
            // "hh" is the 1-12 hour, so noon and midnight show as 12; the marker follows a space.
            clockFormat = "hh:mm a";
        }
        // Locale.US keeps the digits and the AM/PM marker in English, whatever the device
        // language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                clockFormat, Locale.US);
        return simpleDateFormat.format(new Date());
    }

    public static void updateTodayOpenCount(
            Context context) {
        // getTodayOpenCount runs the day-rollover check first. On the first call of a new day the
        // stored count resets to 0, so this saves 1.
        int oldCount = getTodayOpenCount(context);
        MulPreference.saveTodayOpenCount(context, ++oldCount);
    }

    public static int getTodayOpenCount(Context context) {
        int count;
        // isNewDay has side effects: on rollover it stores the new end-of-day time and resets the
        // saved count.
        if (ToolUtils.isNewDay(context)) {
            count = 0;
        } else {
            count = MulPreference.getTodayOpenCount(context);
        }
        return count;
    }

    public static boolean isNewDay(Context context) {
        long currTime = System.currentTimeMillis();
        boolean result = false;
        // A stored limit already passed means the day changed since the last check; later calls
        // the same day return false until the limit is passed again.
        if (currTime > MulPreference.getTodayMaxMills(context)) {
            result = true;
            // remember the end of today and reset the open count
            Calendar mCalendar = Calendar.getInstance();
            int year = mCalendar.get(Calendar.YEAR);
            int month = mCalendar.get(Calendar.MONTH);
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);
            // Uses the device's current time zone, and the milliseconds field keeps its current
            // value because set() does not clear it.
            mCalendar.set(year, month, day, 23, 59, 59);
            long maxToday = mCalendar.getTimeInMillis();
            MulPreference.saveTodayMaxMills(context, maxToday);
            MulPreference.saveTodayOpenCount(context, 0);
        }
        return result;

    }

    public static int dp2Px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void setGuideToast(Context context) {

        View toastRoot = LayoutInflater.from(context)
                .inflate(R.layout.toast_guide_set_live_wallpaper, null);

        String setGuide1 = context.getResources().getString(R.string.set_guide_1);
        String setGuide2 = context.getResources().getString(R.string.set_guide_2);
        String setGuide3 = context.getResources().getString(R.string.set_guide_3);

        // The three guide strings are joined, and each span covers one piece by its cumulative
        // offset: white, red, then white. Changing one string's length needs no code change.
        SpannableStringBuilder builder = new SpannableStringBuilder(setGuide1 + setGuide2 + setGuide3);
        ForegroundColorSpan white = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
        builder.setSpan(white, 0, setGuide1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan red = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
        builder.setSpan(red, setGuide1.length(), setGuide1.length() + setGuide2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan white2 = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
        builder.setSpan(white2, setGuide1.length() + setGuide2.length(), setGuide1.length() + setGuide2.length() + setGuide3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = (TextView) toastRoot.findViewById(R.id.set_guide_text);
        textView.setText(builder);

        // A Toast with its own view uses the inflated layout in place of the default text toast.
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastRoot);
        toast.show();
    }

    public static void setLiveWallpaper(Context context, Activity activity) {
        try {
            Intent intent = new Intent();
            // Above API 15, the picker opens with this app's wallpaper service already chosen;
            // older versions get the general live-wallpaper chooser.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                String packageName = context.getApplicationContext().getPackageName();
                String className = MyLiveWallpaperService.class.getCanonicalName();
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
            } else {
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            }
            // The picker's result comes back to the activity's onActivityResult with
            // REQUEST_CODE_SET_WALLPAPER.
            activity.startActivityForResult(intent, REQUEST_CODE_SET_WALLPAPER);
            // The guide toast is shown only after the picker starts; if starting it throws, for
            // example when no activity handles the intent, the exception is printed and no toast
            // appears.
            ToolUtils.setGuideToast(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code that setLiveWallpaper passes to startActivityForResult, so the calling activity
     * can match the result.
     */
    public static final int REQUEST_CODE_SET_WALLPAPER = 2101;

    public static boolean wallpaperIsUsed(Context context) {
        WallpaperManager wpm = WallpaperManager.getInstance(context);
        // getWallpaperInfo is null when the current wallpaper is not a live wallpaper.
        WallpaperInfo wpInfo = wpm.getWallpaperInfo();
        // True only when the active live wallpaper is this package's wallpaper service; a live
        // wallpaper from another app gives false.
        return wpInfo != null
                && wpInfo.getPackageName().equals(context.getPackageName())
                && wpInfo.getServiceName().equals(MyLiveWallpaperService.class.getCanonicalName());
    }

    public static boolean isLivingWallpaper(Context context) {
        WallpaperManager wpm = WallpaperManager.getInstance(context);
        WallpaperInfo wpInfo = wpm.getWallpaperInfo();
        // True for any live wallpaper, whichever app provides it.
        return wpInfo != null;
    }

    /**
     * Name of a separate SharedPreferences file used only for the wallpaper button counter, apart
     * from the settings MulPreference stores.
     */
    public static final String SHARE_PERFERNAME = "wallpaper_share_perfername";

    public static final String WALLPAPER_BUTTON_SHOWCOUNT = "wallpaper_button_showcount";

    public static void setWallpaperButtonShowcount(Context context, int count) {
        context.getSharedPreferences(SHARE_PERFERNAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(WALLPAPER_BUTTON_SHOWCOUNT, count).apply();
    }

    /**
     * Returns 0 until a count has been saved.
     */
    public static int getWallpaperButtonShowcount(Context context) {
        return context.getSharedPreferences(SHARE_PERFERNAME, Context.MODE_PRIVATE).getInt(WALLPAPER_BUTTON_SHOWCOUNT, 0);
    }

    public static Dialog upgradeDialog = null;

    /**
     * Dialog types for Dialogs.showDialog: LOCATOR_DIALOG uses a bouncing, shrinking pin layout
     * and WEATHER_DIALOG uses a spinning icon with text.
     */
    public static final int LOCATOR_DIALOG = 0;
    public static final int WEATHER_DIALOG = 1;

    /**
     * Holds one Dialog per instance, so the same object must be used for showDialog and later
     * dismissDialog.
     */
    public static class Dialogs {

        Dialog dialog;
        String customizeContent = "";
        boolean useCustomizeContent;
        Context context;

        /**
         * Only the first extra argument is used as the message. Passing any text makes every
         * showDialog call use the weather layout with that text.
         */
        public Dialogs(Context context, String... customizeContent) {
            this.dialog = new Dialog(context, R.style.selectorDialog);
            // Called with no extra arguments, the varargs array is empty, not null; the null check
            // covers an explicit null array.
            if (customizeContent != null && customizeContent.length > 0) {
                this.useCustomizeContent = true;
                this.customizeContent = customizeContent[0];
            } else {
                this.useCustomizeContent = false;
            }
            this.context = context;
        }

        public void showDialog(int dialogType) {
            View view = null;
            // Custom text overrides the requested type, because only the weather layout has a text
            // view.
            if (useCustomizeContent) {
                dialogType = WEATHER_DIALOG;
            }
            if (dialogType == LOCATOR_DIALOG) {
                view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_locator, null);
                ImageView iv_location = (ImageView) view.findViewById(R.id.iv_location);
                // Animators are started before the dialog is shown, and only on API 11 (Honeycomb)
                // and later. Older versions show the same layout without motion.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Moves the icon 50 pixels down with an accelerating curve, then back, without
                    // end. The scale animators run alongside it over the same 800 ms.
                    ObjectAnimator mObjectAnimator_Y = ObjectAnimator.ofFloat(iv_location,
                            "TranslationY", LOCATOR_TRANSLATION_Y);
                    mObjectAnimator_Y.setDuration(LOCATOR_TRANSLATION_DURATION);
                    mObjectAnimator_Y.setRepeatCount(ValueAnimator.INFINITE);
                    mObjectAnimator_Y.setRepeatMode(ValueAnimator.REVERSE);
                    mObjectAnimator_Y.setInterpolator(new AccelerateInterpolator());
                    mObjectAnimator_Y.start();

                    ObjectAnimator mObjectAnimatorScaleX = ObjectAnimator.ofFloat(iv_location,
                            "ScaleX", LOCATOR_SCALE);
                    mObjectAnimatorScaleX.setDuration(LOCATOR_SCALE_DURATION);
                    mObjectAnimatorScaleX.setRepeatCount(ValueAnimator.INFINITE);
                    mObjectAnimatorScaleX.setRepeatMode(ValueAnimator.REVERSE);
                    mObjectAnimatorScaleX.start();

                    ObjectAnimator mObjectAnimatorScaleY = ObjectAnimator.ofFloat(iv_location,
                            "ScaleY", LOCATOR_SCALE);
                    mObjectAnimatorScaleY.setDuration(LOCATOR_SCALE_DURATION);
                    mObjectAnimatorScaleY.setRepeatCount(ValueAnimator.INFINITE);
                    mObjectAnimatorScaleY.setRepeatMode(ValueAnimator.REVERSE);
                    mObjectAnimatorScaleY.start();
                }
            } else if (dialogType == WEATHER_DIALOG) {
                view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_weather, null);
                ImageView iv_weather = (ImageView) view.findViewById(R.id.iv_weather);
                TextView mTextView = (TextView) view.findViewById(R.id.content_text);
                if (useCustomizeContent) {
                    mTextView.setText(customizeContent);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // One full turn every 3 s with a linear curve; without the REVERSE mode set
                    // above it restarts from 0°, so the rotation looks continuous.
                    ObjectAnimator mObjectAnimator_Y = ObjectAnimator.ofFloat(iv_weather,
                            "Rotation", 360f);
                    mObjectAnimator_Y.setDuration(3000L);
                    mObjectAnimator_Y.setRepeatCount(ValueAnimator.INFINITE);
                    mObjectAnimator_Y.setInterpolator(new LinearInterpolator());
                    mObjectAnimator_Y.start();
                }
            }

            dialog.setContentView(view);

            // Any exception from show() is swallowed, so a dialog that cannot attach to its window
            // is simply not shown.
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }

        public void dismissDialog() {
            // Dismisses only a dialog that is showing, so calling it twice or before showDialog
            // does nothing, and any exception from dismiss() is ignored.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }

    }


}
