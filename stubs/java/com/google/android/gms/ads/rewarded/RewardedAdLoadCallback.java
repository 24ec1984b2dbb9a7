// Plain stand-in for the Google Mobile Ads SDK, which is not served here: the answer of RewardedAd.load.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

	public abstract void onAdLoaded(RewardedAd rewardedAd);

	public abstract void onAdFailedToLoad(LoadAdError loadAdError);
}
