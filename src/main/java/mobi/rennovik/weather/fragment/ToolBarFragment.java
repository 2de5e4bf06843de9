/*
 * Shows the current city's name in a top bar with buttons that open the settings and
 * city-management screens. onCreate stores the activity as context, and onCreateView inflates the
 * layout and wires both click handlers through initView. fillData then rewrites the address text
 * on every onResume and every weather data update. It reads the current city from a new
 * CityDataManager each call, so the label reflects that manager's state at call time.
 */
package mobi.rennovik.weather.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.rennovik.weather.R;
import mobi.rennovik.weather.data.CityData;
import mobi.rennovik.weather.data.CityDataManager;
import mobi.rennovik.weather.otherActivitys.CityManageActivity;
import mobi.rennovik.weather.otherActivitys.SettingActivity;
import mobi.rennovik.weather.utils.Constants;

public class ToolBarFragment extends BaseWeatherFragment {

    private TextView mAddressText;


    private Context context;

    /**
     * Only the address text is kept as a field, because fillData rewrites it later. The two
     * clickable views just get their listeners.
     */
    private void initView(View rootView) {
        mAddressText = (TextView) rootView.findViewById(R.id.text_address);
        ImageView mSettingBtnImg = (ImageView) rootView.findViewById(R.id.img_setting_btn);
        LinearLayout mTopAddressLLayout = (LinearLayout) rootView.findViewById(R.id.layout_top_address);

        mSettingBtnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity.class);
                // The settings and city management request codes go to the hosting
                // activity's result handling, not to this fragment.
                getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_SETTINGS);
            }
        });

        mTopAddressLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, CityManageActivity.class);
                getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_CITY_MANAGE);
            }
        });
        startRotateAnim();

    }

    @Override
    public void onResume() {
        // fillData runs before super.onResume and relies on mAddressText already being set by
        // onCreateView.
        fillData();
        super.onResume();
    }

    // Builds the rotation animation; it is not attached to any view
    public void startRotateAnim() {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, -720f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setStartOffset(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }


    /**
     * For a city id of 0, the long name is shown unless it is empty or equals the localized
     * current_location string, in which case the city name is shown. For example, a long name
     * equal to that string falls back to getCityName. Any other id always shows the city name.
     */
    private void fillData() {
        CityDataManager cityDataManager = new CityDataManager(context);
        CityData currentCity = cityDataManager.getCurrentCityDate();
        // With no current city, the label keeps whatever text it had before.
        if (currentCity != null) {
            if (currentCity.getCityId() == 0) {
                if (TextUtils.isEmpty(currentCity.getLongName()) || context.getResources().getString(R.string.current_location).equals(currentCity.getLongName())) {
                    mAddressText.setText(currentCity.getCityName());
                } else {
                    mAddressText.setText(currentCity.getLongName());
                }
            } else {
                mAddressText.setText(currentCity.getCityName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.weather_fragment_tool_bar_layout, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is taken in onCreate, which runs before onCreateView, so the click handlers and
        // fillData have it when they run.
        context = getActivity();
    }

    @Override
    public void onWeatherDateUpdate() {
        fillData();
    }
}
