/*
 * Loads Pingstart native ads through a NativeAdsManager and fills an AmberNativeAd holder from the
 * first ad it returns. initAd reads the app, slot and Facebook ids from the app's resources and
 * builds the manager. loadAd sets the listener and starts the request. Errors, clicks and opens go
 * straight to the AmberNativeEventListener given at construction. The holder keeps both the Ad and
 * the NativeAdsManager; its display and register calls use them, and its destroy releases the
 * manager.
 */
package com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dorroto.sdk.amberinterstitialad.R;
import com.pingstart.adsdk.NativeAdsManager;
import com.pingstart.adsdk.model.Ad;

import java.util.ArrayList;
import java.util.List;

public class PingstartNativeAd implements AmberNativeInterface{
    Ad ad;
    NativeAdsManager mNativeAdsManager;

    AmberNativeAd amberNativeAd;

    AmberNativeEventListener listener;

    ImageView mainAdImage;
    ImageView adChoiceImage;
    ImageView iconImage;

    String mainImageUrlString,iconImageUrlString,adChoiceImageUrlString,titleString,descriptionString;

    /**
     * Set by the listener on success, and cleared on error and by initAd. It also chooses between
     * loadAd and reLoadAd.
     */
    boolean isAdLoaded = false;

    Context context;

    PingstartNativeAd(Context context,AmberNativeEventListener listener){
        this.context = context;
        this.listener = listener;

    }
    @Override
    public int getPlatform() {
        return 1;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void initAd() {
        // As in the Facebook version, the previous NativeAdsManager is destroyed unless it loaded
        // and so belongs to the holder it was handed out in.
        if (!isAdLoaded) onDestroy();
        isAdLoaded = false;
        amberNativeAd = new AmberNativeAd();


        // These ids come from integer and string resources, so each app that includes this code
        // supplies its own values.
        int appID = context.getResources().getInteger(R.integer.amber_ad_sdk_pingstart_app_id);
        int slotID = context.getResources().getInteger(R.integer.amber_ad_sdk_pingstart_slot_id);
        String facebookECPMID = context.getResources().getString(R.string.amber_ad_sdk_facebook_native_ecpm_id);
        String facebookFillID = context.getResources().getString(R.string.amber_ad_sdk_facebook_native_fill_id);

        mNativeAdsManager = new NativeAdsManager(context,appID,slotID,1,facebookECPMID,facebookFillID);
    }

    @Override
    public void loadAd() {
        // The listener is set on every call, replacing any earlier one on the same manager.
        mNativeAdsManager.setListener(new NativeAdsManager.AdsListener() {
            @Override
            public void onAdError() {
                listener.onAdError();
                isAdLoaded = false;
            }

            @Override
            public void onAdLoaded(ArrayList<Ad> list) {
                isAdLoaded = true;
                // Only the first ad in the returned list is used.
                ad = list.get(0);
                amberNativeAd.setPingstartAd(ad);
                amberNativeAd.setNativeAdsManager(mNativeAdsManager);
                amberNativeAd.setAmberNativeAd(PingstartNativeAd.this);
                amberNativeAd.setTitle(ad.getTitle());
                amberNativeAd.setDescription(ad.getDescription());
                amberNativeAd.setButtonText(ad.getAdCallToAction());
                // Cover and icon URLs are taken only when the Pingstart ad carries a nested native
                // ad. Otherwise they stay null.
                if (ad.getNativeAd() != null) {
                    amberNativeAd.setMainImageUrl(ad.getNativeAd().getAdCoverImage().getUrl());
                    amberNativeAd.setIconUrl(ad.getNativeAd().getAdIcon().getUrl());
                }
                listener.onAdLoad(amberNativeAd);
            }

            @Override
            public void onAdClicked() {
                listener.onAdClick();
            }

            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }
        });

        // Through AmberNativeAdManager.loadAd, initAd runs first and clears the flag, so the plain
        // loadAd path is taken. reLoadAd runs only when loadAd is called again without initAd
        // after a successful load.
        if (isAdLoaded) {
            isAdLoaded = false;
            mNativeAdsManager.reLoadAd();
        } else {
            mNativeAdsManager.loadAd();
        }
    }

    @Override
    public void displayMainImage(ImageView imageView, AmberNativeAd nativeAds) {
        // As with Facebook, showing the cover image reports the ad as opened.
        listener.onAdOpened();
        nativeAds.getPingstartAd().displayCoverImage(imageView);
    }

    @Override
    public void displayIconImage(ImageView imageView, AmberNativeAd nativeAds) {
        nativeAds.getPingstartAd().displayIcon(imageView);
    }

    @Override
    public void displayAdChoiceImage(ImageView imageView, AmberNativeAd nativeAds) {
        nativeAds.getPingstartAd().displayChoicesIcon(imageView);
    }

    @Override
    public void registerActionView(View view, AmberNativeAd nativeAds) {
        try {
            // Binding failures are printed and ignored here, unlike in the overload below.
            nativeAds.getNativeAdsManager().registerNativeView(nativeAds.getPingstartAd(),view);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void registerActionView(View view, List list, AmberNativeAd nativeAd) {
        nativeAd.getNativeAdsManager().registerNativeView(nativeAd.getPingstartAd(),view);

    }

    @Override
    public AmberNativeAd getAd() {
        return amberNativeAd;
    }

    @Override
    public void onDestroy() {
        if (mNativeAdsManager != null){
            mNativeAdsManager.destroy();
        }
    }

    @Override
    public boolean isAdLoaded() {
        // False until a first ad has arrived. After that it follows the flag, which initAd and
        // errors clear.
        return (ad == null)? false:isAdLoaded;
    }
}
