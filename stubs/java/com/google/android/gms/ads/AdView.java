// Plain stand-in for the Google Mobile Ads SDK, which is not served here: the banner is a plain
// box of the banner size showing the word "Ad". loadAd answers on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;
	private boolean paused;
	private boolean destroyed;
	// A load that finished while paused; it is delivered on resume.
	private boolean loadedWhilePaused;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		final boolean valid = adRequest != null && adSize != null && adUnitId != null && adUnitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (destroyed) return;
				if (!valid) {
					if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(1) /* invalid request */);
					return;
				}
				if (getChildCount() == 0) {
					TextView label = new TextView(getContext());
					label.setText("Ad");
					label.setGravity(Gravity.CENTER);
					addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				if (paused) loadedWhilePaused = true;
				else if (adListener != null) adListener.onAdLoaded();
			}
		});
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		if (loadedWhilePaused && !destroyed) {
			loadedWhilePaused = false;
			if (adListener != null) adListener.onAdLoaded();
		}
	}

	public void destroy() {
		destroyed = true;
		adListener = null;
		removeAllViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adSize != null) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(adSize.getWidthInPixels(getContext()), MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(adSize.getHeightInPixels(getContext()), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
