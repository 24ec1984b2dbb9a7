/*
 * Exercises the verse tools on Genesis 1 of the sample bible, whose chapter id is 7: selecting,
 * copying, sharing and colouring verses, editing palette slots, notes, bookmarks and reading
 * progress. openGenesis1 opens the bible and walks the headline list down to the chapter, and page
 * waits until the chapter's page is built. Views on a page are found by numeric ids formed from a
 * base plus the 0 based verse index, e.g. 70000 + 1 is the palette bar of verse 1. Each test ends
 * with restart and checks the same state again as read back from storage. The helpers drive
 * dialogs, the context menu and the looper so clicks and posted work finish before asserts.
 */
package com.raldanex.pearbible.asv.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.core.AppPrefs;

/** Jobs 5-9 on the sample bible (Genesis 1 = chapter 7), each checked again after a new start. */
@RunWith(RobolectricTestRunner.class)
public class VerseToolsTest {

	/**
	 * Replaced by restart, so tests must use the field again after each restart rather than an
	 * older copy.
	 */
	ActivityController<main> app;

	@Before
	public void setUp() {
		AppRun.freshInstall();
		// Robolectric's StatFs reports no free space unless told; the install wants 12 MB.
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		// The start happens after the StatFs stats are registered, so the install sees free space.
		app = AppRun.start();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a freshly built row view; it does not idle, so callers that need the result wait
	 * through page.
	 */
	private static void tapHeadline(int pos) {
		ListView list = main.headlineList;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** Sample Bible, Old Testament, Genesis, Chapter 1. */
	private static View openGenesis1() {
		// Three taps on row 0 go down from the bible's top headline list to Genesis 1, and page(7)
		// then waits for that page.
		AppRun.openSampleBible();
		tapHeadline(0);
		tapHeadline(0);
		tapHeadline(0);
		return page(7);
	}

	/** The built page of a chapter, once ImageLoadTask has filled it. */
	private static View page(long chapter) {
		// The page counts as ready only when it exists and its bottom container is visible;
		// waitFor repeats this check until both are true.
		AppRun.waitFor(() -> main.pageAdapter.getPageView((int) chapter) != null
				&& main.pageAdapter.getPageView((int) chapter).findViewById(R.id.bottom_container).getVisibility() == View.VISIBLE);
		return main.pageAdapter.getPageView((int) chapter);
	}

	/** Leaves the app and starts it again as a new process would (the splash loads everything). */
	private void restart() {
		// Only splashShown, currentBook and viewMode are reset before start runs again. After it,
		// the view mode and position come back from what was saved; for example,
		// notesOnVersesAndHeadlines expects viewMode 2 after a restart.
		app.pause().stop().destroy();
		main.splashShown = false;
		main.currentBook = null;
		main.viewMode = -1;
		app = AppRun.start();
	}

	private static View block(View page, int verse) {
		// 50000 + verse is a verse's container. Its first child is the clickable block, whose own
		// first child the bookmark test reads as the indicator.
		return ((LinearLayout) page.findViewById(50000 + verse)).getChildAt(0);
	}

	/** Icon of an action-row bar (70000 palette, 80000 note, 90000 bookmark). */
	private static View icon(View page, int bar, int verse) {
		// bar + verse finds the bar, and the icon is the first child of the bar's first child.
		return ((ViewGroup) ((ViewGroup) page.findViewById(bar + verse)).getChildAt(0)).getChildAt(0);
	}

	private static View bar(int id) {
		// Searches only the current action bar, the container's first child; its tag shows the
		// mode, such as INBIBLE or INSELECT.
		return ActionBarManager.container.getChildAt(0).findViewById(id);
	}

	private static AlertDialog alert() {
		// Returns the latest shown alert, so tests call it again after each new dialog.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button; AlertDialog delivers the click through the looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	private static void back(main activity) {
		// Calls onKeyDown straight on main. Each back goes one step up: it first clears a
		// selection and stays in the chapter (viewMode 3), and a second back reaches the chapter
		// list (viewMode 2).
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Resource id of the drawable an ImageView shows. */
	private static int drawable(View image) {
		// The shadow records which resource the drawable was loaded from, so icons can be compared
		// with R.drawable ids.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The icon of a headline row as the list builds it. */
	private static int headlineIcon(int pos) {
		return drawable(main.headlineAdapter.getView(pos, null, main.headlineList).findViewById(R.id.icon));
	}

	/** Opens the headline context menu of a row and picks the item with this id (30002 note, 30003 bookmark). */
	private static MenuItem headlineMenu(main activity, int pos, int itemId, boolean pick) {
		// The RoboMenu holds the items. The proxy sends every method declared on Menu to it and
		// returns null for ContextMenu's own methods, so onCreateContextMenu can fill it. The row
		// view and AdapterContextMenuInfo give main the position. With pick false, the item is
		// only returned so its title can be read.
		RoboMenu menu = new RoboMenu(activity);
		// a ContextMenu that keeps its items in a RoboMenu
		ContextMenu context = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[] { ContextMenu.class },
				(proxy, method, args) -> method.getDeclaringClass() == Menu.class ? method.invoke(menu, args) : null);
		View row = main.headlineAdapter.getView(pos, null, main.headlineList);
		activity.onCreateContextMenu(context, main.headlineList, new AdapterView.AdapterContextMenuInfo(row, pos, pos));
		MenuItem item = menu.findItem(itemId);
		if (pick)
			activity.onContextItemSelected(item);
		return item;
	}

	/** Every view of a tree, in order. */
	private static List<View> views(View root, List<View> out) {
		// Walks the tree depth first, parents before children.
		out.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				views(((ViewGroup) root).getChildAt(i), out);
		return out;
	}

	private static void clickText(Dialog dialog, int textId) {
		// Clicks every TextView whose text equals the string, so two matching views would both be
		// clicked.
		String text = main.appContext.getString(textId);
		for (View v : views(dialog.getWindow().getDecorView(), new ArrayList<View>()))
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				v.performClick();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void selectCopyShareAndFillTheSelection() throws Exception {
		View page = openGenesis1();
		// Selecting verses 0 and 2 shows their action rows (60000 + verse) and keeps verse 1's row
		// hidden.
		block(page, 0).performClick();
		block(page, 2).performClick();
		assertEquals(2, ActionBarManager.getSelectionCount());
		assertEquals("INSELECT", ActionBarManager.container.getChildAt(0).getTag());
		assertEquals(View.VISIBLE, page.findViewById(60000).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(60002).getVisibility());
		assertEquals(View.GONE, page.findViewById(60001).getVisibility());
		// at a phone's size the bar keeps its 52dp and the selected verse's action row shows below it
		AppRun.layOut(app.get());
		assertEquals(AppUtils.dpToPx(52), ActionBarManager.container.getChildAt(0).getHeight());
		assertTrue(AppRun.onScreen(page.findViewById(60000)));

		// The copied text starts with the first verse and names the verses 1 based, so indexes 0
		// and 2 become "1:1,3".
		bar(R.id.ab_ll_copy).performClick();
		ClipboardManager clip = (ClipboardManager) main.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
		String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(copied, copied.startsWith("The first sample verse of chapter one"));
		assertTrue(copied, copied.contains("The people walked slowly"));
		assertTrue(copied, copied.contains("Genesis - Chapter 1:1,3\n"));
		assertTrue(copied, copied.contains("details?id=com.raldanex.pearbible.asv.lite"));

		// Share starts a chooser around a send intent. Its stream is a content URI of the app's
		// provider with read permission granted, and its text names the same verses.
		bar(R.id.ab_ll_share).performClick();
		Intent chooser = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.raldanex.pearbible.asv.lite.provider", uri.getAuthority());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis, Chapter 1:1,3,"));
		// the provider serves the saved image (left open: closing its descriptor needs java.io opened on Java 17).
		InputStream in = main.appContext.getContentResolver().openInputStream(uri);
		byte[] head = new byte[4];
		// A PNG file starts with one byte followed by the ASCII letters PNG, so bytes 1 to 3 are
		// checked.
		assertEquals(4, in.read(head));
		assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));

		// Fill applies slot 2 to the selected verses only; verse 1 keeps colour 0.
		bar(R.id.ab_ll_fill).performClick();
		alert().findViewById(R.id.l02).performClick();
		assertEquals(AppPrefs.userColors[2], main.noteStore.getColor(main.currentBook.id, 7, 0));
		assertEquals(AppPrefs.userColors[2], main.noteStore.getColor(main.currentBook.id, 7, 2));
		assertEquals(0, main.noteStore.getColor(main.currentBook.id, 7, 1));

		back(app.get());
		assertEquals(0, ActionBarManager.getSelectionCount());
		assertEquals("INBIBLE", ActionBarManager.container.getChildAt(0).getTag());
		assertFalse(block(page, 0).isSelected());
		assertEquals(3, main.viewMode);

		// After restart, coloured verses 0 and 2 hide their palette icon while uncoloured verse 1
		// shows it.
		restart();
		page = page(7);
		assertEquals(View.GONE, icon(page, 70000, 0).getVisibility());
		assertEquals(View.GONE, icon(page, 70000, 2).getVisibility());
		assertEquals(View.VISIBLE, icon(page, 70000, 1).getVisibility());
	}

