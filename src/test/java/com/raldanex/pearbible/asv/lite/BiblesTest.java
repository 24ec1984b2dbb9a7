/*
 * Drives the book list of the main activity under Robolectric, from a fresh install whose
 * first-launch suggestion dialog is showing; every test but the first dismisses it before tapping
 * rows. Rows are found by key in main.visibleBooks and clicked through the list's adapter. Results
 * are read back from main's static fields (downloading, currentBook, viewMode, headlines) and from
 * the file the bible lands in. holdTasks blocks AsyncTask's serial executor so an install or
 * download can be seen mid-flight, and the hold is released in a finally block before waiting for
 * main.downloading to clear. Downloads come from a stub server on stubs/www or from
 * AppRun.serveTls.
 */
package com.raldanex.pearbible.asv.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConstants;
import stubs.server.DownloadServer;

/** Job 2: the book list, the first-launch suggestion, bundled install, download, delete. */
@RunWith(RobolectricTestRunner.class)
public class BiblesTest {

	/**
	 * BUNDLED is built from the app's raw resources (the two raw_db_asv_ chunks are summed against
	 * its length below); SERVED is fetched from the restricted folder of the download server.
	 */
	static final String BUNDLED = "pearbible_asv.db", SERVED = "pearbible_en_demo.db";

	ActivityController<main> controller;
	main activity;

	@Before
	public void setUp() {
		// The install state is reset and dated now before the activity starts, so the start is
		// seen as a first launch; main's fields are static, so a cancel flag left by an earlier
		// test is cleared as well.
		AppRun.freshInstall();
		AppRun.installedAt(System.currentTimeMillis());
		main.downloadCancelled = false;
		controller = AppRun.start();
		activity = controller.get();
		// Runs the work posted by the activity's start, including the suggestion dialog the first
		// test reads straight away.
		shadowOf(Looper.getMainLooper()).idle();
		// the phone has room for a bible (Robolectric's StatFs reports 0 free bytes unless told)
		ShadowStatFs.registerStats(AppConstants.userPrefix, 100000, 100000, 100000);
		// Both folders get stats because the bible may be written to either one (see file()).
		ShadowStatFs.registerStats(AppConstants.databasePath, 100000, 100000, 100000);
	}

	/**
	 * Linear search of the shown books by key; a missing key fails with the key as the message.
	 */
	static int row(String key) {
		for (int i = 0; i < main.visibleBooks.length; i++)
			if (main.visibleBooks[i].key.equals(key))
				return i;
		throw new AssertionError(key);
	}

	/**
	 * Binds a fresh row view through the adapter (no convertView) and passes it with the position
	 * and the adapter's id to performItemClick, so the list's click listener runs as for a real
	 * tap without a laid-out list.
	 */
	static void tapRow(String key) {
		int pos = row(key);
		ListView list = main.bibleList;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
	}

	/**
	 * Each call binds a new view, so it shows the row's state (progress bar, percent text) at the
	 * moment of the call.
	 */
	static View rowView(String key) {
		return main.bibleList.getAdapter().getView(row(key), null, main.bibleList);
	}

	/** The bible's file where BibleDatabase looks: the user folder, else the internal databases folder. */
	static File file(String key) {
		File sd = new File(AppConstants.userPrefix, key);
		// A copy in the user folder wins even if an internal copy also exists.
		return sd.exists() ? sd : new File(AppConstants.databasePath, key);
	}

	/** Holds the AsyncTask queue, so a task started now is seen running until the returned latch opens. */
	static CountDownLatch holdTasks() {
		CountDownLatch hold = new CountDownLatch(1);
		// The runnable occupies the serial executor, so every AsyncTask submitted after it queues
		// until countDown; an interrupt also ends the wait.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		return hold;
	}

	static String[] headlineNames() {
		String[] names = new String[main.headlines.length];
		for (int i = 0; i < names.length; i++)
			names[i] = main.headlines[i].name;
		return names;
	}

