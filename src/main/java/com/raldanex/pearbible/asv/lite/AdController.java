/*
 * Shows a bottom banner, an interstitial and a rewarded ad through the Mobile Ads SDK, keeping all
 * ad state in static fields shared across the app. initAds must run first: it starts the SDK and
 * builds the shared banner request, and refreshAds does nothing until the SDK reports completion
 * and that request exists. refreshAds then updates the banner and preloads the other two ads; each
 * of those loads is limited to one attempt per minute, and a cached interstitial older than 30
 * minutes is dropped. A loaded interstitial is shown behind a short wait dialog, and a rewarded ad
 * unlocks a feature or a 30-minute banner-free period recorded in AppPrefs.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.core.AppPrefs;
import app.core.BillingManager;
import app.core.ThemeMenuAdapter;

public abstract class AdController extends main {

	/**
	 * Shared request used only by the banner; the interstitial and rewarded loads build their own.
	 * Stays null until createAdRequest runs, and refreshAds returns early while it is null.
	 */
	private static AdRequest adRequest;
	
	/**
	 * Current banner view, or null when none is attached; updateBanner treats null as "needs
	 * loading" and destroyBanner resets it.
	 */
	private static AdView bannerAd;
	/**
	 * Held from a successful load until it is dismissed or fails to show; while non-null,
	 * loadRewarded returns without fetching another.
	 */
	private static RewardedAd rewardedAd;
	/**
	 * Held from a successful load until it is shown, fails to show, or is older than 30 minutes;
	 * while non-null, loadInterstitial returns without fetching another.
	 */
	private static InterstitialAd interstitialAd;

	/**
	 * Starts false, so no banner or interstitial appears until setAdsEnabled(true) is called.
	 */
	private static boolean adsEnabled = false;
	/**
	 * Becomes true only inside the SDK's completion callback, which may arrive after initAds has
	 * returned.
	 */
	private static boolean adsInitialized = false;
	
	/**
	 * Stamped just before each load begins, so failed loads count toward the one-minute gap as
	 * well.
	 */
	private static long lastInterstitialLoadTime = 0;
	private static long lastRewardedLoadTime = 0;
	
	/**
	 * Last dialog built by showWaitDialog; it is dismissed when the interstitial shows or fails to
	 * show, and again by refreshAds.
	 */
	private static AlertDialog waitDialog;

	/**
	 * Replaces any existing banner with a new adaptive one at the bottom centre of layout, sizes
	 * layout to the banner height plus 7 dp, then starts the load. layout must be non-null.
	 */
	private static void loadBanner(final RelativeLayout layout) {			
		final RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		if(bannerAd != null)
		{
			hideBanner();
		}
			
		bannerAd = new AdView(appContext);
		bannerAd.setLayoutParams(bannerParams);
				
		AdSize adSize = getAdSize();
		// An IllegalStateException from either setter is swallowed, and the view is still added
		// and loaded.
		try {
			bannerAd.setAdSize(adSize);
			bannerAd.setAdUnitId("ca-app-pub-1371830136365912/5710801782");
		} catch (IllegalStateException ise) {
		}

		bannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
                layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				
				layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {

				super.onAdFailedToLoad(adError);

				// error code 3: no fill
				if(adError.getCode() != 3)
				{
                    // Any error other than no fill tears the banner down and hides the container;
                    // a no fill keeps the empty view in place.
                    if(bannerAd != null) {
                        hideBanner();
                    }
				}
			}
		});

		// The container is shown before the ad arrives, so the banner space is reserved at once.
		layout.setVisibility(View.VISIBLE);

		float scale = Resources.getSystem().getDisplayMetrics().density;
		// Extra padding in pixels: at density 2.75, 7 × 2.75 = 19.25, truncated to 19 px.
		int dpAsPixels = (int) (7 * scale);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(appContext) + dpAsPixels);
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

		layout.addView(bannerAd);
        bannerAd.loadAd(adRequest);
	}
	
	public static void initAds(Context context) {
		// The completion flag is set later by the SDK, while the volume and request below are set
		// at once.
		MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                adsInitialized = true;
            }
        });

		MobileAds.setAppVolume(0.15f);
		createAdRequest();
	}

	public static void hideBanner()
	{
		// getAdLayout may return null; destroyBanner still clears the banner reference in that
		// case.
		destroyBanner(getAdLayout());
	}
			
	public static RelativeLayout getAdLayout()
	{
		RelativeLayout adLayout = null;
                
        // Returns null until layoutMain has been set.
        if(layoutMain != null) {
        	adLayout = layoutMain.findViewById(R.id.ad_layout);
        }
        
        return adLayout;
	}
	
	// Banner width in dp; on API 30+ the system bar insets are left out
	private static AdSize getAdSize() {	

        DisplayMetrics displayMetrics = null;
        
        try {
        	displayMetrics = appContext.getResources().getDisplayMetrics();
        } catch (NullPointerException e) {

        }
                
        // If the display metrics can't be read, width stays 0 and density 1, so the size rests on
        // the API 30+ branch alone.
        int width = 0;
        int widthPixels = 0;
        float density = 1.0f;
        
        if(displayMetrics != null) {
        	density = displayMetrics.density;
        	widthPixels = displayMetrics.widthPixels;
        	
        	width = widthPixels;
        }
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {		
			
			try {
				// Any NullPointerException on this path keeps the full display width taken above.
				WindowManager wm = getActivity(appContext).getWindowManager();
				
				WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
				if(windowMetrics != null)
				{
					final WindowInsets windowInsets = windowMetrics.getWindowInsets();
					Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());	
					
					// Width excluding system bars: bounds 1080 px with insets 0 and 0 leave 1080
					// px.
					width = windowMetrics.getBounds().width() - insets.left - insets.right;
				}
			} catch (NullPointerException e) {
			}
		}

		// Converts to whole dp, truncating: 1080 px at density 2.625 gives 411.43, so 411 dp.
		int adWidth = (int) (width / density);
		
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(appContext, adWidth);
	}

	public static boolean isAdsEnabled() {
		return adsEnabled;
	}

	// True within 30 minutes after the user earned the banner-free reward
	public static boolean isRecentlyDismissed() {
		
		// 20 minutes after the reward, 1,200,000 < 1,800,000 gives true; with the stamp still 0
		// the difference is huge and the result is false.
		return System.currentTimeMillis() - AppPrefs.rewardedBannerLastShowed < 30L*60*1000;
	}

	public static void refreshAds() {
		
		if(!adsInitialized)
		{
			return;
		}
		
		if(adRequest == null) {
			return; 
		}

		// Closes any wait dialog left from an earlier interstitial before new loads start.
		if(waitDialog != null) {
			try {
				waitDialog.dismiss();
			} catch (Exception e) {
				
			}			
		}
		
		// The banner is refreshed only for a viewMode of 0 or more, or after more than two
		// launches; resumeBanner uses viewMode > 0 instead.
		if(viewMode >= 0 || AppPrefs.launchCounterForever > 2) {
			updateBanner();
		}

		loadInterstitial();
		loadRewarded(appContext);
	}

	public static void loadInterstitial() {
		
		if(!adsEnabled)
		{
			return;
		}
		
		// The expiry check runs before the throttle and null checks, so a stale ad is cleared even
		// when this call returns early.
		if(interstitialAd != null && System.currentTimeMillis() - AppPrefs.prevInterstitialLoaded > 30L*60*1000) {
			interstitialAd = null;
		}
		
		// With the last attempt at T, a call at T + 45,000 ms returns here because T + 60,000 is
		// still ahead.
		if( (lastInterstitialLoadTime + 60L*1000) > System.currentTimeMillis() ) {
			Log.e("102500", "attempt<1 min");
			return;
		}
		
		if(interstitialAd != null) return;
		
    	AdRequest adRequest = new AdRequest.Builder().build();

		lastInterstitialLoadTime = System.currentTimeMillis();
		
		InterstitialAd.load(appContext, "ca-app-pub-1371830136365912/6872048980", adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				interstitialAd = null;
			}

			@Override
			public void onAdLoaded(InterstitialAd loadedAd) {
				
				interstitialAd = loadedAd;
				
				// This stamp drives the 30-minute expiry check at the top of loadInterstitial.
				AppPrefs.prevInterstitialLoaded = System.currentTimeMillis();
				
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {

						// This stamp drives the 30-minute spacing check in showInterstitialIfDue.
						AppPrefs.prevInterstitialShowed = System.currentTimeMillis();

						try {
							if (waitDialog != null) {
								waitDialog.dismiss();
							}
						} catch (Exception e) {

						}
						
						// Each interstitial is shown once; clearing it lets the next
						// loadInterstitial fetch a replacement.
						interstitialAd = null;
					}

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
						// As after a show: the wait dialog closes and the next load fetches another.
						try {
							if (waitDialog != null) {
								waitDialog.dismiss();
							}
						} catch (Exception e) {

						}

						interstitialAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                    }
                });
			}
		});	
	}
		
	public static void updateBanner() {
		
		RelativeLayout adLayout = getAdLayout();
		
		if(adsEnabled && !isRecentlyDismissed()) {			
			// A banner is rebuilt only when none exists or its container is empty, so repeated
			// calls don't reload a banner that is already showing.
			if(bannerAd == null || adLayout.getChildCount() == 0) {
				hideBanner();
				loadBanner(adLayout);
			}
		}
		else
		{
			// Ads off or a reward window in effect: any existing banner is removed and its
			// container hidden.
			if(bannerAd != null) {			
				hideBanner();
			}
		}
	}
	
	public static void loadRewarded(Context context) {
		
		if(context == null) {
			return;
		}
		
		if( (lastRewardedLoadTime + 60L*1000) > System.currentTimeMillis() ) {
			Log.e("102500", "attempt rewarded<1 min");
			return;
		}
		
		if(rewardedAd != null) return;
		
		// When all three features are unlocked and the banner-free window is in effect, a reward
		// would bring nothing new, so no ad is fetched.
		if(AppPrefs.rewardedFont && AppPrefs.rewardedBackground && AppPrefs.rewardedSearch && isRecentlyDismissed()) return; 
			
		AdRequest adRequest = new AdRequest.Builder().build();
		
		try {
			// Stamped before the load, so a NullPointerException caught below still holds off the
			// next attempt for a minute.
			lastRewardedLoadTime = System.currentTimeMillis();
			
			RewardedAd.load(context, "ca-app-pub-1371830136365912/9657196388", adRequest,
	                new RewardedAdLoadCallback() {
	                    @Override
	                    public void onAdFailedToLoad(LoadAdError loadAdError) {
	                        rewardedAd = null;
	                        Log.e("102500", "Rewarded failed load");
	                    }
	                    @Override
	                    public void onAdLoaded(RewardedAd loadedAd) {
	                        rewardedAd = loadedAd;

							rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdShowedFullScreenContent() {
								}
								@Override
								public void onAdDismissedFullScreenContent() {
									// Clearing after dismissal lets the next loadRewarded fetch a
									// fresh ad.
									rewardedAd = null;

								}
								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									// A broken ad is dropped, so the next loadRewarded fetches another.
									rewardedAd = null;
								}
							});
	                    }
	                });
		} catch (NullPointerException e) {		
			Log.e("102500", "Rewarded null exception");
		}
	}
	
	public static void pauseBanner() {
		if(bannerAd != null)
		bannerAd.pause();
	}

	/**
	 * Tears the banner down step by step: it empties the banner's FrameLayout children and the
	 * banner, detaches it, clears and hides layout, destroys it, and nulls the field. Each step
	 * has its own try block, so a failure in one does not stop the rest.
	 */
	private static void destroyBanner(RelativeLayout layout)
	{
		Log.e("102500","Remove Banner");
		
        // Clear the views inside the banner
		if(bannerAd != null)
		{
			try 
			{
				int count = bannerAd.getChildCount();
				for(int i=0;i<count;i++)
				{
					// A child of any other type throws ClassCastException, which is caught and
					// skips the remaining children.
					FrameLayout frameLayout = (FrameLayout) bannerAd.getChildAt(i);
					frameLayout.removeAllViews();
				}
			} 
			catch (Exception e) {
			
			}
			
			try
			{
				bannerAd.removeAllViews();
			}
			catch (Exception e) {
					
			}
		}
		
		try
		{

			if(bannerAd != null) layout.removeView(bannerAd);
		}
		catch (Exception e) {
				
		}
		
		try {
			if(layout != null) layout.removeAllViews();
			bannerAd.destroy();
		} catch (Exception e) {
				
		}
		
		try {
			if(layout != null) layout.setVisibility(RelativeLayout.GONE);
		} catch (Exception e) {
				
		}
		
		try {
			// Runs last on every path, so bannerAd is always null when this method returns.
			bannerAd = null;
		} catch (Exception e) {
					
		}		
	}
		
	public static void resumeBanner()
	{
			// With no banner, a new one is built only for a positive viewMode or after more than
			// two launches.
			if(bannerAd != null) bannerAd.resume();
			else if(viewMode > 0 || AppPrefs.launchCounterForever > 2) updateBanner();
	}
		
	public static void setAdsEnabled(boolean enabled)
	{
		AdController.adsEnabled = enabled;
	}

	public static void showInterstitialIfDue()
	{     
		Log.e("102500", "last showed " + ((System.currentTimeMillis() - AppPrefs.prevInterstitialShowed) / 1000 / 60) + "min. ago");

		if(interstitialAd == null) {
			return;
		}
		
		if (adsEnabled == false) {
			return;
		}
		
        // abs keeps the check working if the stored time lies ahead of the clock. Shown 40 minutes
        // ago: 2,400,000 > 1,800,000, so the wait dialog and ad follow.
        if (Math.abs(System.currentTimeMillis() - AppPrefs.prevInterstitialShowed) > 30L*60*1000)	{

            MobileAds.setAppVolume(0.15f);
            showWaitDialog();
        }
        else {
            Log.e("102500", "Display: Last show < one Day");
        }
	}
	
	/**
	 * Needs a context, a resumed screen and a loaded interstitial; it then shows a non-cancelable
	 * transparent dialog and, 1200 ms later, the ad over appContext cast to an Activity.
	 */
	private static void showWaitDialog() {
		if(appContext == null) return;
		if(!isResumed) return;
		if(interstitialAd == null) return;
		Log.e("102500", "showPleaseWait");
				
		// A no-argument Handler posts to the calling thread's Looper, so this must be called on a
		// thread that has one.
		final Handler handler = new Handler();
		
		AlertDialog.Builder builder = null;
		View dialogView = null;
		
		try
		{
			builder = new AlertDialog.Builder(appContext);
			dialogView = LayoutInflater.from(appContext).inflate(R.layout.alerts_please_wait, null);
		}
		catch(NullPointerException | IllegalStateException e)
		{
			
		}
		
		if(builder == null) return;
		if(dialogView == null) return;

		builder.setView(dialogView);
		builder.setCancelable(false);

		waitDialog = builder.create();
		waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		if(appContext != null && isResumed) {
			try {
				waitDialog.show();
			}
			catch(NullPointerException | IllegalStateException e) {

			}
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						// If the ad was cleared during the 1200 ms wait, the NullPointerException
						// is caught and the dialog is closed instead.
						interstitialAd.show((Activity) appContext);
					} catch (NullPointerException e) {
						waitDialog.dismiss();
					}
				}
			}, 1200);
		}
	}
	
	/**
	 * type selects the text: 0 banner-free time, 1 fonts, 2 backgrounds, 3 search; any other value
	 * keeps the layout's own text. Yes shows the rewarded ad, Buy opens the purchase dialog, and
	 * No only closes.
	 */
	public static void showRewardedAttentionDialog(final Activity activity, final ListAdapter adapter, final int type) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.alerts_rewarded_attention, null);
		builder.setView(dialogView);
		builder.setCancelable(true);
		builder.setTitle(activity.getResources().getString(R.string.app_rewarded_title));

		builder.setInverseBackgroundForced(true);
		TextView descriptionView = dialogView.findViewById(R.id.description);
		
		switch (type) {
		case 0:			
			descriptionView.setText(appContext.getResources().getString(R.string.app_rewarded_banner_attention));
			break;
		case 1:			
			descriptionView.setText(appContext.getResources().getString(R.string.app_rewarded_fonts_attention));
			break;
		case 2:		
			descriptionView.setText(appContext.getResources().getString(R.string.app_rewarded_bg_attention));
			break;	
		case 3:		
			descriptionView.setText(appContext.getResources().getString(R.string.app_rewarded_search_attention));
			break;
		}
		
		builder.setPositiveButton(appContext.getResources().getString(R.string.app_item_yes), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) 
		    {				    	
		    	showRewardedAd(activity, adapter, type);
		    }
		});

		builder.setNegativeButton(appContext.getResources().getString(R.string.app_item_no), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) 
		    {				    	
		    	
		    }
		});
		
		builder.setNeutralButton(appContext.getResources().getString(R.string.app_item_buy), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) 
		    {				    	
				BillingManager.showBuyDialog(activity);
		    }
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
		
	public static void createAdRequest() {
		
        adRequest = new AdRequest.Builder().build();
	}
	
	/**
	 * Does nothing when no rewarded ad is loaded. For types 1 to 3, adapter must be the matching
	 * adapter class or the cast throws; type 0 ignores it.
	 */
	public static void showRewardedAd(Activity activity, final ListAdapter adapter, final int type) {
		
		if (rewardedAd != null) {

            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {

					switch (type) {
					
						case 0:
							
							// Starts the 30-minute banner-free window; updateBanner then sees
							// isRecentlyDismissed as true and removes the banner.
							AppPrefs.rewardedBannerLastShowed = System.currentTimeMillis();
							updateBanner();
							
							break;
							
						case 1:
							
							// Each unlock sets a flag in AppPrefs and refreshes the menu so the
							// unlocked items can update.
							AppPrefs.rewardedFont = true;
							FontMenuAdapter adapter1 = (FontMenuAdapter)adapter;
							adapter1.notifyDataSetChanged();			
							
							break;
							
						case 2:
							
							AppPrefs.rewardedBackground = true;
							ThemeMenuAdapter adapter2 = (ThemeMenuAdapter)adapter;
							adapter2.notifyDataSetChanged();
								
							break;
							
						case 3:
							
							AppPrefs.rewardedSearch = true;
							DrawerListAdapter adapter3 = (DrawerListAdapter)adapter;
							adapter3.notifyDataSetChanged();
								
							break;
					}                
                    
                }
            });
        }
	}
}
