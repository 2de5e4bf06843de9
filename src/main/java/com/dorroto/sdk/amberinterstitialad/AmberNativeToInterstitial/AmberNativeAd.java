/*
 * Holds one loaded native ad for display. It stores the platform ad object (a Facebook NativeAd,
 * or a Pingstart Ad with its NativeAdsManager), the text and image URLs copied from it, and the
 * AmberNativeInterface source that filled it in. Display and click-registration calls go to that
 * source together with this holder. The source then works on the platform ad stored here, not on
 * whatever it has loaded since.
 */
package com.dorroto.sdk.amberinterstitialad.AmberNativeToInterstitial;

import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.NativeAd;
import com.pingstart.adsdk.NativeAdsManager;
import com.pingstart.adsdk.model.Ad;

import java.util.List;

public class AmberNativeAd {
    //ad
    Ad pingstartAd;
    NativeAd facebookNativeAd;
    /**
     * Set by the source only when its load succeeds. The display, register and getPlatform calls
     * use it with no null check, so they need a holder that came from a successful load.
     */
    AmberNativeInterface amberNativeAd;
    NativeAdsManager nativeAdsManager;


    String title;
    String description;
    String buttonText;
    String mainImageUrl;
    String iconUrl;
    String adChoiceUrl;


    public NativeAdsManager getNativeAdsManager() {
        return nativeAdsManager;
    }

    public void setNativeAdsManager(NativeAdsManager nativeAdsManager) {
        this.nativeAdsManager = nativeAdsManager;
    }

    public Ad getPingstartAd() {
        return pingstartAd;
    }

    public void setPingstartAd(Ad pingstartAd) {
        this.pingstartAd = pingstartAd;
    }

    public NativeAd getFacebookNativeAd() {
        return facebookNativeAd;
    }

    public void setFacebookNativeAd(NativeAd facebookNativeAd) {
        this.facebookNativeAd = facebookNativeAd;
    }

    /**
     * False when no source is attached. Otherwise it asks the source, which reports on its current
     * request; after the source starts another request, that need not be the ad held here.
     */
    public boolean isAdLoad() {
        return (getAmberNativeAd() == null)?false:getAmberNativeAd().isAdLoaded();
    }

    public AmberNativeInterface getAmberNativeAd() {
        return amberNativeAd;
    }

    public void setAmberNativeAd(AmberNativeInterface amberNativeAd) {
        this.amberNativeAd = amberNativeAd;
    }



    public String getTitle() {
        return title;
    }

    public void setTitle(String mTitle) {
        title = mTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String mDescription) {
        description = mDescription;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String mButtonText) {
        buttonText = mButtonText;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(String mImageUrl) {
        mainImageUrl = mImageUrl;
    }


    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        iconUrl = mIconUrl;
    }

    public String getAdChoiceUrl() {
        return adChoiceUrl;
    }

    public void setAdChoiceUrl(String mAdChoiceUrl) {
        adChoiceUrl = mAdChoiceUrl;
    }

    /**
     * Both the Facebook and Pingstart sources also fire onAdOpened from this call, so showing the
     * main image is what counts as opening the ad.
     */
    public void displayMainImage(ImageView imageView){
        getAmberNativeAd().displayMainImage(imageView,this);
    }

    public void displayIconImage(ImageView imageView){
        getAmberNativeAd().displayIconImage(imageView,this);
    }

    public void displayAdChoiceImage(ImageView imageView){
        getAmberNativeAd().displayAdChoiceImage(imageView,this);
    }

    /**
     * For Facebook ads, the source first detaches any earlier binding and then binds this view.
     */
    public void registerActionView(View view){
        getAmberNativeAd().registerActionView(view,this);
    }

    public void registerActionView(View view, List list){
        getAmberNativeAd().registerActionView(view,list,this);
    }

    /**
     * Destroys this holder's own platform ad; does nothing if none was attached, unlike the display
     * and register calls.
     */
    public void destroy(){
        if (facebookNativeAd!=null){
            facebookNativeAd.destroy();
        }
        if (nativeAdsManager!=null){
            nativeAdsManager.destroy();
        }
    }

    /**
     * 0 for a Facebook source and 1 for Pingstart, as the two implementations return.
     */
    public int getPlatform(){
        return getAmberNativeAd().getPlatform();
    }

}
