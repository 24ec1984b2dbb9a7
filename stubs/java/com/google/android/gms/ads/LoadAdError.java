// Plain stand-in for the Google Mobile Ads SDK, which is not served here: the error of a failed load.
// AdController treats code 3 as "no fill"; the stand-ins fail a load that lacks its ad unit or request.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

	public LoadAdError(int code) {
		super(code);
	}
}
