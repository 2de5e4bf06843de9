/*
 * Manages one interstitial ad backed by either a Facebook or an Admob implementation, chosen by
 * usePlatform: 0 selects Facebook, 1 selects Admob, and any other value leaves amberInterstitialAd
 * null. The inner listener handles events from whichever implementation is current. It records the
 * loaded Ads, shows the ad at once if the constructor flag allows, and forwards every event to the
 * caller's AdEventListener. When a load fails, it destroys the current implementation, switches to
 * the other platform and loads again, up to two times. showAd does nothing until a load has
 * succeeded.
 */
package com.dorroto.sdk.amberinterstitialad;

import android.content.Context;

import com.dorroto.sdk.amberinterstitialad.Utils.AmberUtils;
import com.facebook.ads.InterstitialAd;

public class AmberInterstitialAdManager {
	Context context;
	AdEventListener adEventListener;
	String facebookId;
	InterstitialAd fbAd;
	AmberInterstitialAd amberInterstitialAd;
	Ads ads;
	AmberInterstitialListener amberInterstitialListener;
	/**
	 * Defaults to true; the constructor changes it only when at least one varargs flag is passed.
	 */
	boolean showAdAfterLoaded = true;
	int usePlatform;
	boolean isAdLoaded = false;
	/**
	 * Counts platform switches after errors; onError allows at most 2, and onAdLoaded resets the
	 * count to 0.
	 */
	int retryTimes;

	public AmberInterstitialAdManager(Context context, int usePlatform, AdEventListener adEventListener, String facebookId, boolean... showAdImmediatelyAfterAdLoaded) {
		isAdLoaded = false;
		this.adEventListener = adEventListener;
		this.facebookId = facebookId;
		if (showAdImmediatelyAfterAdLoaded != null && showAdImmediatelyAfterAdLoaded.length > 0) {
			if (showAdImmediatelyAfterAdLoaded[0])
				this.showAdAfterLoaded = true;
			else
				this.showAdAfterLoaded = false;
		}
		amberInterstitialListener = new AmberInterstitialListener();
		this.context = context;
		this.usePlatform = usePlatform;
		if (usePlatform == 0) {
			amberInterstitialAd = new FacebookInterstitialAD(context, amberInterstitialListener, facebookId);
		} else if (usePlatform == 1) {
			amberInterstitialAd = new AdmobInterstitialAD(context, amberInterstitialListener);
		}
	}

	public boolean isAdLoaded() {
		return isAdLoaded;
	}

	public void destroy(){
		amberInterstitialAd.destroy();
	}

	public void loadAD(){
		amberInterstitialAd.loadAd();
	}

	public void showAd(){
		// ads is set only in onAdLoaded, so showAd does nothing before the first successful load.
		if(ads!=null){
			amberInterstitialAd.showAd(ads);
		}
	}

	public void initAd(){amberInterstitialAd.initAd();}

	public int getUsePlatform() {
		// Returns the platform of the current implementation, which can differ from usePlatform
		// after a retry has switched platforms.
		return amberInterstitialAd.getAdPlatform();
	}

	public AmberInterstitialAd getAmberInterstitialAd() {
		return amberInterstitialAd;
	}

	class AmberInterstitialListener implements AdEventListener{

		@Override
		public void onAdLoaded(Ads ads) {
			AmberUtils.l("ON AD LOADED");
			AmberInterstitialAdManager.this.ads = ads;
			// fbAd is updated only on Facebook loads; after an Admob load it keeps its previous
			// value.
			if(amberInterstitialAd.getAdPlatform()== 0)fbAd=AmberInterstitialAdManager.this.ads.getFbInterstitialAd();
			isAdLoaded = true;
			retryTimes =0;
			if(showAdAfterLoaded){
				amberInterstitialAd.showAd(ads);
			}
			adEventListener.onAdLoaded(ads);
		}

		@Override
		public void onError() {
			AmberUtils.l("ON ERROR:"+amberInterstitialAd.getAdPlatform());
			// The caller is told about every failure, including ones that a retry later recovers
			// from.
			adEventListener.onError();
			isAdLoaded = false;
			// Example: Facebook fails (retryTimes 0 to 1, switch to Admob), then Admob fails (1 to
			// 2, switch back to Facebook); a third failure stops the retries.
			if(retryTimes<2){
				retryTimes++;
				AmberUtils.l("RETRY"+retryTimes);
				// retry with the other ad platform
				amberInterstitialAd.destroy();
				if(amberInterstitialAd.getAdPlatform()==0){
					amberInterstitialAd = null;
					// The replacement gets the same listener, so its events come back to this
					// handler and the retry chain continues.
					amberInterstitialAd = new AdmobInterstitialAD(context, amberInterstitialListener);
				}else{
					amberInterstitialAd = null;
					amberInterstitialAd = new FacebookInterstitialAD(context, amberInterstitialListener, facebookId);
				}
				loadAD();
			}
		}

		@Override
		public void onAdClicked() {
			AmberUtils.l("ON AD CLICKED");
			adEventListener.onAdClicked();
		}

		@Override
		public void onAdClosed() {
			AmberUtils.l("ON AD CLOSED");
			adEventListener.onAdClosed();
		}

		@Override
		public void onAdDisplay() {
			AmberUtils.l("ON AD DISPLAY");
			// Once the ad is displayed, isAdLoaded reports false, so it is true only for an ad
			// that has loaded and not yet been shown.
			isAdLoaded = false;
			adEventListener.onAdDisplay();
		}
	}

	public InterstitialAd getFbAd() {
		return fbAd;
	}
}
