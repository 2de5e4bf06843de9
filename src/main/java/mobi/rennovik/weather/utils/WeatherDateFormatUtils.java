/*
 * Converts between clock-time strings such as sunrise or sunset times and epoch milliseconds,
 * using the English locale so AM/PM markers parse and print as "AM"/"PM".
 */
package mobi.rennovik.weather.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeatherDateFormatUtils {


    public static final String FORMAT_HH_mm = "HH:mm";
    /**
     * Formats 6 AM as "06AM"; the next pattern gives "06:45AM".
     */
    public static final String FORMAT_hh_a = "hha";
    public static final String FORMAT_hh_mm_a = "hh:mma";


    /**
     * 将日出日落时间字符串转换为当天对应时刻的毫秒数
     *
     * @param time      时间字符串
     * @param formatStr 时间格式字符串
     * @return 解析失败时返回0
     */
    public static long getMillsSecondsFromSunTimeString(String time, String formatStr) {
        Calendar calendar = Calendar.getInstance();
        long millis = 0;
        try {
            Date date = new SimpleDateFormat(formatStr, Locale.ENGLISH).parse(time);
            // Only the hour and minute are copied onto today's date; seconds and milliseconds keep
            // their current values, so "06:45AM" with FORMAT_hh_mm_a gives today at 06:45.
            calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
            calendar.set(Calendar.MINUTE, date.getMinutes());
            millis = calendar.getTimeInMillis();
        } catch (Exception e) {
        }
        return millis;
    }

    public static String getTimeFromMills(long mills, String formatStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr, Locale.ENGLISH);
        // Formats in the device's default time zone.
        String time = dateFormat.format(mills);
        return time;
    }

}