	static void assertOpened(String key) {
		// Waits for the install flag first, because opening happens after the install task ends.
		// viewMode 0 is the top of the headline tree, which for the sample bible lists the two
		// testaments.
		AppRun.waitFor(() -> !main.downloading);
		assertEquals(key, main.currentBook.key);
		assertEquals(key, app.core.AppPrefs.curDbName);
		assertEquals(0, main.viewMode);
		assertNotEquals(BibleDatabase.LookupResult.NOT_FOUND_OR_CORRUPTED, main.bookStore.getLookupResult());
		assertArrayEquals(new String[] { "Old Testament", "New Testament" }, headlineNames());
		assertEquals(View.VISIBLE, main.headlineList.getVisibility());
	}

	static void dismissSuggestion() {
		// Does nothing when no dialog was shown or it is already closed, so it can be called in
		// any test.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			d.dismiss();
	}

	@Test
	public void firstLaunchSuggestsTheLocalBibleAndItsOkInstallsIt() {
		AlertDialog suggestion = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(suggestion.isShowing());
		String text = ((TextView) suggestion.findViewById(R.id.downloadBookText)).getText().toString();
		assertTrue(text, text.contains("Sample Bible, ASV"));
		// The hold is placed before OK is clicked, so the install task stays queued and
		// main.downloading can be seen true.
		CountDownLatch hold = holdTasks();
		try {
			suggestion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// the one download flag: a tap on another row waits for this install
			assertTrue(main.downloading);
			// A tap on another row during the install only shows the wait toast; the last assert
			// confirms SERVED was never fetched.
			tapRow(SERVED);
			assertEquals(activity.getString(R.string.app_message_wait_until_loading), ShadowToast.getTextOfLatestToast());
		} finally {
			// Released in finally so a failed assert does not leave the executor blocked.
			hold.countDown();
		}
		assertOpened(BUNDLED);
		assertFalse(file(SERVED).exists());
	}

