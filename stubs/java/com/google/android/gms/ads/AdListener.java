// Plain stand-in for the Google Mobile Ads SDK, which is not served here: the banner's listener.
// AdController overrides these and calls the base versions, which only log.
package com.google.android.gms.ads;

import android.util.Log;

public abstract class AdListener {

	private static final String TAG = "AdListener";

	public void onAdLoaded() {
		Log.d(TAG, "onAdLoaded");
	}

	public void onAdClosed() {
		Log.d(TAG, "onAdClosed");
	}

	public void onAdFailedToLoad(LoadAdError adError) {
		Log.d(TAG, "onAdFailedToLoad " + adError.getCode());
	}
}
