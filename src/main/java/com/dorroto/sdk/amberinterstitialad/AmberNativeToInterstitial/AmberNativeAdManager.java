/*
 * Picks a native ad source (Facebook or Pingstart), loads from it, and relays its events to the
 * caller's listener through the inner AmberListener. On a load error it destroys the failing
 * source, swaps to the other platform and loads again, up to MAX_RETRY_TIME times, before
 * reporting the error. After construction, loadAd must be called to start a request. The loaded
 * holder is handed to onAdLoad. The static constants are keys, codes and ad type values exposed
 * for callers.
 */
package com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial;

import android.content.Context;

import com.dorroto.sdk.amberinterstitialad.Utils.AmberUtils;

import java.util.ArrayList;

public class AmberNativeAdManager {
    /**平台具体参数，0：优先Facebook，1：优先Pingstart，2：充Facebook是否安装来加载对应广告*/
    int usePlatform;
    /**安装包名*/
    String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    //native ad
    AmberNativeInterface amberNative;
    Context context;
    /**重复加载广告次数*/
    int retryTime = 0;
    /**重复加载广告次数规定*/
    int MAX_RETRY_TIME = 3;
    /**对外回调总开*/
    boolean notifyListener = true;
    /**回调接口*/
    AmberNativeEventListener listener;
    /**内部回调接口*/
    AmberListener amberListener;

    String facebookCpmId;

    public static final int AD_REQUEST_CODE = 3301;

    public static final String AD_TYPE_EXTRA = "ad_type_extra";
    public static final String AD_BUNDLE_EXTRA = "ad_bundle_extra";
    public static final String AD_USE_EXTRA = "ad_use_extra";
    public static final String AD_MANAGER_EXTRA = "ad_manager_extra";

    public static final int NO_AD_TYPE = -1;
    public static final int AD_TYPE_DEFAULT_AD = 1;
    public static final int AD_TYPE_CLOSE_APP = 2;
    public static final int AD_TYPE_STAR_PAGE = 3;
    public static final int AD_TYPE_APPLY_SUCCESS = 4;
    public static final int AD_TYPE_APPLY_SUCCESS_DIALOG = 5;

    public static final int USE_AD = 1;
    public static final int NOT_USE_AD = 2;
    public static final int NO_USE_ID = -1;


    public static final String AD_BOX_TEXT_EXTRA = "ad_but_text_extra";

    public static final int AD_CLOSE_RESULT_CODE = 1000;
    public static final int AD_NO_CLOSE_RESULT_CODE = 1001;


    /**
     * Reports on the current source. After a retry, that may be a different platform from the one
     * chosen at construction.
     */
    public boolean isAdLoad() {
        return amberNative.isAdLoaded();
    }

    private AmberNativeAd getAd() {
        return amberNative.getAd();
    }

    /**
     * Sits between the source and the caller's listener, so that errors can be retried before the
     * caller hears of them.
     */
    class AmberListener implements AmberNativeEventListener{

        @Override
        public void onAdLoad(AmberNativeAd nativeAd) {
            AmberUtils.l("onAdLoad:"+ amberNative.getPlatform());
            retryTime = 0;
            if (notifyListener) {
                // Passes the current source's holder rather than the nativeAd argument. Both are
                // the same object when the current source is the one that fired.
                listener.onAdLoad(getAd());
            }
        }

        @Override
        public void onAdError() {
            AmberUtils.l("onAdError:"+ amberNative.getPlatform());
            // With MAX_RETRY_TIME 3, a manager that starts on Facebook tries Facebook, Pingstart,
            // Facebook, Pingstart. The fourth failure finds retryTime at 3 and reports the error.
            if (retryTime < MAX_RETRY_TIME) {
                amberNative.onDestroy();
                // Each error moves to the other platform: 0 (Facebook) switches to Pingstart, and
                // 1 (Pingstart) switches to Facebook.
                if (amberNative.getPlatform() == 0) {
                    amberNative = null;
                    amberNative = new PingstartNativeAd(context, amberListener);
                } else if (amberNative.getPlatform() == 1) {
                    amberNative = null;
                    amberNative = new FacebookNativeAd(context, amberListener, facebookCpmId);
                }
                retryTime++;
                // The new source gets initAd before its request is sent.
                loadAd();
            } else {
                if (notifyListener) {
                    listener.onAdError();
                }
                // Reset after giving up, as after a success, so the next load has all its retries.
                retryTime = 0;
            }
        }


        @Override
        public void onAdOpened() {
            AmberUtils.l("onAdOpened" + amberNative.getPlatform());
            if (notifyListener){
                listener.onAdOpened();
            }

        }

        @Override
        public void onAdClick() {
            if (notifyListener){
                listener.onAdClick();
            }
        }

        @Override
        public void onAdDismiss() {
            // Unlike the other callbacks, this one is forwarded without checking notifyListener.
            listener.onAdDismiss();
        }
    }

    public AmberNativeAdManager(Context context, int usePlatform, AmberNativeEventListener listener,String id) {
        this.context = context;
        this.usePlatform = usePlatform;
        this.facebookCpmId = id;
        this.listener = listener;

        notifyListener = true;
        amberListener = new AmberListener();

        // 0 starts on Facebook and 1 on Pingstart. 2 starts on Facebook only when the Facebook app
        // package is installed on the device, otherwise on Pingstart. Any other value assigns no
        // source.
        if (usePlatform == 0){
            amberNative = new FacebookNativeAd(context,amberListener,facebookCpmId);
        }else if (usePlatform == 1){
            amberNative = new PingstartNativeAd(context,amberListener);
        }else if (usePlatform == 2){
            if (AmberUtils.checkIsAppInstalled(context,FACEBOOK_PACKAGE_NAME) ){
                amberNative = new FacebookNativeAd(context,amberListener,facebookCpmId);
            }else {
                amberNative = new PingstartNativeAd(context,amberListener);
            }
        }

    }

        /**
         * initAd must come before loadAd, because it builds the platform request that loadAd
         * sends.
         */
        public void loadAd(){
            AmberUtils.l("MANAGER START LOAD AD FROM :"+amberNative.getPlatform());
            amberNative.initAd();
            amberNative.loadAd();
        }

        /**
         * Adds to the list that NativeAdCache.getAdCache returns, the same call that getAdCache
         * below returns.
         */
        public void addAdCache(AmberNativeAd ad){
                NativeAdCache.getAdCache().add(ad);
        }

        public ArrayList<AmberNativeAd> getAdCache(){
            return NativeAdCache.getAdCache();
        }
}