	@Test
	public void launchesAfterTheFirstSuggestNothing() {
		dismissSuggestion();
		controller.pause().stop().destroy();
		main.splashShown = false; // the app's next process
		AppRun.start();
		shadowOf(Looper.getMainLooper()).idle();
		// getShownDialogs counts every dialog shown in this test, so 1 is the first launch's
		// suggestion alone: the second start showed none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void tappingTheBundledRowJoinsItsChunksAndOpensIt() throws Exception {
		dismissSuggestion();
		tapRow(BUNDLED);
		// The progress bar is checked right after the tap, before the install has run.
		assertEquals(View.VISIBLE, rowView(BUNDLED).findViewById(R.id.progressBar).getVisibility());
		assertOpened(BUNDLED);
		// The installed file must be exactly the two raw chunks joined: its length is the sum of
		// their stream sizes.
		long size = 0;
		for (int i = 0; i < 2; i++)
			size += activity.getResources().openRawResource(activity.getResources().getIdentifier("raw_db_asv_" + i, "raw", activity.getPackageName())).available();
		assertEquals(size, file(BUNDLED).length());
		assertEquals(View.GONE, rowView(BUNDLED).findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void tappingTheServedRowDownloadsItWithProgressAndACancelDialog() throws Exception {
		dismissSuggestion();
		try (DownloadServer server = DownloadServer.start(new File("stubs/www"))) {
			// Held so the download stays pending while the row's progress and the cancel dialog
			// are checked.
			CountDownLatch hold = holdTasks();
			try {
			tapRow(SERVED);
			View running = rowView(SERVED);
			assertEquals(View.VISIBLE, running.findViewById(R.id.progressBar).getVisibility());
			assertTrue(((TextView) running.findViewById(R.id.bible_row_additional)).getText().toString().endsWith("% "));
			// A second tap on the row being downloaded asks to cancel, in an androidx dialog
			// unlike the platform one used for the suggestion.
			tapRow(SERVED);
			androidx.appcompat.app.AlertDialog cancel = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(cancel.isShowing());
			cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			} finally {
				hold.countDown();
			}
			// After the cancel, nothing is kept and the app stays on the book list (viewMode -1).
			AppRun.waitFor(() -> !main.downloading);
			assertFalse(file(SERVED).exists());
			assertEquals(-1, main.viewMode);

			// The server is still up, so a retry completes and the file matches the served one
			// byte for byte in length.
			tapRow(SERVED);
			assertOpened(SERVED);
			assertEquals(new File("stubs/www/restricted/" + SERVED).length(), file(SERVED).length());
		}
	}

	@Test
	public void noFreeSpaceStopsTheInstallAndSaysHowMuchIsLeft() {
		dismissSuggestion();
		// Zero free and available blocks on both folders, so the size check fails before anything
		// is written and the toast reports 0 MB.
		ShadowStatFs.registerStats(AppConstants.userPrefix, 100000, 0, 0);
		ShadowStatFs.registerStats(AppConstants.databasePath, 100000, 0, 0);
		tapRow(BUNDLED);
		AppRun.waitFor(() -> !main.downloading);
		assertEquals("Not enough free space: 0 MB available", ShadowToast.getTextOfLatestToast());
		assertFalse(file(BUNDLED).exists());
		assertEquals(-1, main.viewMode);
	}

	@Test
	public void aDownloadWithTheServerStoppedShowsTheDownloadError() {
		dismissSuggestion();
		// No server is started here, so the connection fails; the row's own downloading flag must
		// be cleared too.
		tapRow(SERVED);
		AppRun.waitFor(() -> !main.downloading);
		assertEquals(activity.getString(R.string.app_message_download_error), ShadowToast.getTextOfLatestToast());
		assertFalse(file(SERVED).exists());
		assertEquals(-1, main.viewMode);
		assertFalse(main.visibleBooks[row(SERVED)].isDownloading);
	}

	@Test
	public void aDownloadComesOverHttpsAndADroppedOneIsNotKept() throws Exception {
		dismissSuggestion();
		byte[] db = java.nio.file.Files.readAllBytes(new File("stubs/www/restricted/" + SERVED).toPath());
		// Port 443 makes the download HTTPS; only the first half of the file is sent, so the
		// dropped transfer must end in the download error with no partial file left.
		try (java.io.Closeable server = AppRun.serveTls(443, db, db.length / 2)) {
			tapRow(SERVED);
			AppRun.waitFor(() -> !main.downloading);
		}
		assertEquals(activity.getString(R.string.app_message_download_error), ShadowToast.getTextOfLatestToast());
		assertFalse(file(SERVED).exists());
		assertEquals(-1, main.viewMode);
		// the whole file, served over HTTPS alone
		try (java.io.Closeable server = AppRun.serveTls(443, db, db.length)) {
			tapRow(SERVED);
			assertOpened(SERVED);
		}
	}

	/** Back to the book list, long-press the bible's row, pick Delete (id 30000), tick or not the user data box, Yes. */
	void deleteFromContextMenu(String key, boolean userData) {
		// Back from the headline tree (viewMode 0) to the book list, where the context menu is
		// offered.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(-1, main.viewMode);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.bibleList;
		// getChildAt counts from the first visible row, so the adapter position is shifted by it;
		// the call returns true only if a menu was shown.
		assertTrue(list.showContextMenuForChild(list.getChildAt(row(key) - list.getFirstVisiblePosition())));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, menu.getListView().getCount());
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.app_message_deletebook), ((TextView) confirm.findViewById(R.id.text)).getText().toString());
		((CheckBox) confirm.findViewById(R.id.checkbox)).setChecked(userData);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteFromTheContextMenuWithAndWithoutUserData() {
		dismissSuggestion();
		tapRow(BUNDLED);
		assertOpened(BUNDLED);
		// The book id is taken from the first open and reused after the reinstall for the second
		// check.
		long book = main.currentBook.id;
		main.noteStore.saveNote(book, 7, 0, "a note", null, false);
		// Without the box ticked the file goes but the note stays; after installing again and
		// deleting with the box ticked, the note is gone too.
		deleteFromContextMenu(BUNDLED, false);
		assertFalse(file(BUNDLED).exists());
		assertTrue(main.noteStore.hasNote(book, 7, 0));

		tapRow(BUNDLED);
		assertOpened(BUNDLED);
		deleteFromContextMenu(BUNDLED, true);
		assertFalse(file(BUNDLED).exists());
		assertFalse(main.noteStore.hasNote(book, 7, 0));
	}
}
