/*
 * Checks TabsActivity as it is reached from main's drawer on the sample bible. setUp writes user
 * data straight into main.noteStore: two colours in chapter 7, a bookmark in chapter 8 and a note
 * in chapter 12. openTab starts a tab through the drawer, checks the started intent, builds the
 * activity, and confirms the pager page and the matching tab checkbox. page, list and row read a
 * tab's page view and its list rows. The tests tap rows, switch tabs, select all and delete, then
 * check both the lists and the store.
 */
package com.raldanex.pearbible.asv.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppPrefs;

/** Job 13: my colours / bookmarks / notes (TabsActivity), from the app's start on the sample bible. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	/**
	 * Kept so tests can pause, stop, restart and resume main around the tabs activity.
	 */
	private ActivityController<main> ctl;
	private main act;
	/**
	 * Id of the opened sample bible, passed to every store call.
	 */
	private long book;

	/** Two colours in Genesis 1, a bookmark on Genesis 2:3 and a note on Matthew 1:1, made as main makes them. */
	@Before
	public void setUp() {
		AppRun.freshInstall();
		// False makes delete ask first; selectAllAndDeleteWithConfirmation depends on this to see
		// the dialog and then see the flag become true.
		AppPrefs.doNotShowDeleteFromGroups = false;
		ctl = AppRun.start();
		act = ctl.get();
		AppRun.openSampleBible();
		book = main.currentBook.id;
		// Verse indexes are 0 based: index 3 in chapter 7 is listed as Genesis, Chapter 1:4.
		// eachTabListsItsOwnEntries expects that entry in row 0 and the red index-1 entry in row
		// 1.
		main.noteStore.saveColor(book, 7, 1, 0xffff0000, "A small garden grew beside the path");
		main.noteStore.saveColor(book, 7, 3, 0xff00ff00, "Evening came with a cool wind");
		main.noteStore.markChecked(book, 8, 2, "The well water was clear");
		main.noteStore.saveNote(book, 12, 0, "my note on the hillside", null, false);
	}

	/**
	 * main is paused before TabsActivity is built and stopped after it, the order Android uses
	 * when one activity covers another. idle then lets the pager settle. Of the three checkboxes,
	 * only the one for the asked tab may be checked.
	 */
	private TabsActivity openTab(String item, int tab) {
		ShadowActivity.IntentForResult started = SettingsTest.drawer(act, item);
		assertEquals(TabsActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1000, started.requestCode);
		assertEquals(tab, started.intent.getIntExtra("tab", -1));
		ctl.pause();
		TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, started.intent).setup().get();
		ctl.stop();
		SettingsTest.idle();
		assertFalse(tabs.isFinishing());
		assertEquals(tab, ((ViewPager) tabs.findViewById(R.id.pager)).getCurrentItem());
		int[] ids = { R.id.tab_colors, R.id.tab_bookmarks, R.id.tab_notes };
		for (int i = 0; i < 3; i++)
			assertEquals(i == tab, ((CheckBox) tabs.findViewById(ids[i])).isChecked());
		return tabs;
	}

	/**
	 * tab is the page index: 0 colours, 1 bookmarks, 2 notes, in the same order as the checkbox
	 * ids in openTab. The page comes from the pager adapter's getPageView.
	 */
	static View page(TabsActivity tabs, int tab) {
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		return ((TabsActivity.TabsPagerAdapter) pager.getAdapter()).getPageView(tab);
	}

	static ListView list(TabsActivity tabs, int tab) {
		return (ListView) page(tabs, tab).findViewById(R.id.list);
	}

	static String row(ListView l, int pos, int id) {
		// Builds a new row view for pos and reads one TextView, so it does not depend on the list
		// being laid out.
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
	}

	// Job: an entry listed on its tab goes to its verse in main.
	@Test
	public void tappingANoteGoesToItsVerseInMain() {
		// ITEM_TEXT must open tab 2, the notes, which holds only the Matthew 1:1 note from setUp.
		TabsActivity tabs = openTab(AppSettings.ITEM_TEXT, 2);
		ListView l = list(tabs, 2);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("Matthew, Chapter 1", row(l, 0, R.id.name));
		assertEquals("my note on the hillside", row(l, 0, R.id.text));
		// Tapping the row finishes the tabs activity and leaves the target in AppPrefs: recUid 12
		// is the chapter and lastVerseIndex 0 the verse.
		SettingsTest.click(l, 0);
		assertTrue(tabs.isFinishing());
		assertEquals(12, AppPrefs.recUid);
		assertEquals(0, AppPrefs.lastVerseIndex);
		// Bringing main back makes it show that chapter in the pager in viewMode 3; waitFor holds
		// until page 12 is built.
		ctl.restart().resume();
		SettingsTest.idle();
		assertEquals(3, main.viewMode);
		assertEquals(View.VISIBLE, main.pager.getVisibility());
		assertEquals(12, main.verseIds[main.pager.getCurrentItem()]);
		AppRun.waitFor(() -> main.pageAdapter.getPageView(12) != null);
	}

	// Each drawer item opens its own tab, which lists that kind of entry only; the tabs switch.
	@Test
	public void eachTabListsItsOwnEntries() {
		TabsActivity tabs = openTab(AppSettings.ITEM_MULTIVERSE, 0);
		ListView colours = list(tabs, 0);
		assertEquals(2, colours.getAdapter().getCount());
		// layOut gives the activity a real size, so the 52dp bar height and the on-screen checks
		// mean something.
		AppRun.layOut(tabs);
		assertEquals(AppUtils.dpToPx(52), ((View) tabs.findViewById(R.id.ab_ll_select).getParent()).getHeight());
		assertTrue(AppRun.onScreen(tabs.findViewById(R.id.tab_notes)));
		assertTrue(AppRun.onScreen(colours.getChildAt(1)));
		assertEquals("Genesis, Chapter 1:4", row(colours, 0, R.id.name));
		assertEquals("Evening came with a cool wind", row(colours, 0, R.id.text));
		View swatch = colours.getAdapter().getView(1, null, colours).findViewById(R.id.swatch);
		// The swatch background must be a ColorDrawable of the saved red.
		assertEquals(0xffff0000, ((android.graphics.drawable.ColorDrawable) swatch.getBackground()).getColor());
		ListView marks = list(tabs, 1);
		assertEquals(1, marks.getAdapter().getCount());
		assertEquals("Genesis, Chapter 2", row(marks, 0, R.id.name));
		assertEquals("The well water was clear", row(marks, 0, R.id.text));
		// The notes checkbox switches the pager to page 2.
		tabs.findViewById(R.id.tab_notes).performClick();
		SettingsTest.idle();
		assertEquals(2, ((ViewPager) tabs.findViewById(R.id.pager)).getCurrentItem());
		tabs.finish();

		// After finishing the tabs and bringing main back, ITEM_STORAGE must open tab 1 on its
		// own.
		ctl.restart().resume();
		openTab(AppSettings.ITEM_STORAGE, 1);
	}

	// Select all toggles every row; delete asks first (No keeps them), "don't ask again" with Yes
	// deletes from the store and is remembered, so the next delete goes at once; with nothing
	// selected delete only says so.
	@Test
	public void selectAllAndDeleteWithConfirmation() {
		TabsActivity tabs = openTab(AppSettings.ITEM_MULTIVERSE, 0);
		ListView colours = list(tabs, 0);
		// Clears earlier dialogs so the null check below sees only what this delete did.
		ShadowAlertDialog.reset();
		// With nothing selected, delete only shows a toast.
		tabs.findViewById(R.id.ab_ll_delete).performClick();
		assertEquals(tabs.getString(R.string.app_message_no_items_selected), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		View selectAll = tabs.findViewById(R.id.ab_ll_select);
		// Select all toggles: 2 rows checked, then 0, then 2 again before the delete.
		selectAll.performClick();
		assertEquals(2, colours.getCheckedItemCount());
		selectAll.performClick();
		assertEquals(0, colours.getCheckedItemCount());
		selectAll.performClick();
		tabs.findViewById(R.id.ab_ll_delete).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// No keeps both colour rows in the store.
		SettingsTest.press(d, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, main.noteStore.queryColors(book).getCount());

		tabs.findViewById(R.id.ab_ll_delete).performClick();
		d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) d.findViewById(R.id.checkBox)).setChecked(true);
		// Yes with "don't ask again" deletes from the store and saves the flag. The empty list is
		// hidden, its placeholder text is shown, and main.needsRestore is set.
		SettingsTest.press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, main.noteStore.queryColors(book).getCount());
		assertEquals(View.GONE, colours.getVisibility());
		assertEquals(View.VISIBLE, page(tabs, 0).findViewById(R.id.txt).getVisibility());
		assertTrue(AppPrefs.doNotShowDeleteFromGroups);
		assertTrue(main.needsRestore);

		tabs.findViewById(R.id.tab_bookmarks).performClick();
		SettingsTest.idle();
		ShadowAlertDialog.reset();
		// The selectAll view found on tab 0 is clicked again; delete now runs with no dialog and
		// removes only the bookmark, leaving the note.
		selectAll.performClick();
		tabs.findViewById(R.id.ab_ll_delete).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, main.noteStore.getBookmarks(book).getCount());
		assertEquals(1, main.noteStore.queryNotes(book).getCount());
	}
}
