// Plain stand-in for the Google Mobile Ads SDK, which is not served here: the reward handed to
// OnUserEarnedRewardListener (the app reads nothing from it; the reward kind is its own).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
