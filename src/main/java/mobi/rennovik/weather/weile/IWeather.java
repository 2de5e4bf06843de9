package mobi.rennovik.weather.weile;

import android.content.Context;

/**
 *  Weile读取天气接口
 */
public interface IWeather {
    /**
     *  初始化方法
     * @return 是否初始化成功
     */
    boolean init();

    /**
     *  查询天气信息方法
     * @param context 上下文对象
     * @param flag 暂时未知，未定
     * @param args 预过参数
     * @return
     */
    String queryWeatherInfo(Context context, int flag, Object... args);

    /**
     *  停止方法
     * @return 是否停止成功
     */
    boolean stop();

    /**
     * Flag values for queryWeatherInfo. Weather only acts on FLAG_GET; other values yield an empty
     * string.
     */
    int FLAG_GET=0x00000010;

    int FLAG_POST=0x00000020;

}
