// Plain stand-in for the Google Mobile Ads SDK, which is not served here: load answers with a new
// ad on the main looper; show() tells the callback the ad was shown and then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

	private FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback loadCallback) {
		final boolean valid = adRequest != null && adUnitId != null && adUnitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (valid) loadCallback.onAdLoaded(new InterstitialAd());
				else loadCallback.onAdFailedToLoad(new LoadAdError(1) /* invalid request */);
			}
		});
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity) {
		final FullScreenContentCallback shown = callback;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				if (shown != null) shown.onAdShowedFullScreenContent();
			}
		});
		handler.post(new Runnable() {
			public void run() {
				if (shown != null) shown.onAdDismissedFullScreenContent();
			}
		});
	}
}
