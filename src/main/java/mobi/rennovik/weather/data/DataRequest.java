/*
 * Builds request URLs by filling #name# placeholders in fixed URL templates with coordinates,
 * language codes and other arguments, and downloads a URL's body on a background thread. The URL
 * builders are pure string substitution and make no network calls. downloadData is the only method
 * that does I/O, and it reports back only through the UrlDownloadListener callbacks. A caller
 * typically builds a URL with one of the get...Url methods and then passes it to downloadData.
 */
package mobi.rennovik.weather.data;

import android.content.Context;

import com.dorroto.location.AddressController;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import mobi.rennovik.weather.R;

public class DataRequest {
    /**
     * Weather template with #langid#, #slat# and #slon# placeholders; String.replace swaps every
     * occurrence of each token, so the order of the replace calls does not matter.
     */
    private static final String ACCU_WEATHER_DATA_BASE_URL
            = "http://htc2.accu-weather.com/widget/htc2/weather-data.asp?langid=#langid#&slat=#slat#&slon=#slon#&metric=1";

    /**
     * Template keyed by a day value, a sign number and a language code, filled by
     * getConstellationDataUrl.
     */
    private static final String CONSTELLATION_DATA_BASE_URL
            = "http://api.idailyastro.com/api/1.0/sign?day=#todayTimeMills#&sign=#sign#&hl=#language#";
    /**
     * Template filled by getDorroToDataUrl; unlike the first template, its language comes from the
     * device locale rather than a string resource.
     */
    private static final String AMBER_WEATHER_DATA_BASE_URL
            = "http://forecast.weatherfeed.example/api/v1/weather?lat=#slat#&lon=#slon#&lang=#langid#&appid=YOUR_APP_ID&token=YOUR_API_TOKEN";


    public static final String HTTP_BAD_REQUEST = "__badrequest__";


    /*
     * Get the accu-weather request url.
     * Get location first.
     */
    public static String getAccuWeatherDataUrl(Context context) {
        // Coordinates come from AddressController at call time, so the URL reflects whatever
        // location it holds at that moment; number + "" uses Java's default number-to-text form.
        String url = ACCU_WEATHER_DATA_BASE_URL
                .replace("#slat#", AddressController.getLat(context) + "")
                .replace("#slon#", AddressController.getLon(context) + "")
                .replace("#langid#", context.getResources().getString(R.string.lang_id));
        return url;
    }


    /**
     * Same template as above, but the coordinates come from the given CityData instead of the
     * current location.
     */
    static String getAccuWeatherDataUrl(Context mContext, CityData cityData) {

        return ACCU_WEATHER_DATA_BASE_URL
                .replace("#slat#", cityData.getLat() + "")
                .replace("#slon#", cityData.getLon() + "")
                .replace("#langid#", mContext.getResources().getString(R.string.lang_id));
    }

    //访问天气服务器的url
    public static String getDorroToDataUrl(Context mContext, CityData cityData) {
        // The locale's language is a short code such as "en", not the lang_id resource used by the
        // other weather URL.
        return AMBER_WEATHER_DATA_BASE_URL.replace("#slat#", cityData.getLat() + "")
                .replace("#slon#", cityData.getLon() + "")
                .replace("#langid#", mContext.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * sign is written as plain decimal text, so sign 5 puts "5" into the URL; the other two
     * arguments are inserted exactly as given.
     */
    public static String getConstellationDataUrl(String todayTimeMills, int sign, String language) {
        return CONSTELLATION_DATA_BASE_URL.replace("#todayTimeMills#", todayTimeMills)
                .replace("#sign#", sign + "")
                .replace("#language#", language);
    }


    /**
     * Each call starts a new thread. The listener runs on that worker thread, not the UI thread,
     * so UI changes must be posted back. onError fires for an IOException or an error status.
     */
    public static void downloadData(final String url, final UrlDownloadListener urlDownloadListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new client is built for every download and only the connect timeout is
                    // set, so the other timeouts are left at the library's defaults.
                    OkHttpClient client = new OkHttpClient();
                    client.setConnectTimeout(15, TimeUnit.SECONDS);
                    Request request = new Request.Builder().url(url).build();
                    Response response = client.newCall(request).execute();
                    // A non-2xx status closes the body to free the connection, then throws so the
                    // shared catch block turns it into onError.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code());
                    }
                    // string() reads the whole body into memory before onComplete runs.
                    String str = response.body().string();
                    urlDownloadListener.onComplete(str);
                } catch (IOException e) {
                    urlDownloadListener.onError();
                }
            }
        }).start();
    }

}
