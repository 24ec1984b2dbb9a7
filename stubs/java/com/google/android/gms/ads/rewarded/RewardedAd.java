// Plain stand-in for the Google Mobile Ads SDK, which is not served here: load answers with a new
// ad on the main looper; show() tells the callback the ad was shown, hands the listener a reward,
// then tells the callback the ad was dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

	private FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
		final boolean valid = adRequest != null && adUnitId != null && adUnitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (valid) loadCallback.onAdLoaded(new RewardedAd());
				else loadCallback.onAdFailedToLoad(new LoadAdError(1) /* invalid request */);
			}
		});
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
		final FullScreenContentCallback shown = callback;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				if (shown != null) shown.onAdShowedFullScreenContent();
			}
		});
		handler.post(new Runnable() {
			public void run() {
				if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem());
			}
		});
		handler.post(new Runnable() {
			public void run() {
				if (shown != null) shown.onAdDismissedFullScreenContent();
			}
		});
	}
}
