// Plain stand-in for the Google Mobile Ads SDK, which is not served here: the size of a banner,
// a strip as wide as the screen width AdController measures.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

	final int widthDp;
	final int heightDp;

	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}

	// The strip takes the given width; its height is an eighth of that, kept within 50..90 dp.
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
		return new AdSize(widthDp, Math.max(50, Math.min(90, widthDp / 8)));
	}

	public int getHeightInPixels(Context context) {
		return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
	}

	int getWidthInPixels(Context context) {
		return Math.round(widthDp * context.getResources().getDisplayMetrics().density);
	}
}
