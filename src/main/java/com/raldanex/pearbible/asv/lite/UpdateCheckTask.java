/*
 * Reads a locally stored configuration file on a background thread and parses its tagged sections
 * into static settings on AppPrefs, AppConstants, BillingManager and main. Back on the UI thread,
 * it uses those settings to decide which promotional prompt to show. loadConfig fills the shared
 * static state and the instance fields hasError and currentVersion, and showAlerts reads them
 * afterward, so parsing must finish before any alert logic runs. The prompts form a priority
 * chain: a sale notification, then the developer alert, sale alert, cross promotion, rating
 * prompt, buy dialog and update alert. An invalid file is deleted and no prompt is shown.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.core.AppConstants;
import app.core.AppPrefs;
import app.core.BillingManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The task takes no parameters, and loadConfig's Integer result is passed unchanged to showAlerts;
 * progress values go to handleProgress, which does nothing.
 */
public class UpdateCheckTask extends AsyncTask<Void, Integer, Integer> {
	protected Activity activity;
	protected Context context;
	/**
	 * Lines are concatenated with their line breaks dropped. loadConfig later overwrites this
	 * field with the cross section and consumes it block by block, so after parsing it no longer
	 * holds the whole file.
	 */
	protected String content = "";
	protected boolean hasError = false;
	/**
	 * This is the wall-clock time in milliseconds supplied by the constructor. showAlerts skips
	 * all prompts when more than 7000 ms have passed since this time.
	 */
	protected long startTime;
	
	/**
	 * The value stays -1 when the config is missing or invalid, which keeps the update alert off
	 * because that alert needs a value above 101.
	 */
	int currentVersion = -1;
	
