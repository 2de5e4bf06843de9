/*
 * Shows the current weather read from the WeatherData singleton each time onWeatherDateUpdate is
 * called, and offers a wallpaper button a limited number of times. Views are bound in
 * onCreateView; fillData returns early while the data is not usable. The headline temperature and
 * condition come from an hourly entry when the hour offset is at least 2 and within the list,
 * otherwise from current conditions. onResume counts showings of the button in stored settings and
 * hides it after five, or at once when wallpaper is already in use.
 */
package mobi.rennovik.weather.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.data.WeatherData;
import mobi.rennovik.weather.utils.Constants;
import mobi.rennovik.weather.utils.GA;
import mobi.rennovik.weather.utils.ToolUtils;
import mobi.rennovik.weather.utils.WallpaperUtils;
import mobi.rennovik.weather.wallpaper.ChoseWallPaperActivity;

public class CurrentFragment extends BaseWeatherFragment {

    private TextView mTempText;
    private TextView mConditionText;
    private TextView mTempUnitText;
    private TextView mLowTempText;
    private TextView mHighTempText;
    private TextView mFeelsLikeText;
    private TextView mWindNameText;
    private TextView mWindValueText;
    private TextView mHumidityNameText;
    private TextView mHumidityValueText;
    private TextView mVisibilityNameText;
    private TextView mVisibilityValueText;
    private TextView mPressureNameText;
    private TextView mPressureValueText;
    private TextView mUvNameText;
    private TextView mUvValueText;
    private TextView mSunNameText;
    private TextView mSunValueText;
    private TextView mUpdateTimeText;

    private View rootView;

    private Context context;

    /**
     * Created in onCreate and used when no default wallpaper bitmap exists.
     */
    private GA ga;


    private void fillData() {

        // The offset picks an entry of the hourly list for the headline values below.
        int hourOffset =ToolUtils.getHourOffSet(context);
        WeatherData datas = WeatherData.getInstance();
        // The flag is false while XmlParse refills the singleton or after a failed parse, so the
        // views keep their previous text.
        if (!datas.isCanUse()) {

            return;
        } else {

            // Up to two decimals without trailing zeros, e.g. 2.790 prints as "2.79" and 3.0 as
            // "3".
            DecimalFormat df = new DecimalFormat("#.##");
            WeatherData.CurrentConditions data = datas.getCurrentConditions();
            // Day 0 supplies the high, low and sunrise/sunset shown below.
            WeatherData.Day day = datas.getDayForecast().getDay(0);
            if (data == null || day == null) {

                return;
            }
            WeatherData.Day.DayTime dayTime = day.getDayTime();

            // With offset 3 and 24 hours, hour 3's temperature and short text replace the current
            // ones; an offset below 2, or not below the list size, keeps the current conditions.
            if(hourOffset >= 2 && datas.getHourForecast().getHours().size()>hourOffset){
                WeatherData.Hour hour = datas.getHourForecast().getHours().get(hourOffset);
                try{
                    mTempText.setText(hour.getTemperature()+"");
                    mTempUnitText.setText("°");
                    mConditionText.setText(hour.getTxtShort());
                }catch (Exception ex){

                }
            }else{
                try{
                    mTempText.setText(data.getTemperature() + "");
                    mTempUnitText.setText("°");
                    mConditionText.setText(data.getWeatherText());
                }catch (Exception ex){

                }
            }

            mLowTempText.setText(dayTime.getLowTemperature() + "°");
            mHighTempText.setText(dayTime.getHighTemperature() + "°");
            mFeelsLikeText.setText(data.getRealFeel() + "°");
            long time_tmp = MulPreference.getLastUpdateWeatherTime(context);
            String uTime = ToolUtils.getLastUpdateTime(context,time_tmp);
            mUpdateTimeText.setText(" "+uTime+" ");
            // Label resources may end in an ASCII or full-width colon; both are removed because
            // the value sits in its own view.
            mWindNameText.setText(context.getResources().getString(R.string.widget_string_wind).replace(":","").replace("：",""));
            mPressureNameText.setText(context.getResources().getString(R.string.widget_string_pressure).replace(":","").replace("：",""));
            mHumidityNameText.setText(context.getResources().getString(R.string.widget_string_humidity).replace(":","").replace("：",""));
            mVisibilityNameText.setText(context.getResources().getString(R.string.widget_string_visibility).replace(":","").replace("：",""));
            mUvNameText.setText(context.getResources().getString(R.string.widget_string_uv).replace(":","").replace("：",""));
            mSunNameText.setText(context.getResources().getString(R.string.widget_string_sun).replace(":","").replace("：",""));
            // XmlParse strips the percent sign from humidity, so it is added back here.
            mHumidityValueText.setText(data.getHumidity() + "%");
            String speedUnit = ToolUtils.getSavedSpeedUnit(context);
            // For the BFT unit the bft string resource follows the number; any other saved unit is
            // shown as its own text after a tab.
            if(ToolUtils.getSavedSpeedUnit(context).equals("BFT"))
            {
                mWindValueText.setText(ToolUtils.getDirection(
                        context, data.getWindDirection()) + " " + "\t " +
                        df.format(data.getWindSpeed()) + getResources().getString(R.string.bft));
            }
            else
            {
                mWindValueText.setText(ToolUtils.getDirection(
                        context, data.getWindDirection()) + "\t"
                        + df.format(data.getWindSpeed()) + "\t" + speedUnit);
            }
            mPressureValueText.setText(data.getPressure() + "\t" + ToolUtils.getSavedPresUnit(context, 0));
            mSunValueText.setText(day.getSunRise() + "/" + day.getSunSet());
            mUvValueText.setText(data.getUvIndex());
            mVisibilityValueText.setText(data.getVisibility() + "km");

        }
    }

