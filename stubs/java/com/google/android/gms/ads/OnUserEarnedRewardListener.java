// Plain stand-in for the Google Mobile Ads SDK, which is not served here: called by RewardedAd.show
// when the user has watched the rewarded ad.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

	void onUserEarnedReward(RewardItem rewardItem);
}