	@Test
	public void highlightVersesAndEditPaletteSlots() {
		View page = openGenesis1();
		long bible = main.currentBook.id;
		// Selects verse 1, opens its palette bar and picks slot 1; the coloured verse's icon is
		// then hidden.
		block(page, 1).performClick();
		page.findViewById(70001).performClick();
		alert().findViewById(R.id.l01).performClick();
		assertEquals(AppPrefs.userColors[1], main.noteStore.getColor(bible, 7, 1));
		assertEquals(View.GONE, icon(page, 70000, 1).getVisibility());

		// long press on a slot: the picked colour becomes the slot's colour, then is applied
		page.findViewById(70003).performClick();
		AlertDialog palette = alert();
		// The long press returns true when handled and opens a ColorPickerDialog. Its SeekBars, in
		// view order, set hue, saturation and value, with the last two in percent: 200, 50 and 80
		// give HSV (200, 0.5, 0.8).
		assertTrue(palette.findViewById(R.id.l03).performLongClick());
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof ColorPickerDialog);
		List<View> bars = new ArrayList<View>();
		for (View v : views(picker.getWindow().getDecorView(), new ArrayList<View>()))
			if (v instanceof SeekBar)
				bars.add(v);
		((SeekBar) bars.get(0)).setProgress(200);
		((SeekBar) bars.get(1)).setProgress(50);
		((SeekBar) bars.get(2)).setProgress(80);
		int picked = Color.HSVToColor(new float[] { 200, 0.5f, 0.8f });
		clickText(picker, R.string.app_item_ok);
		assertEquals(picked, AppPrefs.userColors[3]);
		palette.findViewById(R.id.l03).performClick();
		assertEquals(picked, main.noteStore.getColor(bible, 7, 3));

