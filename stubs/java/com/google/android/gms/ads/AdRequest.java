// Plain stand-in for the Google Mobile Ads SDK, which is not served here: an ad request built by
// AdController and handed to AdView.loadAd, InterstitialAd.load and RewardedAd.load.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
