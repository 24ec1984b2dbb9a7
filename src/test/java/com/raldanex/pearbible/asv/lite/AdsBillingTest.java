package com.raldanex.pearbible.asv.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppConstants;
import app.core.AppPrefs;
import stubs.server.DownloadServer;

/**
 * Jobs 17 (remove ads: billing answers "not purchased" here, the buy dialog) and 18 (banner,
 * interstitial, rewarded ads through the stand-in SDK), from the app's start. The code reads the
 * wall clock, so the 30-minute and 60-second rules are moved through the code's own time fields.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsBillingTest {

	private static final long MIN = 60L * 1000;
	private ActivityController<main> app;

	@Before
	public void setUp() throws Exception {
		AppRun.freshInstall();
		// A fresh process: AdController keeps its banner, loaded ads and load times in statics.
		for (Field f : AdController.class.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
			f.setAccessible(true);
			Class<?> t = f.getType();
			f.set(null, t == boolean.class ? (Object) false : t == long.class ? (Object) 0L : null);
		}
	}

	private void start() {
		app = AppRun.start();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
		idle();
	}

	private static void tapHeadline(int pos) {
		click(main.headlineList, pos);
	}

	private static void tapDrawer(String item) {
		ListView list = AppSettings.drawerLayout.findViewById(R.id.left_drawer);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (item.equals(list.getAdapter().getItem(i))) {
				click(list, i);
				return;
			}
		fail("no drawer item " + item);
	}

	/** Opens the Sample Bible and walks testament, book and chapter down to the pager. */
	private static void openChapter() {
		AppRun.openSampleBible();
		idle();
		tapHeadline(0);
		tapHeadline(0);
		tapHeadline(0);
		assertEquals(3, main.viewMode);
	}

	private static void turnPage() {
		main.pager.setCurrentItem(main.pager.getCurrentItem() + 1, false);
		idle();
	}

	/** Moves one of AdController's private time fields back, as if that much time had passed. */
	private static void rewind(String field, long ms) throws Exception {
		Field f = AdController.class.getDeclaredField(field);
		f.setAccessible(true);
		f.setLong(null, f.getLong(null) - ms);
	}

	private static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	private static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static String dialogText() {
		Dialog d = shownDialog();
		return d == null ? "" : texts(d.getWindow().getDecorView());
	}

	private static void pressButton(int which) {
		Dialog d = shownDialog();
		if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(which).performClick();
		else ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
		idle();
	}

	private static View pageView(int id) {
		for (int i = 0; i < main.pager.getChildCount(); i++) {
			View v = main.pager.getChildAt(i).findViewById(id);
			if (v != null) return v;
		}
		throw new AssertionError("no page");
	}

	private static boolean bannerShown() {
		RelativeLayout ad = adLayout();
		return ad.getVisibility() == View.VISIBLE && ad.getChildCount() == 1 && ad.getChildAt(0) instanceof AdView
				&& texts(ad).contains("Ad");
	}

	private static RelativeLayout adLayout() {
		return main.layoutMain.findViewById(R.id.ad_layout);
	}

	@Test
	public void unpaidStartTurnsAdsOnAndBannerShows() {
		start();
		// Billing has no service here: the purchase check answers "not purchased" and ads go on.
		assertFalse(AppPrefs.lastPurchaseState);
		assertTrue(AdController.isAdsEnabled());
		// On the book list of a first launch the banner waits (launches > 2 or an open bible).
		assertFalse(bannerShown());
		openChapter();
		assertTrue(bannerShown());
		// The page bar offers the reward and the buy buttons while ads run.
		assertEquals(View.VISIBLE, pageView(R.id.ll_reward).getVisibility());
		assertEquals(View.VISIBLE, pageView(R.id.ll_buy).getVisibility());
		// The state the check left is what the prefs keep.
		app.pause();
		assertFalse(app.get().getSharedPreferences("PearBiblePrefs_v2", 0).getBoolean("prefsLastPurchaseState", true));
	}

	@Test
	public void interstitialAfterWaitDialogAtMostEveryThirtyMinutes() throws Exception {
		start();
		AppRun.openSampleBible();
		tapHeadline(0); // refreshAds loads the interstitial
		tapHeadline(0); // the next change finds it loaded and due: the wait dialog comes first
		assertTrue(dialogText().contains("Please wait"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(0, AppPrefs.prevInterstitialShowed);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long shown = AppPrefs.prevInterstitialShowed;
		assertTrue(System.currentTimeMillis() - shown < MIN);
		assertNull("the wait dialog closes with the ad", shownDialog());

		// Within 60 s of the last load attempt no new one starts; after it, the chapter tap loads one.
		rewind("lastInterstitialLoadTime", 2 * MIN);
		tapHeadline(0);
		assertEquals(3, main.viewMode);
		turnPage();
		assertNull("29 minutes since the last one: no interstitial", shownDialog());
		AppPrefs.prevInterstitialShowed -= 29 * MIN;
		turnPage();
		assertNull(shownDialog());
		AppPrefs.prevInterstitialShowed -= 2 * MIN;
		turnPage();
		assertTrue(dialogText().contains("Please wait"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertTrue(AppPrefs.prevInterstitialShowed > shown);
		// The shown ad is used up: the next page change has nothing to show until a new load.
		AppPrefs.prevInterstitialShowed -= 31 * MIN;
		turnPage();
		assertNull(shownDialog());
	}

	@Test
	public void bannerRewardHidesBannerForThirtyMinutes() {
		start();
		openChapter();
		assertTrue(bannerShown());
		pageView(R.id.ll_reward).performClick();
		idle();
		assertTrue(dialogText().contains(app.get().getString(R.string.app_rewarded_banner_attention)));
		pressButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(bannerShown());
		assertEquals(View.GONE, adLayout().getVisibility());
		assertTrue(AdController.isRecentlyDismissed());
		AppPrefs.rewardedBannerLastShowed -= 29 * MIN;
		turnPage();
		assertFalse(bannerShown());
		AppPrefs.rewardedBannerLastShowed -= 2 * MIN;
		turnPage();
		assertTrue("after 30 minutes the banner is back", bannerShown());
	}

	@Test
	public void rewardsByTypeUnlockSearchFontsAndBackgrounds() throws Exception {
		start();
		AppRun.openSampleBible();
		tapHeadline(0);
		// AppPrefs.load() grants these three at every start (the code's own choice); cleared, the
		// features go behind a rewarded ad as their callers say.
		AppPrefs.rewardedSearch = AppPrefs.rewardedFont = AppPrefs.rewardedBackground = false;

		// 3: search, from the drawer. "No" gives nothing, "Yes" plays the ad and unlocks it.
		tapDrawer(AppSettings.ITEM_REWARDED);
		assertTrue(dialogText().contains(app.get().getString(R.string.app_rewarded_search_attention)));
		pressButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(AppPrefs.rewardedSearch);
		tapDrawer(AppSettings.ITEM_REWARDED);
		pressButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppPrefs.rewardedSearch);
		assertFalse("the banner reward is another one", AdController.isRecentlyDismissed());

		// 1: fonts, from the font dialog's face list. The watched ad is used up and the next load
		// waits 60 s: "Yes" before a new load gives nothing.
		tapDrawer(AppSettings.ITEM_FONT);
		shownDialog().findViewById(R.id.fontFaceClicker).performClick();
		idle();
		ListView faces = shownDialog().findViewById(R.id.menuView);
		int caveat = 0;
		while (!"Caveat".equals(faces.getAdapter().getItem(caveat))) caveat++;
		click(faces, caveat);
		assertTrue(dialogText().contains(app.get().getString(R.string.app_rewarded_fonts_attention)));
		pressButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(AppPrefs.rewardedFont);
		rewind("lastRewardedLoadTime", 2 * MIN);
		AdController.refreshAds();
		idle();
		click(faces, caveat);
		pressButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppPrefs.rewardedFont);
		assertFalse(AppPrefs.rewardedBackground);

		// 2: backgrounds, from the settings screen's background chooser.
		rewind("lastRewardedLoadTime", 2 * MIN);
		AdController.refreshAds();
		idle();
		tapDrawer(AppSettings.ITEM_SETTINGS);
		Intent prefs = shadowOf(app.get()).getNextStartedActivity();
		PrefsActivity settings = org.robolectric.Robolectric.buildActivity(PrefsActivity.class, prefs).setup().get();
		click(settings.findViewById(R.id.prefsList), 8);
		ListView backgrounds = shownDialog().findViewById(R.id.menuView);
		click(backgrounds, java.util.Arrays.asList(settings.getResources().getStringArray(R.array.fThemePrefsValues)).indexOf("linen_01"));
		assertTrue(dialogText().contains(app.get().getString(R.string.app_rewarded_bg_attention)));
		pressButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppPrefs.rewardedBackground);
	}

	@Test
	public void saleFromConfigShowsSaleAlertAndStruckPrices() throws Exception {
		// The download server's config with a sale running from yesterday to the day after tomorrow.
		File www = Files.createTempDirectory("www").toFile();
		File cfg = new File(www, "restricted/cross/asv_cross.txt");
		cfg.getParentFile().mkdirs();
		SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
		long now = System.currentTimeMillis();
		String text = new String(Files.readAllBytes(Paths.get("stubs/www/restricted/cross/asv_cross.txt")), "UTF-8")
				.replace("<sale_disabled>true", "<sale_disabled>false")
				.replaceAll("<sale_start>[^<]*", "<sale_start>" + day.format(new Date(now - 86400000L)))
				.replaceAll("<sale_end>[^<]*", "<sale_end>" + day.format(new Date(now + 2 * 86400000L)));
		Files.write(cfg.toPath(), text.getBytes("UTF-8"));
		AppRun.installedAt(now - 2 * 86400000L);
		try (DownloadServer server = DownloadServer.start(www)) {
			start();
			AppRun.waitFor(() -> shownDialog() != null && shownDialog().findViewById(R.id.sales_alert_new_price) != null);
		}
		TextView newPrice = shownDialog().findViewById(R.id.sales_alert_new_price);
		assertEquals("$2.49", newPrice.getText().toString());
		pressButton(DialogInterface.BUTTON_POSITIVE);
		String prices = dialogText();
		assertTrue(prices, prices.contains("No ads forever - $3.49 $2.49"));
		assertTrue(prices, prices.contains("No ads for 1 year - $1.99 $1.49"));
		assertTrue(prices, prices.contains("No ads for 1 month - $0.99 $0.79"));
		pressButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(AppPrefs.lastPurchaseState);
		assertTrue(AdController.isAdsEnabled());
	}

	@Test
	public void buyDialogChoicesEndUnpaid() {
		start();
		long before = System.currentTimeMillis();
		tapDrawer(AppSettings.ITEM_BUY);
		String text = dialogText();
		assertTrue(text, text.contains("Remove ads"));
		assertTrue(text, text.contains("No ads forever - $" + AppConstants.fullPrice));
		assertTrue(text, text.contains("No ads for 1 year - $" + AppConstants.yearPrice));
		assertTrue(text, text.contains("No ads for 1 month - $" + AppConstants.monthPrice));
		assertTrue(AppPrefs.lastShowBuyDate >= before);
		// "Forever" is preselected: Buy starts the billing flow, which ends unpaid here.
		pressButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(AppPrefs.lastPurchaseState);
		assertTrue(AdController.isAdsEnabled());
		assertNull(shadowOf(app.get()).getNextStartedActivity());

		// From a page's buy button; a subscription choice ends unpaid too.
		openChapter();
		pageView(R.id.ll_buy).performClick();
		idle();
		shownDialog().findViewById(R.id.disable_month).performClick();
		assertEquals(View.VISIBLE, shownDialog().findViewById(R.id.disable_month_unsubscribe).getVisibility());
		pressButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(AppPrefs.lastPurchaseState);
		assertTrue(AdController.isAdsEnabled());

		// The first choice is the paid app on the store page, not a purchase.
		tapDrawer(AppSettings.ITEM_BUY);
		shownDialog().findViewById(R.id.disable_single_app).performClick();
		pressButton(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=com.raldanex.pearbible.asv"));
		assertFalse(AppPrefs.lastPurchaseState);
	}
}
