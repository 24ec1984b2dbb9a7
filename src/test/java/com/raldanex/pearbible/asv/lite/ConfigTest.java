/*
 * Checks the remote config flow: each test serves a copy of stubs/www whose config has chosen tag
 * values, starts the app, and waits for the config to be fetched, kept as check.txt in the
 * databases folder, and parsed into AppPrefs, main.crossPromo, main.preferences and
 * BillingManager. The notice the app picks from it (cross promotion, developer alert or sale) is
 * then read from the latest dialog. setUp resets the install, starts the providers and replaces
 * main's static crossPromo and preferences so nothing parsed in an earlier test carries over.
 * Dialogs are counted with ShadowDialog: the first-launch suggestion is one of them, so a count of
 * 1 means no notice.
 */
package com.raldanex.pearbible.asv.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppConstants;
import app.core.AppPrefs;
import app.core.BillingManager;
import stubs.server.DownloadServer;

/** Job 16: the config is fetched from the stub server, parsed, and the notice due is shown. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/**
	 * Milliseconds in one day, used to shift dates and to backdate the install.
	 */
	static final long DAY = 86400000L;
	/**
	 * Path of the config under the server root; the same relative path is overwritten in the
	 * served copy.
	 */
	static final String CONFIG = "restricted/cross/asv_cross.txt";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		AppRun.freshInstall();
		AppRun.startProviders();
		AppRun.installedAt(System.currentTimeMillis());
		main.crossPromo = new main.CrossPromoInfo();
		main.preferences = new main.Preferences();
	}

	static String day(int fromToday) {
		// Formats now plus the given number of days as dd.MM.yyyy; day(-1) is yesterday. The int
		// is multiplied by the long DAY, so the product is long.
		return new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + fromToday * DAY));
	}

	/** The stock config with the given tags' values replaced (tag, value, tag, value ...); a null value drops the tag. */
	static String config(String... tagValues) throws Exception {
		String text = new String(Files.readAllBytes(new File("stubs/www", CONFIG).toPath()), StandardCharsets.UTF_8);
		for (int i = 0; i < tagValues.length; i += 2) {
			String tag = tagValues[i], value = tagValues[i + 1];
			// Only the first occurrence of each tag is replaced, and only when its content holds
			// no '<'; an absent tag leaves the text unchanged. The value is used as a regex
			// replacement, so it must hold no '$' or backslash. Example: ("check_every", "3")
			// turns <check_every>…</check_every> into <check_every>3</check_every>.
			text = text.replaceFirst("<" + tag + ">[^<]*</" + tag + ">", value == null ? "" : "<" + tag + ">" + value + "</" + tag + ">");
		}
		return text;
	}

	/** Serves a copy of stubs/www whose config has the given tag values. */
	DownloadServer serve(String... tagValues) throws Exception {
		// Every file of stubs/www is copied to the temporary folder at the same relative path;
		// mkParent makes the destination folder first because Files.copy does not create it.
		Path www = tmp.newFolder("www").toPath(), stock = new File("stubs/www").toPath();
		try (Stream<Path> files = Files.walk(stock)) {
			for (Path f : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(f))
					Files.createDirectories(Files.copy(f, mkParent(www.resolve(stock.relativize(f)))).getParent());
		}
		// Only the config differs from the stock tree.
		Files.write(www.resolve(CONFIG), config(tagValues).getBytes(StandardCharsets.UTF_8));
		return DownloadServer.start(www.toFile());
	}

	static Path mkParent(Path p) throws Exception {
		Files.createDirectories(p.getParent());
		return p;
	}

	/** Starts the app and waits for the notice after the first-launch suggestion. */
	static Dialog startAndWaitForNotice() {
		AppRun.start();
		// More than one dialog means a notice was shown after the suggestion; the latest dialog is
		// that notice.
		AppRun.waitFor(() -> ShadowDialog.getShownDialogs().size() > 1);
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for Picasso to put an image into the view (its batch delay runs on the paused clock). */
	static void waitForImage(ImageView view) {
		AppRun.waitFor(() -> {
			// Each poll advances the paused main-looper clock by 50 ms so the delayed batch can
			// post; the wait ends once a drawable is set.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return view.getDrawable() != null;
		});
	}

	@Test
	public void aServedCrossPromotionIsFetchedOverHttpsAndShownWithItsImages() throws Exception {
		// Backdated by two days, since a fresh install gets no notice on its first day (see the
		// last test).
		AppRun.installedAt(System.currentTimeMillis() - 2 * DAY);
		try (DownloadServer server = serve("check_every", "3")) {
			AlertDialog cross = (AlertDialog) startAndWaitForNotice();
			String check = new String(Files.readAllBytes(new File(AppConstants.databasePath, "check.txt").toPath()), StandardCharsets.UTF_8);
			// The stored check.txt must equal the served config exactly.
			assertEquals(config("check_every", "3"), check);
			assertTrue(AppPrefs.lastSucessfulDownloadDate > 0);
			assertEquals(3, AppPrefs.downloadEvery);
			assertEquals("Sample Reader", ((TextView) cross.findViewById(R.id.app)).getText().toString());
			assertEquals(1, AppPrefs.lastShowedCrossId);
			for (int id : new int[] { R.id.icon, R.id.screen1, R.id.screen2, R.id.screen3 })
				waitForImage((ImageView) cross.findViewById(id));
		}
	}

	@Test
	public void aServedDeveloperAlertIsShownOnceWithItsImage() throws Exception {
		// The alert window runs from yesterday to tomorrow, so today is inside it; with
		// show_cross_alert_after_days at 0 the install need not be backdated.
		try (DownloadServer server = serve("alert_disabled", "false", "alert_id", "7", "alert_start", day(-1), "alert_end", day(1),
				"show_cross_alert_after_days", "0")) {
			AlertDialog alert = (AlertDialog) startAndWaitForNotice();
			assertEquals("This is a sample notice from the download server.", ((TextView) alert.findViewById(R.id.text)).getText().toString());
			assertEquals(7, AppPrefs.lastShowedAlertId);
			ImageView image = alert.findViewById(R.id.image);
			assertEquals(View.VISIBLE, image.getVisibility());
			waitForImage(image);
			// the alert took this run: no cross promotion beside it
			assertEquals(2, ShadowDialog.getShownDialogs().size());
		}
	}

	@Test
	public void aServedSaleNotifiesOnItsChannelAndShowsTheSaleAlert() throws Exception {
		AppRun.installedAt(System.currentTimeMillis() - 2 * DAY);
		try (DownloadServer server = serve("sale_disabled", "false", "sale_id", "5", "sale_notify", "true",
				"sale_start", day(-1), "sale_end", day(1))) {
			Dialog sale = startAndWaitForNotice();
			assertNotNull(sale.findViewById(R.id.sales_alert_new_price));
			assertEquals(5, BillingManager.dealState);
			assertEquals(5, AppPrefs.lastShowedSaleId);
			assertEquals(5, AppPrefs.lastShowedNotifySaleId);
			// The sale must have created its channel and posted exactly one notification on it,
			// whose small icon resolves to a drawable.
			NotificationManager nm = (NotificationManager) main.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			assertNotNull(nm.getNotificationChannel(AppConstants.saleReminderIdKey));
			List<Notification> posted = shadowOf(nm).getAllNotifications();
			assertEquals(1, posted.size());
			assertEquals(AppConstants.saleReminderIdKey, posted.get(0).getChannelId());
			assertNotNull(main.appContext.getDrawable(posted.get(0).getSmallIcon().getResId()));
		}
	}

	/**
	 * Local midnight of the day n days from today; the parsed start and end dates are compared
	 * with it, so they must be local days rather than UTC instants.
	 */
	static long midnight(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void datesAreLocalDaysAndANoticeOutsideItsWindowGivesWayToTheNext() throws Exception {
		// a sale not yet started, an alert whose end day is today (the end day is outside)
		try (DownloadServer server = serve("sale_disabled", "false", "sale_notify", "true", "sale_start", day(1), "sale_end", day(3),
				"alert_disabled", "false", "alert_start", day(-1), "alert_end", day(0), "show_cross_alert_after_days", "0")) {
			// Neither the sale nor the alert is due, so the next notice, the cross promotion with
			// its screenshots, is shown.
			Dialog next = startAndWaitForNotice();
			assertNotNull(next.findViewById(R.id.screen1));
			assertEquals(midnight(1), BillingManager.saleStart);
			assertEquals(midnight(3), BillingManager.saleEnd);
			assertEquals(midnight(-1), main.preferences.alertStart);
			assertEquals(midnight(0), main.preferences.alertEnd);
			// -1 means the alert was never shown, and no notification was posted because the sale
			// has not started.
			assertEquals(-1, AppPrefs.lastShowedAlertId);
			assertEquals(0, shadowOf((NotificationManager) main.appContext.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		}
	}

	@Test
	public void anInvalidConfigIsDeletedAndSetsNothing() throws Exception {
		File check = new File(AppConstants.databasePath, "check.txt");
		// Dropping alert_end makes the config invalid: it must be deleted and none of its values
		// used, so downloadEvery stays 14 instead of the served 3, crossPromo stays empty and only
		// the suggestion dialog appears.
		try (DownloadServer server = serve("check_every", "3", "show_cross_alert_after_days", "0", "alert_end", null)) {
			AppRun.start();
			AppRun.waitFor(() -> AppPrefs.lastSucessfulDownloadDate > 0 && !check.exists());
			assertEquals(14, AppPrefs.downloadEvery);
			assertNull(main.crossPromo.app);
			assertEquals(1, ShadowDialog.getShownDialogs().size());
		}
	}

	@Test
	public void aDroppedOrStalledDownloadKeepsTheLastConfig() throws Exception {
		File check = new File(AppConstants.databasePath, "check.txt");
		byte[] served = config("check_every", "7").getBytes(StandardCharsets.UTF_8);
		// Two rounds: a transfer dropped halfway, then a stalled one (upTo -1). Each starts clean
		// with a kept check.txt whose check_every is 5.
		for (int upTo : new int[] { served.length / 2, -1 }) {
			AppRun.freshInstall();
			main.crossPromo = new main.CrossPromoInfo();
			check.getParentFile().mkdirs();
			Files.write(check.toPath(), config("check_every", "5").getBytes(StandardCharsets.UTF_8));
			try (java.io.Closeable server = AppRun.serveTls(443, served, upTo)) {
				AppRun.start();
				// the download ends (a stalled read times out) and the update check reads the kept file
				AppRun.waitFor(() -> main.crossPromo.app != null);
			}
			// The kept value 5 is used, not the served 7, and no successful download date is
			// recorded.
			assertEquals(5, AppPrefs.downloadEvery);
			assertEquals(-1, AppPrefs.lastSucessfulDownloadDate);
		}
	}

	@Test
	public void aFreshInstallGetsNoNoticeOnItsFirstDay() throws Exception {
		try (DownloadServer server = serve()) {
			AppRun.start();
			AppRun.waitFor(() -> main.crossPromo.app != null);
			long parsed = System.currentTimeMillis();
			// Waits one more real second after the parse, so a notice would have had time to
			// appear.
			AppRun.waitFor(() -> System.currentTimeMillis() - parsed > 1000);
			assertTrue(System.currentTimeMillis() - AppPrefs.firstLaunch < DAY);
			assertEquals(1, ShadowDialog.getShownDialogs().size());
		}
	}
}
