package com.belrovia.core.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdGeneratorUtil {

	/*Interstitial ad*/
	private InterstitialAd mInterstitialAd;
	private AdListener mListener;
	private Context mContext;

	public AdGeneratorUtil(Context ctx, AdListener listener){
		mListener=listener;
		mContext=ctx;
	}

	/**
	 * When adUnit is null no ad object is created, so isAdLoaded and setAdListener need
	 * preLoadInterstitialAd to run first.
	 */
	public AdGeneratorUtil(Context ctx, AdListener listener, String adUnit){
		mListener=listener;
		mContext=ctx;
		if(adUnit!=null){
			preLoadInterstitialAd(adUnit);
		}
	}

	/**
	 * Load an interstitial ad to show during the next activity
	 */
	public InterstitialAd preLoadInterstitialAd(String adUnit) {
		// Each call replaces the previous ad object. It reuses the listener held in mListener, so
		// a listener set earlier carries over.
		mInterstitialAd = new InterstitialAd(mContext);

		mInterstitialAd.setAdListener(mListener);

		requestNewInterstitial(adUnit);

		return mInterstitialAd;
	}

	private void requestNewInterstitial(String adUnit) {
		mInterstitialAd.setAdUnitId(adUnit);
		//set adunit first then call this check, and check below if its still available or not
		if(adUnit!=null&&adUnit.length()>0){
			try {
				// The emulator is always registered as a test device on this request.
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				mInterstitialAd.loadAd(adRequest);
			} catch (IllegalStateException e) {
				Log.e("AdGeneratorUtil", "Couldn't load ad, check the adunit being sent to request and try again");
			}
		}
	}

	public boolean isAdLoaded(){
		return mInterstitialAd.isLoaded();
	}

	public void setAdListener(AdListener listener){
		mListener=listener;
		mInterstitialAd.setAdListener(listener);
	}

	public void showAd() {
		// Showing does nothing until an ad object exists and has finished loading.
		if (mInterstitialAd != null) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
		}

	}
}
