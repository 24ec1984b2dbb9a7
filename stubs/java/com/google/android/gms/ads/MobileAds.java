// Plain stand-in for the Google Mobile Ads SDK, which is not served here: initialization answers
// on the main looper; the app volume is kept as set (the stand-in ads make no sound).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

	static float appVolume = 1.0f;

	public static void initialize(Context context, final OnInitializationCompleteListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onInitializationComplete(new InitializationStatus());
			}
		});
	}

	// The volume is a fraction of the device volume.
	public static void setAppVolume(float volume) {
		appVolume = volume;
	}
}
