/*
 * Loads Facebook native ads through Facebook's NativeAd and fills an AmberNativeAd holder when one
 * arrives. initAd builds a fresh holder and request with its listener, and loadAd sends it. The
 * listener copies text and image URLs into the holder and forwards load, error and click events to
 * the AmberNativeEventListener given at construction. The display and register methods act on the
 * NativeAd stored in the holder passed in, not on this source's current request.
 */
package com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.List;

public class FacebookNativeAd implements AmberNativeInterface{
    NativeAd nativeAd;

    AmberNativeAd amberNativeAd;

    String mainImageUrlString,iconImageUrlString,adChoiceImageUrlString,titleString,descriptionString;

    Context context;

    boolean isAdLoaded = false;

    AmberNativeEventListener listener;

    String cpmId;

    /**
     * id is the placement id passed to each NativeAd this source creates.
     */
    FacebookNativeAd(Context context,AmberNativeEventListener listener,String id){
        this.context = context;
        this.listener = listener;
        this.cpmId = id;
    }
    @Override
    public int getPlatform() {
        return 0;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void initAd() {
        // Destroys the previous request before replacing it unless it loaded: a loaded NativeAd
        // belongs to the holder it was handed out in, which destroys it.
        if (!isAdLoaded) onDestroy();
        nativeAd = null;
        isAdLoaded= false;
        // A new holder is made for each request, so a holder already handed out keeps the ad it
        // was given.
        amberNativeAd = new AmberNativeAd();
        nativeAd = new NativeAd(context,cpmId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // When the listener is the manager's AmberListener, this call destroys this source
                // and starts a load on the other platform.
                listener.onAdError();
                isAdLoaded = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                isAdLoaded = true;
                // The holder gets this source and the NativeAd before the listener sees it, so its
                // display calls work as soon as onAdLoad fires.
                amberNativeAd.setAmberNativeAd(FacebookNativeAd.this);
                amberNativeAd.setFacebookNativeAd(nativeAd);
                amberNativeAd.setButtonText(nativeAd.getAdCallToAction());
                amberNativeAd.setDescription(nativeAd.getAdBody());
                amberNativeAd.setTitle(nativeAd.getAdTitle());
                amberNativeAd.setMainImageUrl(nativeAd.getAdCoverImage().getUrl());
                amberNativeAd.setIconUrl(nativeAd.getAdIcon().getUrl());
                listener.onAdLoad(amberNativeAd);

            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClick();
            }
        });
    }

    @Override
    public void loadAd() {
        nativeAd.loadAd();
    }

    @Override
    public AmberNativeAd getAd() {
        return amberNativeAd;
    }

    @Override
    public void onDestroy() {
        if (nativeAd != null){
            nativeAd.destroy();
        }
    }

    @Override
    public boolean isAdLoaded() {
        // Asks the current NativeAd. Once initAd has run again, that is the new, unloaded request.
        return nativeAd.isAdLoaded();
    }

    @Override
    public void displayMainImage(ImageView imageView, AmberNativeAd nativeAds) {
        // Showing the cover image is reported to the listener as the ad being opened.
        listener.onAdOpened();
        NativeAd.downloadAndDisplayImage(nativeAds.getFacebookNativeAd().getAdCoverImage(),imageView);
    }

    @Override
    public void displayIconImage(ImageView imageView, AmberNativeAd nativeAds) {
        NativeAd.downloadAndDisplayImage(nativeAds.getFacebookNativeAd().getAdIcon(),imageView);}

    @Override
    public void displayAdChoiceImage(ImageView imageView, AmberNativeAd nativeAds) {

        NativeAd.downloadAndDisplayImage(nativeAds.getFacebookNativeAd().getAdChoicesIcon(),imageView);
    }

    @Override
    public void registerActionView(View view, AmberNativeAd nativeAds) {
        try {
            // Clears any earlier binding so the ad can be bound to a new view. A failure here is
            // printed and ignored, and binding goes ahead.
            nativeAds.getFacebookNativeAd().unregisterView();
        }catch (Exception e){
            e.printStackTrace();
        }
        nativeAds.getFacebookNativeAd().registerViewForInteraction(view);
    }

    @Override
    public void registerActionView(View view, List list, AmberNativeAd nativeAds) {
        try {
            nativeAds.getFacebookNativeAd().unregisterView();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The list goes to Facebook as the views that should take clicks.
        nativeAds.getFacebookNativeAd().registerViewForInteraction(view,list);
    }
}
