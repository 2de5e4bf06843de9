/*
 * Shows one native ad card on a weather screen once an ad has loaded and weather data has arrived,
 * whichever comes second. The ad listener sets isAdLoaded and onWeatherDateUpdate sets
 * isWeatherDataUpdated, so either path can reveal the card. Closing or clicking the ad hides it
 * and clears shouldAdShow. The ad request starts in onCreateView after the views are bound, and
 * the loaded ad is destroyed with the fragment.
 */
package mobi.rennovik.weather.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial.AmberNativeAd;
import com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial.AmberNativeAdManager;
import com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial.AmberNativeEventListener;

import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.weather.FragmentManagerActivity;
import mobi.rennovik.weather.R;

public class AdFragment extends BaseWeatherFragment {

    private Context context;
    private LinearLayout mAdRootLLayout;
    private TextView mAdTitleText;
    private TextView mAdContentText;
    private ImageView mAdBigImg;
    private ImageView mAdClose;
    private TextView mAdBtnText;
    private AmberNativeAd nativeAd;
    private LinearLayout mAdActionLl;
    /**
     * Cleared when the user closes or clicks the ad, so onWeatherDateUpdate no longer reveals the
     * card.
     */
    private boolean shouldAdShow = true;
    private boolean isAdLoaded;
    private boolean isWeatherDataUpdated;
    /**
     * Placement id passed to the ad manager with the context and listener.
     */
    private static final String FACEBOOK_ID = "YOUR_FACEBOOK_PLACEMENT_ID";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept from onCreate because the ad manager is built later in onCreateView with this
        // context.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weather_fragment_ad_layout, null);
        initView(view);
        initEvent();
        // Loading starts only after initView, since the load callback writes into the bound views.
        initAdManager();
        return view;
    }

    private void initEvent() {
        mAdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdRootLLayout.setVisibility(View.GONE);
                shouldAdShow = false;
            }
        });
    }

    private void initView(View rootView) {
        mAdRootLLayout = (LinearLayout) rootView.findViewById(R.id.ll_ad_root);
        // Hidden from the start; onWeatherDateUpdate or the load callback makes it visible.
        mAdRootLLayout.setVisibility(View.GONE);
        mAdTitleText = (TextView) rootView.findViewById(R.id.text_ad_title);
        mAdContentText = (TextView) rootView.findViewById(R.id.text_ad_content);
        mAdBigImg = (ImageView) rootView.findViewById(R.id.img_ad_big);
        ViewGroup.LayoutParams params = mAdBigImg.getLayoutParams();
        params.width = ((FragmentManagerActivity) getActivity()).getWindowsWidth();
        // The image spans the window width at a 1.9 to 1 ratio, e.g. a width of 1080 gives a
        // height of 568.
        params.height = (int) (params.width / 1.9);
        mAdBigImg.setLayoutParams(params);
        mAdClose = (ImageView) rootView.findViewById(R.id.img_ad_close);
        mAdBtnText = (TextView) rootView.findViewById(R.id.text_ad_action);
        mAdActionLl = (LinearLayout) rootView.findViewById(R.id.ll_ad_action);
    }

    @Override
    public void onWeatherDateUpdate() {
        isWeatherDataUpdated=true;
        // Shows the card only if it was not dismissed, is still hidden and an ad has already
        // loaded.
        if (shouldAdShow && mAdRootLLayout.getVisibility() == View.GONE&&isAdLoaded){
            mAdRootLLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initAdManager() {
        AmberNativeAdManager mAdManager = new AmberNativeAdManager(context, 2,
                new AmberNativeEventListener() {
                    @Override
                    public void onAdLoad(AmberNativeAd ad) {
                        if (ad != null) {
                            Log.d("AdFragment","On Ad Loaded");
                            isAdLoaded = true;
                            // Visible at once if weather data already arrived; text, image and
                            // click targets are filled in next.
                            if (isWeatherDataUpdated) mAdRootLLayout.setVisibility(View.VISIBLE);
                            nativeAd = ad;
                            mAdTitleText.setText(nativeAd.getTitle());
                            mAdContentText.setText(nativeAd.getDescription());
                            nativeAd.displayMainImage(mAdBigImg);
                            mAdBtnText.setText(nativeAd.getButtonText());
                            List<View> clickViews = new ArrayList<>();
                            clickViews.add(mAdTitleText);
                            clickViews.add(mAdBigImg);
                            clickViews.add(mAdContentText);
                            clickViews.add(mAdActionLl);
                            // Title, image, description and the action row all act as click areas
                            // for the ad.
                            nativeAd.registerActionView(mAdActionLl, clickViews);
                        }
                    }

                    @Override
                    public void onAdError() {
                        Log.d("AdFragment","On Ad Error");
                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdClick() {
                        Log.d("AdFragment","On Ad Click");
                        mAdRootLLayout.setVisibility(View.GONE);
                        shouldAdShow = false;
                    }

                    @Override
                    public void onAdDismiss() {

                    }
                }, FACEBOOK_ID
        );
        Log.d("AdFragment","ad loading");
        mAdManager.loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // nativeAd is set only by a successful load, so it may still be null here.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
