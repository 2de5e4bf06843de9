/*
 * Fills a clock-and-weather view, with boolean and integer resources deciding which fields appear.
 * setAllData is the entry point. It always writes the enabled clock fields first. If the shared
 * WeatherData singleton is not yet usable, it starts parsing and stops there; otherwise it writes
 * weather, forecast and address fields from WeatherData and CityDataManager. It then checks on a
 * background thread whether data needs refreshing. Icons come from a Constants class loaded by
 * reflection from the running package, and refreshing either locates the device and stores a city
 * or starts the update service once the refresh interval has passed.
 */
package mobi.rennovik.weather.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroto.location.AddressController;
import com.dorroto.location.AmberLocation;
import com.dorroto.location.LocationUpdateListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;
import mobi.rennovik.weather.data.DataHandler;
import mobi.rennovik.weather.data.WeatherData;
import mobi.rennovik.weather.utils.ToolUtils;
import mobi.rennovik.weather.weile.WeileUpdateWeatherService;

/**
 * Holds no state of its own: every method is static and reads shared singletons, resources and
 * preferences, so the same view can be refilled at any time by calling setAllData again.
 */
public class WidgetViewUtils {

    /**
     * Each flag is read from resources on every call, so a theme turns a field on or off by
     * resource value alone; a disabled field's view is left exactly as it was.
     */
    public static void setAllData(Context context, View view) {
        if (context.getResources().getBoolean(R.bool.isTime)) {
            setTime(context, view);
        }
        if (context.getResources().getBoolean(R.bool.isWeek)) {
            setWeek(context, view);
        }
        if (context.getResources().getBoolean(R.bool.isDate)) {
            setDate(context, view);
        }
        // Clock fields are written before this check so the time still updates while weather data
        // is missing; on this path the weather views keep their old contents and no refresh thread
        // is started, so parsing is the only data work done here.
        if (!WeatherData.getInstance().isCanUse()) {
            WeatherData.getInstance().setContext(context);
            DataHandler.parseData(context);
            return;
        }
        if (context.getResources().getBoolean(R.bool.isForecast)) {
            setForecast(context, view);
        }
        if (context.getResources().getBoolean(R.bool.isAddress)) {
            setAddress(context, view);
        }
        if (context.getResources().getBoolean(R.bool.isTemp)) {
            setTemp(context, view);
        }
        if (context.getResources().getBoolean(R.bool.isHighLowTemp)) {
            setHighLowTemp(context, view);
        }
        if (context.getResources().getBoolean(R.bool.isCondition)) {
            setCondition(context, view);
        }
        if (context.getResources().getBoolean(R.bool.isHumidity)) {
            setHumidity(context, view);
        }
        if (context.getResources().getBoolean(R.bool.isWindSpeed)) {
            setWindSpeed(context, view);
        }
        if (context.getResources().getBoolean(R.bool.isRealFeel)) {
            setRealFeel(context, view);
        }
        if (context.getResources().getBoolean(R.bool.isUV)) {
            setUV(context, view);
        }
        if (context.getResources().getBoolean(R.bool.isWeatherIcon)) {

            setWeatherIcon(context, view);
        }
        // The refresh check runs off the calling thread and only when ToolUtils.wallpaperIsUsed
        // returns true; the anonymous class captures context, which works because the parameter is
        // never reassigned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ToolUtils.wallpaperIsUsed(context)) {
                    updateData(context);
                }
            }
        }).start();
    }

    public static void setTime(Context context, View view) {
        // Assumes the formatted clock has at least five characters, e.g. "09:41 PM" gives "09:41";
        // a shorter string throws StringIndexOutOfBoundsException, which this method does not
        // catch.
        String currentTime = ToolUtils.getCurrentClockOnFormatString(context);
        ((TextView) view.findViewById(R.id.time)).setText(currentTime.substring(0, 5));
        ((TextView) view.findViewById(R.id.time)).setTypeface(Typeface.createFromAsset(context.getAssets(),
                context.getResources().getString(R.string.time_font)));

        // The marker view is touched only when the theme enables it; otherwise its visibility
        // stays whatever the layout set.
        if (context.getResources().getBoolean(R.bool.isPMOrAM)) {
            TextView amOrPm = ((TextView) view.findViewById(R.id.am_pm));
            // A 12-hour string such as "09:41 PM" has length 8, so substring(6) yields "PM"; a
            // 24-hour "21:41" has length 5 and hides the marker.
            if (currentTime.length() > 7) {
                amOrPm.setText(currentTime.substring(6));
                amOrPm.setVisibility(View.VISIBLE);
            } else {
                amOrPm.setVisibility(View.GONE);
            }
        }


    }

    public static void setWeek(Context context, View view) {

        // "E" yields the short weekday name in the default locale, such as "Mon".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E");//sdf是需要显示的时间格式
        Date date = new Date();
        ((TextView) view.findViewById(R.id.weekday)).setText(simpleDateFormat.format(date));
    }

    public static void setDate(Context context, View view) {

        // Day then month, both two digits: 5 March becomes "05/03".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM");//sdf是需要显示的时间格式
        Date date = new Date();
        ((TextView) view.findViewById(R.id.date)).setText(simpleDateFormat.format(date));
    }

    /**
     * Forecast block k (0 to 7) runs when forecastNum is at least k and fills the views named
     * day(k+1) from getDay(k+1); getDay(0) is left to setHighLowTemp. For example forecastNum 3
     * fills day1 to day4, forecastNum 0 still fills day1, a negative value fills none, and 8
     * behaves like 7.
     */
    public static void setForecast(Context context, View view) {
        int forecastnum = context.getResources().getInteger(R.integer.forecastNum);
        if (forecastnum > 8)
            forecastnum = 8;
        WeatherData weatherData = WeatherData.getInstance();

        // Each day has its own try block, so a missing forecast day, view or icon skips only that
        // day and the following days are still attempted; forecast icons always use the light
        // variant.
        if (forecastnum >= 0) {
            try {
                ((TextView) view.findViewById(R.id.day1_name)).setText(weatherData.getDayForecast().getDay(1).getDayCode());
                ((TextView) view.findViewById(R.id.day1_temp_high)).setText(weatherData.getDayForecast().getDay(1).getDayTime().getHighTemperature() + "°");
                ((TextView) view.findViewById(R.id.day1_temp_low)).setText(weatherData.getDayForecast().getDay(1).getDayTime().getLowTemperature() + "°");
                ((ImageView) view.findViewById(R.id.day1_icon)).setImageBitmap(getWidgetWeatherIconBitmap(context, weatherData.getDayForecast().getDay(1).getDayTime().getWeatherIcon() + "", true));
                Log.e("grgrgr", "forecast:" + weatherData.getDayForecast().getDay(1).getDayTime().getWeatherIcon());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (forecastnum >= 1) {
            try {
                ((TextView) view.findViewById(R.id.day2_name)).setText(weatherData.getDayForecast().getDay(2).getDayCode());
                ((TextView) view.findViewById(R.id.day2_temp_high)).setText(weatherData.getDayForecast().getDay(2).getDayTime().getHighTemperature() + "°");
                ((TextView) view.findViewById(R.id.day2_temp_low)).setText(weatherData.getDayForecast().getDay(2).getDayTime().getLowTemperature() + "°");
                ((ImageView) view.findViewById(R.id.day2_icon)).setImageBitmap(getWidgetWeatherIconBitmap(context, weatherData.getDayForecast().getDay(2).getDayTime().getWeatherIcon() + "", true));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (forecastnum >= 2) {
            try {
                ((TextView) view.findViewById(R.id.day3_name)).setText(weatherData.getDayForecast().getDay(3).getDayCode());
                ((TextView) view.findViewById(R.id.day3_temp_high)).setText(weatherData.getDayForecast().getDay(3).getDayTime().getHighTemperature() + "°");
                ((TextView) view.findViewById(R.id.day3_temp_low)).setText(weatherData.getDayForecast().getDay(3).getDayTime().getLowTemperature() + "°");
                ((ImageView) view.findViewById(R.id.day3_icon)).setImageBitmap(getWidgetWeatherIconBitmap(context, weatherData.getDayForecast().getDay(3).getDayTime().getWeatherIcon() + "", true));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (forecastnum >= 3) {
            try {
                ((TextView) view.findViewById(R.id.day4_name)).setText(weatherData.getDayForecast().getDay(4).getDayCode());
                ((TextView) view.findViewById(R.id.day4_temp_high)).setText(weatherData.getDayForecast().getDay(4).getDayTime().getHighTemperature() + "°");
                ((TextView) view.findViewById(R.id.day4_temp_low)).setText(weatherData.getDayForecast().getDay(4).getDayTime().getLowTemperature() + "°");
                ((ImageView) view.findViewById(R.id.day4_icon)).setImageBitmap(getWidgetWeatherIconBitmap(context, weatherData.getDayForecast().getDay(4).getDayTime().getWeatherIcon() + "", true));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (forecastnum >= 4) {
            try {
                ((TextView) view.findViewById(R.id.day5_name)).setText(weatherData.getDayForecast().getDay(5).getDayCode());
                ((TextView) view.findViewById(R.id.day5_temp_high)).setText(weatherData.getDayForecast().getDay(5).getDayTime().getHighTemperature() + "°");
                ((TextView) view.findViewById(R.id.day5_temp_low)).setText(weatherData.getDayForecast().getDay(5).getDayTime().getLowTemperature() + "°");
                ((ImageView) view.findViewById(R.id.day5_icon)).setImageBitmap(getWidgetWeatherIconBitmap(context, weatherData.getDayForecast().getDay(5).getDayTime().getWeatherIcon() + "", true));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (forecastnum >= 5) {
            try {
                ((TextView) view.findViewById(R.id.day6_name)).setText(weatherData.getDayForecast().getDay(6).getDayCode());
                ((TextView) view.findViewById(R.id.day6_temp_high)).setText(weatherData.getDayForecast().getDay(6).getDayTime().getHighTemperature() + "°");
                ((TextView) view.findViewById(R.id.day6_temp_low)).setText(weatherData.getDayForecast().getDay(6).getDayTime().getLowTemperature() + "°");
                ((ImageView) view.findViewById(R.id.day6_icon)).setImageBitmap(getWidgetWeatherIconBitmap(context, weatherData.getDayForecast().getDay(6).getDayTime().getWeatherIcon() + "", true));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (forecastnum >= 6) {
            try {
                ((TextView) view.findViewById(R.id.day7_name)).setText(weatherData.getDayForecast().getDay(7).getDayCode());
                ((TextView) view.findViewById(R.id.day7_temp_high)).setText(weatherData.getDayForecast().getDay(7).getDayTime().getHighTemperature() + "°");
                ((TextView) view.findViewById(R.id.day7_temp_low)).setText(weatherData.getDayForecast().getDay(7).getDayTime().getLowTemperature() + "°");
                ((ImageView) view.findViewById(R.id.day7_icon)).setImageBitmap(getWidgetWeatherIconBitmap(context, weatherData.getDayForecast().getDay(7).getDayTime().getWeatherIcon() + "", true));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (forecastnum >= 7) {
            try {
                ((TextView) view.findViewById(R.id.day8_name)).setText(weatherData.getDayForecast().getDay(8).getDayCode());
                ((TextView) view.findViewById(R.id.day8_temp_high)).setText(weatherData.getDayForecast().getDay(8).getDayTime().getHighTemperature() + "°");
                ((TextView) view.findViewById(R.id.day8_temp_low)).setText(weatherData.getDayForecast().getDay(8).getDayTime().getLowTemperature() + "°");
                ((ImageView) view.findViewById(R.id.day8_icon)).setImageBitmap(getWidgetWeatherIconBitmap(context, weatherData.getDayForecast().getDay(8).getDayTime().getWeatherIcon() + "", true));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A fresh CityDataManager is built per call; when there is no current city the lookup yields
     * nothing usable, the exception is caught and the address view keeps its previous text.
     */
    public static void setAddress(Context context, View view) {
        try {
            CityDataManager cityDataManager = new CityDataManager(context);

            String address = cityDataManager.getCurrentCityDate().getShownAddressName();
            ((TextView) view.findViewById(R.id.address)).setText(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setTemp(Context context, View view) {
        try {
            // Current temperature comes from the hourly forecast entry at the index returned by
            // ToolUtils.getHourOffSet rather than from current conditions, with a degree sign
            // appended.
            String temp = WeatherData.getInstance().getHourForecast().getHour(ToolUtils.getHourOffSet(context)).getTemperature() + "°";
            ((TextView) view.findViewById(R.id.temp)).setText(temp);
            ((TextView) view.findViewById(R.id.temp)).setTypeface(Typeface.createFromAsset(context.getAssets(),
                    context.getResources().getString(R.string.temp_font)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setHighLowTemp(Context context, View view) {
        // Today's high and low are both taken from the day-time part of forecast day 0.
        try {
            ((TextView) view.findViewById(R.id.high)).setText(WeatherData.getInstance().getDayForecast().getDay(0).getDayTime().getHighTemperature() + "°");
            ((TextView) view.findViewById(R.id.low)).setText(WeatherData.getInstance().getDayForecast().getDay(0).getDayTime().getLowTemperature() + "°");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setCondition(Context context, View view) {
        try {
            ((TextView) view.findViewById(R.id.condition)).setText(WeatherData.getInstance().getCurrentConditions().getWeatherText());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setHumidity(Context context, View view) {
        try {
            ((TextView) view.findViewById(R.id.humidity)).setText(WeatherData.getInstance().getCurrentConditions().getHumidity());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setWindSpeed(Context context, View view) {
        try {
            ((TextView) view.findViewById(R.id.wind_speed)).setText(String.valueOf(WeatherData.getInstance().getCurrentConditions().getWindSpeed()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setRealFeel(Context context, View view) {
        try {
            ((TextView) view.findViewById(R.id.feel_like)).setText(String.valueOf(WeatherData.getInstance().getCurrentConditions().getRealFeel()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUV(Context context, View view) {
        try {
            ((TextView) view.findViewById(R.id.uv)).setText(WeatherData.getInstance().getCurrentConditions().getUvIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setWeatherIcon(Context context, View view) {

        try {
            // The light check uses the current time shifted by getHourOffSet hours, e.g. an offset
            // of 2 adds 2 × 3,600,000 = 7,200,000 ms, matching the hour used by setTemp.
            boolean isLight = ToolUtils.isLight(context, System.currentTimeMillis() + ToolUtils.getHourOffSet(context) * 1000 * 60 * 60);
            ((ImageView) view.findViewById(R.id.weather_icon)).setImageBitmap(getWidgetWeatherIconBitmap(context, WeatherData.getInstance().getCurrentConditions().getWeatherIcon(), isLight));
            Log.e("grgrgr", "weatherIcon:" + WeatherData.getInstance().getCurrentConditions().getWeatherIcon());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure in the icon lookup leaves id at 0, and getDrawable(0) then throws
     * Resources.NotFoundException, which the callers in this class catch so the icon view just
     * keeps its old image.
     */
    public static Bitmap getWidgetWeatherIconBitmap(Context context, String iconString, boolean isLight) {

        int id = getIconIdByWeatherString(context, iconString, isLight);
        Drawable drawable = context.getResources().getDrawable(id);

        return drawable2Bitmap(drawable);
    }

    public static Bitmap getWidgetWeatherIconBitmap(Context context, int iconCode, boolean isLight) {

        // The numeric code is turned into its decimal text, e.g. 12 becomes "12", and resolved
        // like any string code.
        return getWidgetWeatherIconBitmap(context, iconCode + "", isLight);
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // Works only for BitmapDrawable resources; any other drawable type throws
        // ClassCastException here.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    // Resolves the icon through the theme package's own Constants class
    public static int getIconIdByWeatherString(Context context, String code, boolean isLight) {
        // Stays 0 whenever a checked reflection failure is caught below, so callers get 0 instead
        // of an exception from this method.
        int id = 0;
        ClassLoader cl = context.getClassLoader();
        Class c = null;
        try {
            // The class is looked up by name in the running package, "<packageName>.Constants",
            // through the context's class loader, so each package supplies its own icon mapping.
            c = cl.loadClass(context.getPackageName() + ".Constants");
            // The class needs an accessible no-argument constructor; a new instance is made on
            // every lookup.
            Object obj = c.newInstance();
            // getMethod finds only a public method with exactly the parameters (String, boolean),
            // so the Constants class must declare that signature.
            Method method = c.getMethod("getIconIdByWeatherString", String.class, boolean.class);
            // The Object returned by invoke is cast to int, which unboxes the returned value.
            id = (int) method.invoke(obj, code, isLight);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return id;
    }


    /**
     * Two paths: with no current city it locates the device and saves the result as the located
     * city before starting the update service; with a city it starts the service only when the
     * refresh interval has elapsed.
     */
    public static void updateData(final Context context) {
        final CityDataManager manager = new CityDataManager(context);
        CityData cityData = manager.getCurrentCityDate();
        if (cityData == null) {
            // Calling run() rather than start() executes this body on the current thread, which in
            // setAllData is already a background thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Location is resolved through AddressController's callback; nothing below
                    // runs until onSuccess or onError is invoked.
                    AddressController.updateAddressOnNewThread(context, false, new LocationUpdateListener() {
                        @Override
                        public void onSuccess(AmberLocation location) {
                            // The new city is built only from the lookup's name, coordinates and
                            // display name; the display name is what setAddress later shows.
                            CityData cityData = new CityData();
                            cityData.setCityName(location.getCityName());
                            cityData.setLat(location.getLatitude());
                            cityData.setLon(location.getLongitude());
                            cityData.setShownAddressName(
                                    location.getShownAddressName()
                            );
                            // The located city is saved before the service is started, so the city
                            // is already stored when the update begins.
                            manager.changeLocatedCity(cityData);

                            startUpdateWeatherDateService(context);
                        }

                        // On error nothing is saved and no service starts; the current city stays
                        // null, so the next updateData call tries to locate again.
                        @Override
                        public void onError(int error) {
                        }
                    });
                }
            }).run();
        } else {
            // Compares milliseconds since the last stored update time with the refresh interval:
            // with the last update at T and an interval of 3,600,000, the service starts on the
            // first check made at or after T + 3,600,000.
            if (System.currentTimeMillis() - MulPreference.getLastUpdateWeatherTime(context) >= ToolUtils.getRefreshInterval(context)) {
                startUpdateWeatherDateService(context);
            }
        }

    }

    private static void startUpdateWeatherDateService(Context context) {
        // An explicit intent names WeileUpdateWeatherService directly, so the service is started
        // in this app's own process context.
        Intent intentUpdate = new Intent(context, WeileUpdateWeatherService.class);
        context.startService(intentUpdate);
    }

}
