/*
 * Runs a settings screen where the user picks the temperature unit, 12- or 24-hour time, wind
 * speed unit, pressure unit and refresh interval, and can open wallpaper selection; a native ad is
 * loaded into its own panel. onCreate sets up the screen in a fixed order: it sizes the top
 * spacer, finds the views, starts the ad load, paints the current choices and then attaches
 * listeners. Each tap on a choice writes a MulPreference value, sets a result code for the caller
 * through setChanged, and calls setViewStatus, which repaints every highlight from the stored
 * preferences rather than from the view that was tapped. The three arrays of option views link
 * each view to the integer saved for it, because a view's array index is the stored value.
 */
package mobi.rennovik.weather.otherActivitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial.AmberNativeAd;
import com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial.AmberNativeAdManager;
import com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial.AmberNativeEventListener;
import com.umeng.analytics.MobclickAgent;

import mobi.rennovik.weather.MulPreference;
import mobi.rennovik.weather.R;
import mobi.rennovik.weather.utils.Constants;
import mobi.rennovik.weather.utils.GA;
import mobi.rennovik.weather.utils.ToolUtils;
import mobi.rennovik.weather.utils.WallpaperUtils;
import mobi.rennovik.weather.wallpaper.ChoseWallPaperActivity;

/**
 * The activity itself handles the back image and the four temperature and time toggles; the three
 * grouped choices each use a separate listener field.
 */