		// Default puts the slot's preset back
		AppPrefs.userColors[0] = 0xff123456;
		page.findViewById(70000).performClick();
		alert().findViewById(R.id.l00).performLongClick();
		clickText(ShadowDialog.getLatestDialog(), R.string.app_item_default);
		assertEquals(AppPrefs.presetColors[0], AppPrefs.userColors[0]);
		alert().dismiss();

		// the palette's "no colour" deletes
		page.findViewById(70001).performClick();
		// "No colour" deletes the row, so the stored colour reads 0 and the icon shows again.
		alert().findViewById(R.id.noColorBtn).performClick();
		assertEquals(0, main.noteStore.getColor(bible, 7, 1));
		assertEquals(View.VISIBLE, icon(page, 70000, 1).getVisibility());

		// The edited slot colour and the verse coloured with it survive the restart; verse 1 stays
		// uncoloured.
		restart();
		page = page(7);
		assertEquals(picked, AppPrefs.userColors[3]);
		assertEquals(picked, main.noteStore.getColor(bible, 7, 3));
		assertEquals(View.GONE, icon(page, 70000, 3).getVisibility());
		assertEquals(View.VISIBLE, icon(page, 70000, 1).getVisibility());
	}

	@Test
	public void notesOnVersesAndHeadlines() {
		View page = openGenesis1();
		long bible = main.currentBook.id;
		block(page, 0).performClick();
		page.findViewById(80000).performClick();
		AlertDialog editor = alert();
		// The flag checkbox is hidden for verse notes; the headline editor below shows it.
		assertEquals(View.GONE, editor.findViewById(R.id.noteCbxFlag).getVisibility());
		((EditText) editor.findViewById(R.id.noteText)).setText("first note");
		press(editor, AlertDialog.BUTTON_POSITIVE);
		// 100000 + verse is the note shown under the verse; the first child of its second child
		// holds the text.
		assertEquals(View.VISIBLE, page.findViewById(100000).getVisibility());
		assertEquals("first note", ((TextView) ((ViewGroup) ((ViewGroup) page.findViewById(100000)).getChildAt(1)).getChildAt(0)).getText().toString());
		assertEquals(R.drawable.ab_ic_note_fill, drawable(icon(page, 80000, 0)));

		page.findViewById(80002).performClick();
		((EditText) alert().findViewById(R.id.noteText)).setText("second note");
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("second note", main.noteStore.getNoteText(bible, 7, 2));

		// opening an existing note shows its text and offers Delete
		page.findViewById(80000).performClick();
		assertEquals("first note", ((EditText) alert().findViewById(R.id.noteText)).getText().toString());
		press(alert(), AlertDialog.BUTTON_NEGATIVE);
		assertNull(main.noteStore.getNoteText(bible, 7, 0));
		assertEquals(View.GONE, page.findViewById(100000).getVisibility());
		assertEquals(main.isDarkBackground ? R.drawable.ab_ic_note_outline_white : R.drawable.ab_ic_note_outline, drawable(icon(page, 80000, 0)));

		// a headline note from the chapter list's context menu, flagged
		back(app.get());
		back(app.get());
		assertEquals(2, main.viewMode);
		assertEquals(R.drawable.ic_headline_chapter, headlineIcon(1));
		// 30002 on row 1 (Chapter 2, chapter 8) writes a headline note at verse -1, which turns
		// the row icon to the locked one.
		headlineMenu(app.get(), 1, 30002, true);
		editor = alert();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.noteCbxFlag).getVisibility());
		((EditText) editor.findViewById(R.id.noteText)).setText("chapter note");
		((CheckBox) editor.findViewById(R.id.noteCbxFlag)).setChecked(true);
		press(editor, AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.noteStore.getNoteFlag(bible, 8, -1));
		assertEquals(R.drawable.ic_headline_chapter_locked, headlineIcon(1));

		// After restart main is back in the chapter list; the headline note reloads with its flag,
		// and in chapter 7 only verse 2's note remains.
		restart();
		assertEquals(2, main.viewMode);
		assertEquals(R.drawable.ic_headline_chapter_locked, headlineIcon(1));
		headlineMenu(app.get(), 1, 30002, true);
		assertEquals("chapter note", ((EditText) alert().findViewById(R.id.noteText)).getText().toString());
		assertTrue(((CheckBox) alert().findViewById(R.id.noteCbxFlag)).isChecked());
		alert().dismiss();
		tapHeadline(0);
		page = page(7);
		assertEquals(View.GONE, page.findViewById(100000).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(100002).getVisibility());
		assertEquals(R.drawable.ab_ic_note_fill, drawable(icon(page, 80000, 2)));
	}

	@Test
	public void bookmarksOnVersesAndHeadlinesWithQuickJumpAndList() {
		View page = openGenesis1();
		long bible = main.currentBook.id;
		// Taken before the click so it can be checked after the bookmark is set.
		View indicator1 = ((ViewGroup) block(page, 1)).getChildAt(0);
		block(page, 1).performClick();
		page.findViewById(90001).performClick();
		assertEquals(View.VISIBLE, indicator1.getVisibility());
		assertEquals(R.drawable.ab_ic_bookmark_fill, drawable(icon(page, 90000, 1)));
		// Two clicks toggle verse 3's bookmark on and off, so both the indicator and the store are
		// clear again.
		page.findViewById(90003).performClick();
		page.findViewById(90003).performClick();
		assertEquals(View.GONE, ((ViewGroup) block(page, 3)).getChildAt(0).getVisibility());
		assertFalse(main.noteStore.getPageFlags(bible, 7, 5)[3]);
		back(app.get());

		// a newer bookmark in Genesis 2
		main.pager.setCurrentItem(1, false);
		View page8 = page(8);
		page8.findViewById(90004).performClick();
		back(app.get());
		assertEquals(2, main.viewMode);

		// headline menu toggle on Chapter 3
		assertEquals(main.appContext.getString(R.string.app_item_do_bookmark).trim(), headlineMenu(app.get(), 2, 30003, true).getTitle().toString().trim());
		assertEquals(R.drawable.ic_headline_chapter_locked, headlineIcon(2));
		assertEquals(main.appContext.getString(R.string.app_item_delete_bookmark).trim(), headlineMenu(app.get(), 2, 30003, false).getTitle().toString().trim());

		// the quick bookmark is the newest one
		bar(R.id.ab_ll_bookmarks).performClick();
		assertEquals(3, main.viewMode);
		assertEquals(8, AppPrefs.recUid);
		assertEquals(4, AppPrefs.lastVerseIndex);
		assertEquals(8, main.verseIds[main.pager.getCurrentItem()]);
		back(app.get());

		// the list: newest first, a tap opens that verse's chapter
		assertTrue("the long press is consumed", bar(R.id.ab_ll_bookmarks).performLongClick());
		ListView list = alert().findViewById(R.id.bookmarkList);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
		idle();
		assertEquals(3, main.viewMode);
		assertEquals(7, AppPrefs.recUid);
		assertEquals(7, main.verseIds[main.pager.getCurrentItem()]);

		// After restart the verse 1 indicator is still shown and verse 3's is not. The headline
		// bookmark keeps row 2 locked, and the quick bookmark still goes to chapter 8.
		restart();
		page = page(7);
		assertEquals(View.VISIBLE, ((ViewGroup) block(page, 1)).getChildAt(0).getVisibility());
		assertEquals(View.GONE, ((ViewGroup) block(page, 3)).getChildAt(0).getVisibility());
		back(app.get());
		assertEquals(R.drawable.ic_headline_chapter_locked, headlineIcon(2));
		bar(R.id.ab_ll_bookmarks).performClick();
		assertEquals(8, AppPrefs.recUid);
	}

	@Test
	public void readingProgressCheckboxFooterAndStatistics() {
		View page = openGenesis1();
		// Marking chapter 7 read gives 1 of 10 chapters overall (10%) and 1 of 3 in the book
		// (33%).
		page.findViewById(R.id.ll_checkbox).performClick();
		assertTrue(page.findViewById(R.id.ll_checkbox).isSelected());
		assertEquals("(1/10)", text(page, R.id.progress_all_text_info));
		assertEquals("10%", text(page, R.id.progress_all_text));
		assertEquals("(1/3)", text(page, R.id.progress_book_text_info));
		assertEquals("33%", text(page, R.id.progress_book_text));

		main.pager.setCurrentItem(1, false);
		View page8 = page(8);
		// Two clicks toggle chapter 8 on and off, leaving 1/3. A third marks it, giving 2/10
		// overall and 2 of 3, shown as 67%, in the book.
		page8.findViewById(R.id.ll_checkbox).performClick();
		page8.findViewById(R.id.ll_checkbox).performClick();
		assertEquals("(1/3)", text(page8, R.id.progress_book_text_info));
		page8.findViewById(R.id.ll_checkbox).performClick();
		assertEquals("(2/10)", text(page8, R.id.progress_all_text_info));
		assertEquals("67%", text(page8, R.id.progress_book_text));

		// statistics: 2 of 10 chapters read today against the target days
		page8.findViewById(R.id.ll_stat).performClick();
		AlertDialog stats = alert();
		View panel = stats.getWindow().getDecorView();
		String days = " " + main.appContext.getString(R.string.app_days);
		assertTrue(stats.isShowing());
		// The default target is 180 days. Progress 4 shows 5 days, so days are progress plus one.
		// 10 chapters over 5 days is 2.0 a day, and 2 read today is 100 %. Yes saves targetDays.
		assertEquals("180" + days, text(panel, R.id.stat_targetdays));
		((SeekBar) stats.findViewById(R.id.stat_seekbar)).setProgress(4);
		assertEquals("5" + days, text(panel, R.id.stat_targetdays));
		assertEquals("2.0", text(panel, R.id.target_day));
		assertEquals("100 %", text(panel, R.id.readrate_percentage));
		press(stats, AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, AppPrefs.targetDays);

		// After restart chapter 8 is still read, 2/10 shows 20%, and the 5-day target is kept. In
		// the list, row 1 (chapter 8) shows the read icon and row 2 does not.
		restart();
		page8 = page(8);
		assertTrue(page8.findViewById(R.id.ll_checkbox).isSelected());
		assertEquals("(2/10)", text(page8, R.id.progress_all_text_info));
		assertEquals("20%", text(page8, R.id.progress_all_text));
		page8.findViewById(R.id.ll_stat).performClick();
		assertEquals("5" + days, text(alert().getWindow().getDecorView(), R.id.stat_targetdays));
		alert().dismiss();
		back(app.get());
		assertEquals(R.drawable.ic_headline_chapter_read, headlineIcon(1));
		assertEquals(R.drawable.ic_headline_chapter, headlineIcon(2));
	}
}