	@Override
	protected void onPreExecute() {
		
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// This runs on the AsyncTask worker thread, so every static setting written by loadConfig
		// is assigned off the UI thread before onPostExecute reads it.
		return loadConfig(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// This runs on the UI thread after doInBackground returns, which is why the dialogs and
		// the notification are only created from here.
		showAlerts(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		handleProgress(values);
	}
	
	/**
	 * A missing file, or a read that fails partway, leaves content holding only what was read, and
	 * validity is decided solely by AppUtils.isConfigInvalid. The returned value is the same
	 * whether or not parsing succeeded.
	 */
	protected Integer loadConfig(Void... params) {
		File configFile = new File(AppConstants.databasePath + "/check.txt");
		if(configFile.exists()) {
			try {
			    InputStream in = new FileInputStream(configFile);
			    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			    String line = null;
			    while((line = reader.readLine()) != null) {
			    	content += line;
			    }
			    reader.close();
			    in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	
    	hasError = AppUtils.isConfigInvalid(content);
    	if(!hasError) {
    		// The main block starts right after an opening tag assumed at offset 0, so the file is
    		// expected to begin with <main>. The other three blocks are located by searching for
    		// their tags.
    		String xmlMain = content.substring(new String("<main>").length() + 0, content.indexOf("</main>"));
    		String xmlPrice = content.substring(content.indexOf("<price>") + new String("<price>").length(), content.indexOf("</price>"));
    		String xmlSale = content.substring(content.indexOf("<sale>") + new String("<sale>").length(), content.indexOf("</sale>"));
    		String xmlAlert = content.substring(content.indexOf("<alert>") + new String("<alert>").length(), content.indexOf("</alert>"));
    		
    		currentVersion = AppUtils.getIntTag(xmlMain, "current_version");
    		
    		AppPrefs.downloadEvery = AppUtils.getIntTag(xmlMain, "check_every");
    		
    		// showAlerts multiplies the *_every values into days of milliseconds and compares the
    		// *_after_days values with whole days since first launch.
    		AppPrefs.showUpdateEvery = AppUtils.getIntTag(xmlMain, "show_update_alert_every");
    		AppPrefs.showUpdateAfterDays = AppUtils.getIntTag(xmlMain, "show_update_alert_after_days");
    		AppPrefs.showBuyEvery = AppUtils.getIntTag(xmlMain, "show_buy_alert_every");
    		AppPrefs.showBuyAfterDays = AppUtils.getIntTag(xmlMain, "show_buy_alert_after_days");
    		AppPrefs.showCrossAfterDays = AppUtils.getIntTag(xmlMain, "show_cross_alert_after_days");
    		AppPrefs.showCrossEveryStandard = AppUtils.getIntTag(xmlMain, "show_cross_alert_if_not_pressed_every");
    		AppPrefs.showCrossEveryIfSucessful = AppUtils.getIntTag(xmlMain, "show_cross_alert_if_pressed_every");
    		
    		AppConstants.alternativeLinkContent = AppUtils.getStringTag(xmlMain, "alternative_link_content");
    		AppConstants.alternativeLinkImages = AppUtils.getStringTag(xmlMain, "alternative_link_images");
    		
    		// If one getFloatTag call throws, the prices after it keep their previous values and
    		// the exception is dropped.
    		try {
        		AppConstants.fullPrice = AppUtils.getFloatTag(xmlPrice, "price_full");
        		AppConstants.yearPrice = AppUtils.getFloatTag(xmlPrice, "price_year");
        		AppConstants.monthPrice = AppUtils.getFloatTag(xmlPrice, "price_month");
    		} catch(Exception e) {
    			
    		}
    		// The promo prices start equal to the regular prices, so any sale price below that
    		// fails to parse stays regular. With fullPrice 10 and promoFullPrice 10, the
    		// notification's discount is 0%.
    		BillingManager.promoFullPrice = AppConstants.fullPrice;
    		BillingManager.promoYearPrice = AppConstants.yearPrice;
    		BillingManager.promoMonthPrice = AppConstants.monthPrice;
    		
    		BillingManager.saleDisabled = AppUtils.getBooleanTag(xmlSale, "sale_disabled");
    		BillingManager.dealState = AppUtils.getIntTag(xmlSale, "sale_id");
    		BillingManager.notifySale = AppUtils.getBooleanTag(xmlSale, "sale_notify");
    		String saleStart = AppUtils.getStringTag(xmlSale, "sale_start");
    		String saleEnd = AppUtils.getStringTag(xmlSale, "sale_end");
    		// Dates are parsed as day.month.four-digit-year in the default time zone, giving
    		// midnight of that day in milliseconds.
    		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    		// Both dates share one try block, so if the start date fails to parse, the end date is
    		// never read and both keep their earlier values.
    		try {
    			Date date = (Date)dateFormat.parse(saleStart);
    			BillingManager.saleStart = date.getTime();
    			
    			date = (Date)dateFormat.parse(saleEnd);
    			BillingManager.saleEnd = date.getTime();
    		} catch(ParseException e) {
    			e.printStackTrace();
    		}
    		
    		try {
        		BillingManager.promoFullPrice = AppUtils.getFloatTag(xmlSale, "sale_full");
        		BillingManager.promoYearPrice = AppUtils.getFloatTag(xmlSale, "sale_year");
        		BillingManager.promoMonthPrice = AppUtils.getFloatTag(xmlSale, "sale_month");
    		} catch(Exception e) {
    			
    		}
    		
    		main.preferences.alertDisabled = AppUtils.getBooleanTag(xmlAlert, "alert_disabled");
    		main.preferences.alertId = AppUtils.getIntTag(xmlAlert, "alert_id");
    		main.preferences.alertCaption = AppUtils.getStringTag(xmlAlert, "alert_caption");
    		main.preferences.alertCaptionPt = AppUtils.getStringTag(xmlAlert, "alert_caption-pt");
    		main.preferences.alertCaptionEs = AppUtils.getStringTag(xmlAlert, "alert_caption-es");
    		main.preferences.alertCaptionFr = AppUtils.getStringTag(xmlAlert, "alert_caption-fr");
    		main.preferences.alertCaptionRu = AppUtils.getStringTag(xmlAlert, "alert_caption-ru");
       		main.preferences.alertText = AppUtils.getStringTag(xmlAlert, "alert_text");
       		main.preferences.alertTextPt = AppUtils.getStringTag(xmlAlert, "alert_text-pt");
       		main.preferences.alertTextEs = AppUtils.getStringTag(xmlAlert, "alert_text-es");
	  		main.preferences.alertTextFr = AppUtils.getStringTag(xmlAlert, "alert_text-fr");
	  		main.preferences.alertTextRu = AppUtils.getStringTag(xmlAlert, "alert_text-ru");
       		main.preferences.alertLink = AppUtils.getStringTag(xmlAlert, "alert_link");
       		main.preferences.alertImageLink = AppUtils.getStringTag(xmlAlert, "alert_image_link");
	  		String strAlertStart = AppUtils.getStringTag(xmlAlert, "alert_start");
	  		String strAlertEnd = AppUtils.getStringTag(xmlAlert, "alert_end");
	  		// This uses the same single-try rule as the sale dates: a bad start date leaves both
	  		// alertStart and alertEnd unchanged.
	  		try {
	  			Date date = dateFormat.parse(strAlertStart);
	  			main.preferences.alertStart = date.getTime();
	  			
	  			date = dateFormat.parse(strAlertEnd);
	  			main.preferences.alertEnd = date.getTime();
	  		} catch(ParseException e) {
	  			e.printStackTrace();
	  		}
	  		
    		// The cross section runs from the first <cross> to the end of the file, so text after
    		// the last complete block is never parsed.
    		String xmlSettingsList = content.substring(content.indexOf("<cross>"), content.length());
    		ArrayList<main.CrossPromoInfo> remoteSettingsList = new ArrayList<main.CrossPromoInfo>();
    		content = xmlSettingsList;
    		// Each pass parses the first complete block and then drops everything through its
    		// closing tag, so two blocks yield two entries in file order. The loop stops once
    		// either tag is no longer found.
    		while(content.indexOf("<cross>") != -1 && content.indexOf("</cross>") != -1) {
    			// The extracted block keeps its closing </cross> tag, and that text is what the
    			// AppUtils lookups receive.
    			String xmlSettings = content.substring(content.indexOf("<cross>") + new String("<cross>").length(), content.indexOf("</cross>") + new String("</cross>").length());
    			main.CrossPromoInfo set = new main.CrossPromoInfo();
    			set.id = AppUtils.getIntTag(xmlSettings, "id");
				set.app = AppUtils.getStringTag(xmlSettings, "app");
				set.appPt = AppUtils.getStringTag(xmlSettings, "app-pt");
				set.appEs = AppUtils.getStringTag(xmlSettings, "app-es");
				set.appFr = AppUtils.getStringTag(xmlSettings, "app-fr");
				set.appRu = AppUtils.getStringTag(xmlSettings, "app-ru");
    			set.description = AppUtils.getStringTag(xmlSettings, "description");
    			set.descriptionPt = AppUtils.getStringTag(xmlSettings, "description-pt");
    			set.descriptionEs = AppUtils.getStringTag(xmlSettings, "description-es");
    			set.descriptionFr = AppUtils.getStringTag(xmlSettings, "description-fr");
    			set.descriptionRu = AppUtils.getStringTag(xmlSettings, "description-ru");
    			set.link = AppUtils.getStringTag(xmlSettings, "link");
    			set.icon = AppUtils.getStringTag(xmlSettings, "icon");
    			set.screen1 = AppUtils.getStringTag(xmlSettings, "screen1");
    			set.screen2 = AppUtils.getStringTag(xmlSettings, "screen2");
    			set.screen3 = AppUtils.getStringTag(xmlSettings, "screen3");
    			remoteSettingsList.add(set);
    			content = content.substring(content.indexOf("</cross>") + new String("</cross>").length());
    		}
    		
    		// pick the first promo newer than the last shown one, else the first promo
    		if(remoteSettingsList.size() > 0) {
        		int foundIndex = -1;
        		for(int i=0; i<remoteSettingsList.size(); i++) {
        			// List order decides the pick, not the smallest id. With lastShowedCrossId 5 and
        			// ids [3, 7, 6], index 1 (id 7) is chosen.
        			if(AppPrefs.lastShowedCrossId >= remoteSettingsList.get(i).id) {
        				continue;
        			}
        			
        			foundIndex = i;
        			break;
        		}
        		main.crossPromo = remoteSettingsList.get(foundIndex != -1 ? foundIndex : 0);
    		}
    	} else {
    		try {
    			// The invalid file is removed, so a later run finds no file unless it is written
    			// again. A failed delete is ignored.
    			configFile.delete();
    		} catch(Exception e) {
    			
    		}
    	}
    		
		return 10000;
	}
	
	/**
	 * Returns true when any of the five last-shown timestamps is less than one day old, which
	 * suppresses every prompt in showAlerts. oneDayMs is 86,400,000, which fits in an int before
	 * it is widened to long.
	 */
	protected boolean wasShownRecently() {
		final long currentTime = System.currentTimeMillis();
		final long oneDayMs = 1000 * 60 * 60 * 24;
		
		try {
		return (currentTime - AppPrefs.lastShowCrossDate < oneDayMs ||
				currentTime - AppPrefs.lastShowRateusDate < oneDayMs ||
				currentTime - AppPrefs.lastShowBuyDate < oneDayMs ||
				currentTime - AppPrefs.lastShowDeveloperDate < oneDayMs ||
				currentTime - AppPrefs.lastShowUpdateDate < oneDayMs);
		} catch(Exception e) {
			return false;
		}
	}
	
	protected void handleProgress(Integer... values) {
		
	}
	
	protected void showAlerts(Integer result) {
		try {
		// The visibility update runs before the error check, so it happens on every completion,
		// including an invalid config. Its exceptions are swallowed.
		main.updateVisibility(false);
		} catch(Exception e) {
			
		}
		
		if(hasError) {
			return;
		}
		
		if(wasShownRecently()) {
			return;
		}
		
		final long showAfterLoadingDelay = 7000;
		// Prompts appear only if the work finished within 7 seconds of startTime. A slower load
		// shows nothing at all.
		if(System.currentTimeMillis() - startTime > showAfterLoadingDelay) {
			return;
		}
		
		boolean saleShown = false;
		// A sale counts as active when it is enabled, its id differs from the last sale shown, and
		// the current time lies strictly between saleStart and saleEnd. saleShown records this for
		// the sale-alert branch even when no notification is posted.
		if(!BillingManager.saleDisabled && AppPrefs.lastShowedSaleId != BillingManager.dealState && BillingManager.saleStart < System.currentTimeMillis() && System.currentTimeMillis() < BillingManager.saleEnd) {
			saleShown = true;
			Log.e("102500", "prefsLastShowedNotifySaleId: " + AppPrefs.lastShowedNotifySaleId);
			Log.e("102500", "billingManager.saleId: " + BillingManager.dealState);
			if(BillingManager.notifySale && AppPrefs.lastShowedNotifySaleId != BillingManager.dealState) {
				// The id is stored before the notification is built, so each dealState triggers the
				// notification at most once, even if building it fails.
				AppPrefs.lastShowedNotifySaleId = BillingManager.dealState;
				Log.e("102500", "show notify sale");
				String saleEndTxt = "";
				try {
					Date saleEndDt = new Date(BillingManager.saleEnd);
					// If formatting fails, the notification text ends with an empty date.
					saleEndTxt = DateFormat.getDateInstance(DateFormat.MEDIUM).format(saleEndDt);
				} catch(Exception e) {
					
				}
				// With fullPrice 10.0 and promoFullPrice 7.5, this is round(2.5 * 100 / 10) = 25.
				int discountPercent = Math.round(((AppConstants.fullPrice - BillingManager.promoFullPrice) * 100) / AppConstants.fullPrice);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, AppConstants.saleReminderIdKey)
					.setSmallIcon(2131231040)
					.setContentTitle(activity.getResources().getString(R.string.app_sales_title_alert) + ": " +
							    (activity.getResources().getString(R.string.app_item_disable_ads_forever) + " -" + discountPercent + "%"))
					.setContentText(activity.getResources().getString(R.string.app_sales_discount_text) + " " + saleEndTxt)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(activity.getResources().getString(R.string.app_sales_discount_text) + " " + saleEndTxt))
					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setShowWhen(true)
					.setAutoCancel(true);
				NotificationManagerCompat nm = NotificationManagerCompat.from(activity);
				// Using dealState as the notification id means a second notify with the same id
				// replaces the first.
				nm.notify(BillingManager.dealState, builder.build());
			}
		}
		
		// Because of short-circuit evaluation, showDeveloperAlert is not called when alertDisabled
		// is true. The rest of the chain runs only when the alert is disabled or that call returns
		// false.
		if(main.preferences.alertDisabled ||
		   !PageActions.showDeveloperAlert()) {
			
			// Days since first launch come from long integer division, so partial days are
			// dropped: 3 days and 23 hours counts as 3. The sale alert takes priority over
			// everything below and needs the sale to be active in this run.
			if(!AppPrefs.lastPurchaseState && !AppPrefs.dontShowSale && Math.round((System.currentTimeMillis() - AppPrefs.firstLaunch) / (24 * 60 * 60 * 1000)) >= AppPrefs.showSaleAfterDays && saleShown) {
				PageActions.showSaleAlert(activity);
			} else {
				// The cross promo qualifies only when all seven of its text fields are non-null
				// and non-empty.
				boolean showCross = !AppPrefs.dontShowCross &&
									Math.round((System.currentTimeMillis() - AppPrefs.firstLaunch) / (24 * 60 * 60 * 1000)) >= AppPrefs.showCrossAfterDays &&
									main.crossPromo.app != null &&
									main.crossPromo.description != null &&
									main.crossPromo.link != null &&
									main.crossPromo.icon != null &&
									main.crossPromo.screen1 != null &&
									main.crossPromo.screen2 != null &&
									main.crossPromo.screen3 != null &&
									main.crossPromo.app.length() > 0 &&
									main.crossPromo.description.length() > 0 &&
									main.crossPromo.link.length() > 0 &&
									main.crossPromo.icon.length() > 0 &&
									main.crossPromo.screen1.length() > 0 &&
									main.crossPromo.screen2.length() > 0 &&
									main.crossPromo.screen3.length() > 0;
				if(showCross) {
					// The repeat interval depends on whether the last cross promo was clicked.
					// With showCrossEveryStandard 3, at least 259,200,000 ms must have passed
					// since lastShowCrossDate. The 24L factors keep the multiplication in long
					// arithmetic.
					if(AppPrefs.crossSucessfulClick) {
						showCross = System.currentTimeMillis() - AppPrefs.lastShowCrossDate >= AppPrefs.showCrossEveryIfSucessful * 24L * 60L * 60L * 1000L;
					} else {
						showCross = System.currentTimeMillis() - AppPrefs.lastShowCrossDate >= AppPrefs.showCrossEveryStandard * 24L * 60L * 60L * 1000L;
					}
				}
				
				if(showCross) {
					PageActions.showCrossPromoDialog();
				} else if(!PageActions.showRatePromo(context, false)) {
					boolean packageDialogShown = false;
					// The buy dialog needs no recorded purchase, enough days since first launch,
					// and strictly more than showBuyEvery days since it was last shown.
					if(!AppPrefs.lastPurchaseState &&
						Math.round((System.currentTimeMillis() - AppPrefs.firstLaunch) / (24 * 60 * 60 * 1000)) >= AppPrefs.showBuyAfterDays &&
						System.currentTimeMillis() - AppPrefs.lastShowBuyDate > (AppPrefs.showBuyEvery * 24L * 60L * 60L * 1000L)) {
						
						BillingManager.showBuyDialog(activity);
						packageDialogShown = true;
					}
					
					// The update alert is skipped whenever the buy dialog was shown in the same
					// call, so the two never appear together.
					if(!packageDialogShown &&
						!AppPrefs.dontShowUpdate &&
						Math.round((System.currentTimeMillis() - AppPrefs.firstLaunch) / (24 * 60 * 60 * 1000)) >= AppPrefs.showUpdateAfterDays &&
						currentVersion > 101 &&
						(System.currentTimeMillis() - AppPrefs.lastShowUpdateDate > (AppPrefs.showUpdateEvery * 24L * 60L * 60L * 1000L))) {
						
						PageActions.showUpdateAlert();
					}
				}
			}
		}
	}
	
	/**
	 * startTime comes from the caller, so the 7-second window in showAlerts begins at the moment
	 * the caller records, not when the task executes.
	 */
	UpdateCheckTask(Activity currentActivity, Context currentContext, long creationTime) {
		this.activity = currentActivity;
		this.context = currentContext;
		this.startTime = creationTime;
	}
}
