package com.raldanex.pearbible.asv.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConstants;
import app.core.AppPrefs;

/** Job 15: the verse-of-the-day widget as the home screen drives it, with the sample bible current. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h240dp")
public class WidgetTest {

	ActivityController<main> running;
	Application app;
	ShadowAppWidgetManager widgets;
	int[] ids;

	@Before
	public void setUp() {
		AppRun.freshInstall();
		running = AppRun.start();
		// the phone has room for the bundled bible
		ShadowStatFs.registerStats(AppConstants.userPrefix, 100000, 100000, 100000);
		ShadowStatFs.registerStats(AppConstants.databasePath, 100000, 100000, 100000);
		AppRun.openSampleBible();
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// two widgets placed on the home screen: onUpdate fills both
		ids = widgets.createWidgets(VerseOfDayWidget.class, R.layout.widget, 2);
	}

	static String shown(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	void click(int widget, int button) {
		widgets.getViewFor(widget).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asserts the widget shows a verse of the sample bible under its "Book C:V" label; returns the label. */
	String assertShowsVerse(int widget) {
		View view = widgets.getViewFor(widget);
		String text = shown(view, R.id.text), label = shown(view, R.id.label);
		Matcher ref = Pattern.compile("(\\w+) (\\d+):(\\d+)").matcher(label);
		assertTrue(label + " | " + text, ref.matches());
		File file = new File(AppConstants.userPrefix, "pearbible_asv.db");
		if (!file.exists())
			file = new File(AppConstants.databasePath, "pearbible_asv.db");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT t.text FROM b_texts t, b_titles c, b_titles b WHERE t._id = c._id"
				+ " AND c.parent_id = b._id AND b.name = ? AND c.order_id = ?",
				new String[] { ref.group(1), String.valueOf(Integer.parseInt(ref.group(2)) - 1) });
		assertTrue(label, c.moveToFirst());
		assertTrue(label + " | " + text, c.getString(0).contains("<span>" + ref.group(2) + ":" + ref.group(3) + "</span> " + text + "</div>"));
		c.close();
		db.close();
		return label + " " + text;
	}

	@Test
	public void eachWidgetShowsAVerseAndRefreshLoadsAnother() {
		assertShowsVerse(ids[0]);
		String before = assertShowsVerse(ids[1]);
		// a random pick may repeat the verse: a few refreshes must bring another
		String after = before;
		for (int i = 0; i < 10 && after.equals(before); i++) {
			click(ids[1], R.id.idw_refresh);
			after = assertShowsVerse(ids[1]);
		}
		assertNotEquals(before, after);
	}

	@Test
	public void copyFillsTheClipboardAndShareOpensAChooserWithTheVerse() {
		View view = widgets.getViewFor(ids[1]);
		String text = shown(view, R.id.text), label = shown(view, R.id.label);
		click(ids[1], R.id.idw_copy);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		String clip = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		assertEquals(text + " " + label, clip.replaceAll("\\s+", " ").trim());
		assertEquals(app.getString(R.string.app_message_widget_verse_copy), ShadowToast.getTextOfLatestToast());
		assertEquals(text, shown(view, R.id.text));
		assertEquals(label, shown(view, R.id.label));

		click(ids[1], R.id.idw_share);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// the button's own pending intent opens the chooser: no broadcast goes to the widget
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			assertNotEquals(AppConstants.actionShare, sent.getAction());
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertNull(send.getComponent());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(clip));
		assertEquals(text, shown(view, R.id.text));
	}

	// Updating one widget leaves the other's verse tap working, with that widget's own verse.
	@Test
	public void eachWidgetsVerseTapCarriesItsOwnVerse() {
		for (int id : ids) {
			click(id, R.id.widget_all);
			Intent tap = shadowOf(app).getNextStartedActivity();
			assertNotNull(tap);
			assertTrue(Html.fromHtml(tap.getStringExtra("RANDOM_VERSE_VERSE")).toString().startsWith(shown(widgets.getViewFor(id), R.id.text)));
		}
	}

	/** Follows the tap's intent into main and checks the pager shows the chapter scrolled to the verse. */
	static void assertOpensAt(Intent tap, main activity) {
		long chapter = Long.parseLong(tap.getStringExtra("RANDOM_VERSE_ID"));
		int verse = Integer.parseInt(tap.getStringExtra("RANDOM_VERSE_VERSE_NUM")) - 1;
		assertEquals(chapter, AppPrefs.recUid);
		assertEquals(3, main.viewMode);
		assertEquals(View.VISIBLE, main.pager.getVisibility());
		assertEquals(chapter, main.verseIds[main.pager.getCurrentItem()]);
		AppRun.waitFor(() -> main.pageAdapter.getPageView((int) chapter) != null
				&& main.pageAdapter.getPageView((int) chapter).findViewById(50000) != null);
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		assertEquals(-1, AppPrefs.lastVerseIndex);
		View page = main.pageAdapter.getPageView((int) chapter);
		ScrollView sv = page.findViewById(R.id.sv);
		int wanted = sv.findViewById(50000 + verse).getTop() + page.findViewById(R.id.header_layout).getHeight();
		int most = sv.getChildAt(0).getHeight() - sv.getHeight();
		assertEquals(Math.min(wanted, most), sv.getScrollY());
	}

	@Test
	public void tappingTheVerseOpensMainThereAlsoOnAColdStart() {
		click(ids[0], R.id.idw_refresh);
		click(ids[0], R.id.widget_all);
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(main.class.getName(), tap.getComponent().getClassName());
		assertEquals("pearbible_asv.db", tap.getStringExtra("RANDOM_VERSE_BIBLE"));
		assertShowsVerse(ids[0]);
		assertTrue(Html.fromHtml(tap.getStringExtra("RANDOM_VERSE_VERSE")).toString().startsWith(shown(widgets.getViewFor(ids[0]), R.id.text)));
		// the app runs behind the home screen
		running.pause().stop();
		assertOpensAt(tap, Robolectric.buildActivity(main.class, tap).setup().get());

		// a cold start (the process was gone): main hands the verse to the splash, which loads the app
		// and opens main with it
		main.splashShown = false;
		main.bookStore = null;
		main.viewMode = -1;
		AppPrefs.recUid = -1;
		main first = Robolectric.buildActivity(main.class, tap).create().get(); // finished in onCreate: not resumed
		assertTrue(first.isFinishing());
		Intent splash = shadowOf(first).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertOpensAt(tap, AppRun.start(splash).get());
	}
}