public class SettingActivity extends Activity implements
        View.OnClickListener {

    private TextView mTvTempC = null;
    private TextView mTvTempF = null;
    private TextView mTv24Hour = null;
    private TextView mTv12Hour = null;
    private ImageView mIvBack = null;

    private TextView wind1textview;
    private TextView wind2textview;
    private TextView wind3textview;
    private TextView wind4textview;
    private TextView wind5textview;

    /**
     * Holds the five wind unit views; the index of each view is the wind speed unit value stored
     * by MulPreference.
     */
    private TextView[] windunitTextview = new TextView[5];
    /**
     * Holds the six pressure unit views; the index of each view is the pressure unit value stored
     * by MulPreference.
     */
    private TextView[] presunitTextview = new TextView[6];
    private TextView pres1textview;
    private TextView pres2textview;
    private TextView pres3textview;
    private TextView pres4textview;
    private TextView pres5textview;
    private TextView pres6textview;

    private TextView refresh1textview;
    private TextView refresh2textview;
    private TextView refresh3textview;
    private TextView refresh4textview;
    private TextView refresh5textview;
    private TextView refresh6textview;
    private LinearLayout setting_wallpaper_layout;

    /**
     * Placement id passed as the last argument to the native ad manager in initAdViews.
     */
    private static final String FACEBOOK_ID = "YOUR_FACEBOOK_PLACEMENT_ID";
    /**
     * Panel that holds the ad; onAdLoad makes it visible and registers it with the ad, so it stays
     * in its layout-defined state until an ad arrives.
     */
    private LinearLayout ad_main_layout;
    private ImageView setting_iv_ad_icon;
    private TextView setting_tv_ad_button;
    private TextView setting_tv_ad_title;
    private TextView setting_tv_ad_desc;
    private ImageView setting_iv_ad_main;

    private TextView [] intervalTextview = new TextView [6];

    /**
     * Set to this in onCreate and used by the listeners for every preference read and write.
     */
    private Context mContext = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        mContext = this;
        LinearLayout.LayoutParams params;
        ImageView topImageView = (ImageView) findViewById(R.id.mul_widget_setting_top_imageview);
        // The top image's height is set to the status bar height so the content below it starts
        // clear of the status bar.
        params = (LinearLayout.LayoutParams) topImageView.getLayoutParams();
        params.height = ToolUtils.getStatusBarHeight(mContext);
        topImageView.setLayoutParams(params);
        ToolUtils.setTransparentBar(this, topImageView);
        // initViews must run before setViewStatus and initEvents, because both loop over the
        // option arrays it fills and would otherwise reach null entries.
        initViews();
        initAdViews();
        setViewStatus();
        initEvents();
    }

    private void initAdViews() {
        ad_main_layout = (LinearLayout)findViewById(R.id.ad_setting_layout);
        setting_iv_ad_icon = (ImageView)findViewById(R.id.setting_iv_ad_icon);
        setting_iv_ad_main = (ImageView)findViewById(R.id.setting_iv_ad_main);
        setting_tv_ad_button = (TextView) findViewById(R.id.setting_tv_ad_button);
        setting_tv_ad_title = (TextView)findViewById(R.id.setting_tv_ad_title);
        setting_tv_ad_desc = (TextView)findViewById(R.id.setting_tv_desc);
        // The listener fills the ad views only when a non-null ad is delivered; the numeric second
        // argument is passed to the SDK as written.
        AmberNativeAdManager adManager = new AmberNativeAdManager(this, 2, new AmberNativeEventListener() {
            @Override
            public void onAdLoad(AmberNativeAd ad) {
                if(ad != null) {
                    ad_main_layout.setVisibility(View.VISIBLE);
                    ad.displayIconImage(setting_iv_ad_icon);
                    ad.displayMainImage(setting_iv_ad_main);
                    setting_tv_ad_button.setText(ad.getButtonText());
                    setting_tv_ad_desc.setText(ad.getDescription());
                    setting_tv_ad_title.setText(ad.getTitle());
                    // The whole ad panel is registered with the ad, not just its button text.
                    ad.registerActionView(ad_main_layout);
                }

            }

            @Override
            public void onAdError() {
                // A failed load is only logged, so the ad panel keeps its layout-defined
                // visibility.
                Log.d("cxq", "On Ad Error");
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdDismiss() {

            }
        },FACEBOOK_ID);
        // The outcome of the load arrives through the listener above, not as a return value.
        adManager.loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics library can track this
        // screen's sessions.
        MobclickAgent.onResume(this);
    }

    private void initViews() {
        setting_wallpaper_layout = (LinearLayout) findViewById(R.id.setting_wallpaper_layout);
        setting_wallpaper_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GA ga = new GA(mContext);
                ga.sendEvent("Category_BtnClick", "main_activity_set", "main_activity_set", 0L);
                // A non-null default wallpaper bitmap leads to the chooser screen; with no bitmap,
                // ToolUtils.setLiveWallpaper is called directly and a second analytics event is
                // sent.
                Bitmap bitmap = WallpaperUtils.getDefaultWallpaper(mContext);
                if (bitmap != null) {
                    // The bitmap is handed over through a static field, so it must be assigned
                    // before the chooser activity starts and reads it.
                    ChoseWallPaperActivity.default_bitmap = bitmap;
                    Intent intent = new Intent(SettingActivity.this,
                            ChoseWallPaperActivity.class);
                    // This path never calls setChanged, so the wallpaper action alone sets no
                    // result code here.
                    startActivityForResult(intent, Constants.REQUEST_CODE_SETTINGS_LIVING_WALLPAPER);
                } else {
                    ToolUtils.setLiveWallpaper(mContext, SettingActivity.this);
                    ga.sendEvent("Category_BtnClick", "set_activity_set", "set_activity_set", 0L);
                }
            }
        });
        mIvBack = (ImageView) findViewById(R.id.setting_back_image);
        mTvTempC = (TextView) findViewById(R.id.setting_temp_c_textview);
        mTvTempF = (TextView) findViewById(R.id.setting_temp_f_textview);
        mTv24Hour = (TextView) findViewById(R.id.setting_time_24h_textview);
        mTv12Hour = (TextView) findViewById(R.id.setting_time_12h_textview);

        refresh1textview = (TextView) findViewById(R.id.setting_refresh_1_textview);
        refresh2textview = (TextView) findViewById(R.id.setting_refresh_2_textview);
        refresh3textview = (TextView) findViewById(R.id.setting_refresh_3_textview);
        refresh4textview = (TextView) findViewById(R.id.setting_refresh_4_textview);
        refresh5textview = (TextView) findViewById(R.id.setting_refresh_5_textview);
        refresh6textview = (TextView) findViewById(R.id.setting_refresh_6_textview);

        wind1textview = (TextView) findViewById(R.id.setting_windspeed_unit_1_textview);
        wind2textview = (TextView) findViewById(R.id.setting_windspeed_unit_2_textview);
        wind3textview = (TextView) findViewById(R.id.setting_windspeed_unit_3_textview);
        wind4textview = (TextView) findViewById(R.id.setting_windspeed_unit_4_textview);
        wind5textview = (TextView) findViewById(R.id.setting_windspeed_unit_5_textview);

        pres1textview = (TextView) findViewById(R.id.setting_pres_unit_1_textview);
        pres2textview = (TextView) findViewById(R.id.setting_pres_unit_2_textview);
        pres3textview = (TextView) findViewById(R.id.setting_pres_unit_3_textview);
        pres4textview = (TextView) findViewById(R.id.setting_pres_unit_4_textview);
        pres5textview = (TextView) findViewById(R.id.setting_pres_unit_5_textview);
        pres6textview = (TextView) findViewById(R.id.setting_pres_unit_6_textview);

        // The order of these assignments defines the stored values, for example refresh3textview
        // at index 2 means an interval value of 2.
        intervalTextview[0] = refresh1textview;
        intervalTextview[1] = refresh2textview;
        intervalTextview[2] = refresh3textview;
        intervalTextview[3] = refresh4textview;
        intervalTextview[4] = refresh5textview;
        intervalTextview[5] = refresh6textview;

        windunitTextview[0] = wind1textview;
        windunitTextview[1] = wind2textview;
        windunitTextview[2] = wind3textview;
        windunitTextview[3] = wind4textview;
        windunitTextview[4] = wind5textview;

        presunitTextview[0] = pres1textview;
        presunitTextview[1] = pres2textview;
        presunitTextview[2] = pres3textview;
        presunitTextview[3] = pres4textview;
        presunitTextview[4] = pres5textview;
        presunitTextview[5] = pres6textview;

    }


    private void initEvents() {

        // Only these five views go to this activity's onClick; the option views get their own
        // listeners below.
        mIvBack.setOnClickListener(this);
        mTvTempC.setOnClickListener(this);
        mTvTempF.setOnClickListener(this);
        mTv24Hour.setOnClickListener(this);
        mTv12Hour.setOnClickListener(this);

        for (TextView textView : windunitTextview) {
            textView.setOnClickListener(windunitOnClickListener);
        }

        for (TextView textView : intervalTextview){
            textView.setOnClickListener(intervalOnClickListener);
        }

        for (TextView textView : presunitTextview) {
            textView.setOnClickListener(presunitOnClickListener);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.setting_back_image:
                finish();
                break;
            case R.id.setting_temp_c_textview:
                MulPreference.setCelsiusStat(mContext, true);
                setChanged();
                break;
            case R.id.setting_temp_f_textview:
                MulPreference.setCelsiusStat(mContext, false);
                setChanged();
                break;
            case R.id.setting_time_12h_textview:
                // Choosing either clock format also sets the set-time flag to true, so both time
                // cases write two preferences.
                MulPreference.setSetTimeStat(mContext, true);
                MulPreference.set24FormatStat(mContext, false);
                setChanged();
                break;
            case R.id.setting_time_24h_textview:
                MulPreference.setSetTimeStat(mContext, true);
                MulPreference.set24FormatStat(mContext, true);
                setChanged();
                break;
            default:
                break;
        }
        // Runs after every click, including back, so the highlights always match the stored
        // preferences.
        setViewStatus();
    }

    View.OnClickListener windunitOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tapped view is found by reference comparison, and its index is saved; tapping
            // the fourth wind view stores 3. A view not found in the array saves nothing, but the
            // result code is still set.
            for (int i = 0; i < windunitTextview.length ; i++) {
                if (windunitTextview[i] == view) {
                    MulPreference.setWindSpeedUnit(mContext, i);
                    // Logs the wind unit string that ToolUtils reads back from storage right after
                    // the write.
                    Log.d("hlm", ToolUtils.getSavedSpeedUnit(SettingActivity.this));
                    break;
                }
            }
            setChanged();
            setViewStatus();
        }
    };

    View.OnClickListener presunitOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Same index lookup as the wind listener; tapping the sixth pressure view stores 5.
            for (int i = 0; i < presunitTextview.length ; i++) {
                if (presunitTextview[i] == view) {
                    MulPreference.setPresUnit(mContext, i);
                    break;
                }
            }
            setChanged();
            setViewStatus();
        }
    };

    /**
     * Saves the tapped view's position in intervalTextview as the update interval; the array order
     * defines the stored values 0..5.
     */
    View.OnClickListener intervalOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The matching index, 0 to 5, becomes the stored update interval.
            for (int i = 0; i < intervalTextview.length ; i++) {
                if (intervalTextview[i] == view) {

                    MulPreference.setUpdateInterval(mContext, i);
                    break;
                }
            }
            setChanged();
            setViewStatus();
        }
    };

    /**
     * Repaints all five settings groups from MulPreference alone, so it is correct no matter which
     * control caused the call.
     */
    private void setViewStatus() {
        // The selected side gets a rounded drawable, left for Celsius and 24-hour and right for
        // Fahrenheit and 12-hour; the other side gets a color with alpha 00, which is fully
        // transparent.
        if (MulPreference.getCelsiusStat(mContext)) {
            mTvTempF.setBackgroundColor(Color.parseColor("#00000000"));
            mTvTempC.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.rounded_rectangle_l));
        } else {
            mTvTempC.setBackgroundColor(Color.parseColor("#00ffffff"));
            mTvTempF.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.rounded_rectangle_r));
        }
        if (MulPreference.get24FormatStat(mContext)) {
            mTv24Hour.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.rounded_rectangle_l));
            mTv12Hour.setBackgroundColor(Color.parseColor("#00ffffff"));
        } else {
            mTv24Hour.setBackgroundColor(Color.parseColor("#00ffffff"));
            mTv12Hour.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.rounded_rectangle_r));
        }

        // The stored wind unit indexes windunitTextview directly, so it has to be within 0..4.
        int unit = MulPreference.getWindSpeedUnit(mContext);

        for (TextView textView : windunitTextview) {
            // Every option is first dimmed to #66ffffff, which is white at alpha 0x66 = 102 of
            // 255, about 40 percent, and then only the stored choice is set to opaque white.
            textView.setTextColor(Color.parseColor("#66ffffff"));
        }

        windunitTextview[unit].setTextColor(Color.parseColor("#ffffff"));

        // The stored pressure unit indexes presunitTextview directly, so it has to be within 0..5.
        int pres_unit = MulPreference.getPresUnit(mContext);

        for (TextView textView : presunitTextview) {
            textView.setTextColor(Color.parseColor("#66ffffff"));
        }
        presunitTextview[pres_unit].setTextColor(Color.parseColor("#ffffff"));

        int interval = MulPreference.getUpdateInterval(mContext);
        for (TextView textView : intervalTextview) {
            textView.setTextColor(Color.parseColor("#66ffffff"));
        }
        // The stored update interval indexes intervalTextview directly, so it must stay in 0..5;
        // reordering the refresh views changes which interval each saved index means.
        intervalTextview[interval].setTextColor(Color.parseColor("#ffffff"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session that began in onResume.
        MobclickAgent.onPause(this);
    }

    // Result code telling the caller that settings were changed
    private void setChanged() {
        // Only a result code is set, with no data intent; calling it after each change lets the
        // caller see that settings changed once this activity finishes.
        setResult(Constants.RESULT_CODE_REFRESH_CURRENT);

    }

}
