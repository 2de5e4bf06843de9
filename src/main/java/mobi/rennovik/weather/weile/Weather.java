/*
 * Answers weather queries by delegating to the Worker singleton. Only a FLAG_GET query returns the
 * stored JSON snapshot, and any other flag returns an empty string. init and stop only log and
 * report success.
 */
package mobi.rennovik.weather.weile;

import android.content.Context;
import android.util.Log;

/**
 *  Weile读取天气实现类
 */
public class Weather implements IWeather{

    private static final String TAG = "Weather";

    @Override
    public String queryWeatherInfo(Context context, int flag, Object... args) {
        Log.d(TAG, "Weather========> queryWeatherInfo");
        String result="";
        if(flag==FLAG_GET){
            result = Worker.getInstance().queryTemperature(context);
        }
        return result;
    }

    @Override
    public boolean init() {
        Log.d(TAG, "Weather========> init");
        //TODO:初始化方法 !不用!
        return true;
    }

    @Override
    public boolean stop() {
        Log.d(TAG, "Weather========> stop");
        //TODO:停止方法 !不用!
        return true;
    }

}