    private void initView(View item) {

        mTempText=(TextView)item.findViewById(R.id.text_temp);
        mTempUnitText=(TextView)item.findViewById(R.id.text_temp_unit);
        mConditionText=(TextView)item.findViewById(R.id.text_condition);
        mLowTempText=(TextView)item.findViewById(R.id.text_low_temp);
        mHighTempText=(TextView)item.findViewById(R.id.text_high_temp);
        mFeelsLikeText=(TextView)item.findViewById(R.id.text_feels_like);
        mUpdateTimeText=(TextView)item.findViewById(R.id.text_update_time);
        mWindNameText=(TextView)item.findViewById(R.id.text_wind_name);
        mWindValueText=(TextView)item.findViewById(R.id.text_wind_value);
        mHumidityNameText=(TextView)item.findViewById(R.id.text_humidity_name);
        mHumidityValueText=(TextView)item.findViewById(R.id.text_humidity_value);
        mVisibilityNameText=(TextView)item.findViewById(R.id.text_visibility_name);
        mVisibilityValueText=(TextView)item.findViewById(R.id.text_visibility_value);
        mPressureNameText=(TextView)item.findViewById(R.id.text_pressure_name);
        mPressureValueText=(TextView)item.findViewById(R.id.text_pressure_value);
        mUvNameText=(TextView)item.findViewById(R.id.text_uv_name);
        mUvValueText=(TextView)item.findViewById(R.id.text_uv_value);
        mSunNameText=(TextView)item.findViewById(R.id.text_sun_name);
        mSunValueText=(TextView)item.findViewById(R.id.text_sun_value);


    }

    @Override
    public void onResume() {
        super.onResume();
        // With wallpaper in use the button is hidden and its counter reset to 0, so it can show
        // again up to five times if that changes.
        if (ToolUtils.wallpaperIsUsed(context)) {
            rootView.findViewById(R.id.set_wallpaper_button).setVisibility(View.GONE);
            ToolUtils.setWallpaperButtonShowcount(context, 0);
        } else {
            int count = ToolUtils.getWallpaperButtonShowcount(context);
            // Stored counts 0 to 4 let the button work and store count+1, so five resumes offer it
            // and the sixth hides it.
            if (count < 5) {
                count++;
                ToolUtils.setWallpaperButtonShowcount(context, count);
                rootView.findViewById(R.id.set_wallpaper_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new GA(context).sendEvent("Category_BtnClick",
                                "main_activity_set", "main_activity_set", 0L);
                        // The default bitmap is handed over through a static field of
                        // ChoseWallPaperActivity before launch, and the result goes to the hosting
                        // activity under the living-wallpaper request code.
                        Bitmap bmp = WallpaperUtils.getDefaultWallpaper(context);
                        if (bmp != null) {

                            ChoseWallPaperActivity.default_bitmap = bmp;
                            getActivity().startActivityForResult(new Intent(context, ChoseWallPaperActivity.class), Constants.REQUEST_CODE_SETTINGS_LIVING_WALLPAPER);
                        } else {


                            // Without a default bitmap the live wallpaper is set directly.
                            ToolUtils.setLiveWallpaper(context, getActivity());

                            ga.sendEvent("Category_BtnClick", "set_activity_set", "set_activity_set", 0L);
                        }

                    }
                });
            }else {
                rootView.findViewById(R.id.set_wallpaper_button).setVisibility(View.GONE);
            }
        }



    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onResume looks up the wallpaper button in this root view, so the view must exist first,
        // which the fragment lifecycle ensures.
        rootView = inflater.inflate(R.layout.weather_fragment_current_layout, null);
        initView(rootView);
        return rootView;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the host activity and reused by fillData and onResume.
        context = getActivity();
        ga = new GA(context);

    }

    @Override
    public void onWeatherDateUpdate() {
        // Every update rereads the whole singleton rather than a changed part.
        fillData();
    }
}
