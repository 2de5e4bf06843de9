/*
 * Application subclass that holds process-wide static state: the parsed city list cached by
 * CityDataManager and a shared Bitmap. onCreate records the running instance and turns on
 * analytics debug mode.
 */
package mobi.rennovik.weather;

import android.app.Application;
import android.graphics.Bitmap;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import mobi.rennovik.weather.data.CityData;

public class MyApplication extends Application {

    /**
     * CityDataManager replaces this list wholesale and returns it directly, so callers that add or
     * remove items change the shared cache.
     */
    public static ArrayList<CityData> cacheList = new ArrayList<>();
    private static MyApplication app;

    private static Bitmap bitmap;

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static void setBitmap(Bitmap bitmap) {
        MyApplication.bitmap = bitmap;
    }

    public static MyApplication getInstance() {
        if (app == null) {
            app = new MyApplication();
        }
        return app;
    }

    public MyApplication() {
    }

    @Override
    public void onCreate() {
        app = this;
        MobclickAgent.setDebugMode(true);

        super.onCreate();
    }
}
