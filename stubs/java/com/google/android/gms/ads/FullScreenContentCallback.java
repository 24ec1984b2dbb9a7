// Plain stand-in for the Google Mobile Ads SDK, which is not served here: the callback of a
// full-screen (interstitial or rewarded) ad, called on the main looper by show().
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

	public abstract void onAdShowedFullScreenContent();

	public abstract void onAdFailedToShowFullScreenContent(AdError adError);

	public abstract void onAdDismissedFullScreenContent();
}
