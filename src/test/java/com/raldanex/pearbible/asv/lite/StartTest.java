/*
 * Drives the app under Robolectric from a fresh install to the main activity and checks what start
 * builds: the catalogue rows in the book list, the home action bar, the drawer, the pager and the
 * billing manager. It also checks that the image database opens and closes with the activity
 * lifecycle. newProcess, which UserDataTest also calls, resets main's statics so the next
 * AppRun.start behaves like a new process on the same files. clickDrawer finds a drawer row by its
 * label and clicks it, and slide lets the drawer animation run.
 */
package com.raldanex.pearbible.asv.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.core.AppPrefs;

/** Job 1 (start: splash to main) and job 14 (drawer), from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Every test starts here, so the start, drawer and settings tests each begin from the same
		// install state.
		AppRun.freshInstall();
	}

	/** A new process on the same install: the statics are gone, the files stay. */
	static void newProcess() {
		// Only statics are reset and files on disk are kept, so a following start must read
		// settings and stores back from storage. With splashShown false, the next start goes
		// through the splash again.
		main.splashShown = false;
		main.viewMode = -1;
		main.currentBook = null;
		main.downloading = false;
		main.bookStore = null;
		main.noteStore = null;
		main.imageDatabase = null;
	}

	/**
	 * The position comes from drawerItems, so it matches the live adapter's order.
	 * performItemClick needs a row view, which is built fresh with getView. idle lets the posted
	 * click handling finish before the caller asserts.
	 */
	static void clickDrawer(main m, String label) {
		ListView list = m.findViewById(R.id.left_drawer);
		int pos = drawerItems().indexOf(label);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		idle();
	}

	static java.util.List<Object> drawerItems() {
		// Reads the drawer through AppSettings.drawerLayout rather than an activity, so it lists
		// what is offered right now. For example, ITEM_STORAGE is absent until a bible is open.
		ListView list = AppSettings.drawerLayout.findViewById(R.id.left_drawer);
		java.util.List<Object> items = new java.util.ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			items.add(list.getAdapter().getItem(i));
		return items;
	}

	/** Lets the drawer slide: it moves as frames are drawn. */
	static void slide(Activity a) {
		// A 1x1 bitmap is enough because frames are drawn only to move the drawer, not to look at
		// it. 40 frames of 20 ms give the drawer 800 ms of looper time.
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			a.getWindow().getDecorView().draw(canvas);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startReachesMainWithCatalogueRowsAndItsParts() {
		ActivityController<main> c = AppRun.start();
		main m = c.get();
		// Lets work posted during start finish before the list and bar are checked.
		idle();
		// the book list shows the catalogue's two rows
		assertEquals(View.VISIBLE, main.bibleList.getVisibility());
		assertEquals(2, main.bibleList.getAdapter().getCount());
		assertEquals("Sample Bible", main.visibleBooks[0].name);
		assertEquals("Sample Download Bible", main.visibleBooks[1].name);
		// action bar in home mode (built, tagged, kept hidden as the code says), drawer, pager, billing
		assertEquals("INHOME", ActionBarManager.container.getChildAt(0).getTag());
		assertSame(m.findViewById(R.id.drawer_layout), AppSettings.drawerLayout);
		assertTrue(((ListView) m.findViewById(R.id.left_drawer)).getCount() > 0);
		assertSame(main.pageAdapter, main.pager.getAdapter());
		assertNotNull(main.billingManager);
		// the stores are open while resumed and closed by onStop
		assertTrue(main.imageDatabase.isReady());
		// pause then stop runs onStop, which must close the image database; start and resume must
		// reopen it.
		c.pause().stop();
		assertFalse(main.imageDatabase.isReady());
		c.start().resume();
		assertTrue(main.imageDatabase.isReady());
	}

	@Test
	public void drawerOpensFromTheBookRowAndRoutesItsItems() {
		main m = AppRun.start().get();
		idle();
		ListView books = main.bibleList;
		// The menu view inside the first book row opens the drawer; the row is built by the
		// adapter and clicked directly.
		books.getAdapter().getView(0, null, books).findViewById(R.id.menuLayout).performClick();
		slide(m);
		assertTrue(AppSettings.drawerLayout.isDrawerOpen(Gravity.LEFT));
		clickDrawer(m, AppSettings.ITEM_SETTINGS);
		ShadowActivity.IntentForResult settings = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(PrefsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(1000, settings.requestCode);
		// the tabs items are offered once a bible is open; each starts its tab
		assertFalse(drawerItems().contains(AppSettings.ITEM_STORAGE));
		AppRun.openSampleBible();
		clickDrawer(m, AppSettings.ITEM_STORAGE);
		ShadowActivity.IntentForResult tabs = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(TabsActivity.class.getName(), tabs.intent.getComponent().getClassName());
		assertEquals(1, tabs.intent.getIntExtra("tab", -1));
		assertEquals(1000, tabs.requestCode);
	}

	@Test
	public void settingChangedBeforeStopIsThereAfterANewStart() {
		ActivityController<main> c = AppRun.start();
		main m = c.get();
		idle();
		clickDrawer(m, AppSettings.ITEM_SETTINGS);
		Intent open = shadowOf(m).getNextStartedActivity();
		// The intent the drawer started is built into a real PrefsActivity so its list can be
		// clicked.
		ActivityController<PrefsActivity> prefs = Robolectric.buildActivity(PrefsActivity.class, open).setup();
		ListView rows = prefs.get().findViewById(R.id.prefsList);
		boolean before = AppPrefs.keepScreenOn;
		// The test relies on list position 11, so it must follow any change in the prefs list
		// order.
		rows.performItemClick(rows.getAdapter().getView(11, null, rows), 11, 11);	// keep screen on
		assertEquals(!before, AppPrefs.keepScreenOn);
		prefs.pause().stop().destroy();
		c.pause().stop().destroy();
		newProcess();
		// The static is put back to its old value after the teardown, so the last assert passes
		// only if start reloads the flipped value from storage.
		AppPrefs.keepScreenOn = before;
		AppRun.start();
		assertEquals(!before, AppPrefs.keepScreenOn);
	}
}
