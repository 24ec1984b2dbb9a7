/*
 * Robolectric tests for the drawer's search dialog on the bundled sample bible, plus the parsing
 * and highlighting helpers it relies on. setUp installs fresh, starts main, opens the sample bible
 * and clears the static scope flags. The helpers then chain: openSearch finds and taps the drawer
 * entry, search types a query and waits for the progress layout to hide before reading row names,
 * and tap and waitForPage follow a result into main's pager. The tests read shared static state on
 * main and AppPrefs, so each test depends on setUp running first.
 */
package com.raldanex.pearbible.asv.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConstants;
import app.core.AppPrefs;

/** Job 10: search from the drawer on the sample bible, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h240dp")
public class SearchTest {

	/**
	 * Started in setUp; the tests use it for app strings and for the application's latest popup
	 * window.
	 */
	main activity;

	@Before
	public void setUp() {
		// Runs before start so main starts from a fresh install.
		AppRun.freshInstall();
		activity = AppRun.start().get();
		// the phone has room for the bundled bible
		ShadowStatFs.registerStats(AppConstants.userPrefix, 100000, 100000, 100000);
		// Both the user prefix and the database path get stats so each storage lookup made while
		// opening the sample bible finds room.
		ShadowStatFs.registerStats(AppConstants.databasePath, 100000, 100000, 100000);
		AppRun.openSampleBible();
		// These scope flags are static and outlive a test, so clearing them makes every test start
		// searching all books.
		AppPrefs.searchOptionsCurrentSelected = AppPrefs.searchOptionsNewTestamentSelected = AppPrefs.searchOptionsOldTestamentSelected = false;
	}

	/** Taps the drawer's search item and returns the dialog it opens. */
	static AlertDialog openSearch() {
		ListView drawer = (ListView) AppSettings.drawerLayout.findViewById(R.id.left_drawer);
		// Looks the entry up by value rather than by a fixed position, so a change in drawer order
		// does not break the lookup.
		int pos = 0;
		while (!AppSettings.ITEM_REWARDED.equals(drawer.getAdapter().getItem(pos)))
			pos++;
		drawer.performItemClick(null, pos, pos);
		// Runs the posted click work so the dialog exists before getLatestAlertDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Types the query, starts it from the keyboard's search key or the button, and returns the result rows' names. */
	static List<String> search(AlertDialog dialog, String query, boolean keyboard) {
		EditText box = dialog.findViewById(R.id.searchText);
		box.setText(query);
		// Both branches start the same search, so tests can drive either the keyboard's search key
		// or the positive button.
		if (keyboard)
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		else
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		View progress = dialog.findViewById(R.id.searchProgressLayout);
		// The progress layout going GONE marks the search as finished, so rows are read only after
		// that.
		AppRun.waitFor(() -> progress.getVisibility() == View.GONE);
		ListView list = dialog.findViewById(R.id.searchListView);
		List<String> names = new ArrayList<>();
		// When the list is hidden, as for a too-short query or no hits, the result is an empty
		// list rather than stale rows.
		if (list.getVisibility() == View.VISIBLE)
			for (int i = 0; i < list.getCount(); i++)
				names.add(((TextView) row(dialog, i).findViewById(R.id.name)).getText().toString());
		return names;
	}

	static View row(AlertDialog dialog, int i) {
		ListView list = dialog.findViewById(R.id.searchListView);
		// Builds a fresh row from the adapter instead of reading the ListView's laid-out children.
		return list.getAdapter().getView(i, null, list);
	}

	static void tap(AlertDialog dialog, int i) {
		ListView list = dialog.findViewById(R.id.searchListView);
		// Passes a real row view and item id, so the click listener receives the same arguments as
		// a user tap.
		list.performItemClick(row(dialog, i), i, list.getItemIdAtPosition(i));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Maps a chapter id to its pager position through main.verseIds, or returns -1 when the id is
	 * absent.
	 */
	static int pagerIndexOf(long chapter) {
		for (int i = 0; i < main.verseIds.length; i++)
			if (main.verseIds[i] == chapter)
				return i;
		return -1;
	}

	/** Waits for the chapter's page to be built, then lets its delayed scroll run. */
	static void waitForPage(long chapter) {
		// Pages are keyed by chapter id. Verse rows use ids from 50000 up, so 50000 is the first
		// verse and 50003 is verse 4. Waiting for that row means the page has been inflated.
		AppRun.waitFor(() -> main.pageAdapter.getPageView((int) chapter) != null
				&& main.pageAdapter.getPageView((int) chapter).findViewById(50000) != null);
		// Advances the looper clock 200 ms so the page's posted, delayed scroll can run.
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
	}

	@Test
	public void wordSearchFromTheDrawerListsHighlightedHitsAndTapOpensTheVerse() {
		AlertDialog dialog = openSearch();
		List<String> names = search(dialog, "garden", false);
		// Rows follow book order, and the number in brackets is the verse of the hit. For example,
		// row 3, Exodus 1:(4), shows text starting "4.".
		assertEquals(List.of("Genesis, Chapter 1:(2)", "Genesis, Chapter 2:(2)", "Genesis, Chapter 3:(2)",
				"Exodus, Chapter 1:(4)", "Matthew, Chapter 2:(1)", "John, Chapter 2:(2)"), names);
		TextView hit = row(dialog, 3).findViewById(R.id.text);
		assertEquals(View.VISIBLE, hit.getVisibility());
		String html = Html.toHtml((Spanned) hit.getText());
		// In the result row the word is wrapped as italic bold at 1.25em.
		assertTrue(html, html.startsWith("<p dir=\"ltr\">4. The elders told stories of the <i><b><span style=\"font-size:1.25em;\">garden</span></b></i>"));

		// long press: the preview popup with the chapter's path and every hit highlighted
		ListView list = dialog.findViewById(R.id.searchListView);
		// The long-press listener must return true to consume the press.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(dialog, 3), 3, list.getItemIdAtPosition(3)));
		PopupWindow preview = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(preview.isShowing());
		assertEquals("Exodus, Chapter 1", ((TextView) preview.getContentView().findViewById(R.id.popupTextHeader)).getText().toString());
		String body = Html.toHtml((Spanned) ((TextView) preview.getContentView().findViewById(R.id.popupText)).getText());
		// The preview marks hits differently from the row, as underline plus bold inside the
		// enlarged span.
		assertTrue(body, body.contains("<span style=\"font-size:1.25em;\"><u><b>garden</b></u></span>"));
		preview.dismiss();

		// tap: the dialog closes and the pager opens Exodus 1 at verse 4
		tap(dialog, 3);
		assertFalse(dialog.isShowing());
		// recUid becomes the chapter id, which is 10 for Exodus 1, and viewMode 3 goes with the
		// pager being visible.
		assertEquals(10, AppPrefs.recUid);
		assertEquals(3, main.viewMode);
		assertEquals(View.VISIBLE, main.pager.getVisibility());
		assertEquals(pagerIndexOf(10), main.pager.getCurrentItem());
		waitForPage(10);
		ScrollView sv = main.pageAdapter.getPageView(10).findViewById(R.id.sv);
		View verse4 = sv.findViewById(50003);
		assertTrue(verse4.getTop() > 0);
		// For a chapter newly opened, the expected scroll is the verse row's top plus the page
		// header's height.
		assertEquals(verse4.getTop() + main.pageAdapter.getPageView(10).findViewById(R.id.header_layout).getHeight(), sv.getScrollY());
	}

	@Test
	public void referenceSearchLandsOnTheVerseAndAHitInTheSameChapterScrollsThere() {
		AlertDialog dialog = openSearch();
		// A reference query gives a single row naming chapter and verse without brackets.
		assertEquals(List.of("Genesis, Chapter 2:3"), search(dialog, "Genesis 2:3", true));
		tap(dialog, 0);
		assertEquals(8, AppPrefs.recUid);
		assertEquals(3, main.viewMode);
		assertEquals(pagerIndexOf(8), main.pager.getCurrentItem());
		waitForPage(8);
		ScrollView sv = main.pageAdapter.getPageView(8).findViewById(R.id.sv);
		assertTrue(sv.findViewById(50002).getTop() > 0);
		assertEquals(sv.findViewById(50002).getTop() + main.pageAdapter.getPageView(8).findViewById(R.id.header_layout).getHeight(), sv.getScrollY());

		// a hit in the chapter already open only scrolls the page (verse 5 of Genesis 2)
		sv.setScrollY(0);
		dialog = openSearch();
		assertEquals(List.of("Genesis, Chapter 2:(5)"), search(dialog, "lanternfish", false));
		tap(dialog, 0);
		assertEquals(8, AppPrefs.recUid);
		// Within the chapter already open, the scroll is the verse top alone, with no header
		// height added as on a fresh open.
		assertEquals(sv.findViewById(50004).getTop(), sv.getScrollY());
	}

	@Test
	public void eachScopeBoxNarrowsTheResultsFromTheKeyOrTheButton() {
		AlertDialog dialog = openSearch();
		CheckBox current = dialog.findViewById(R.id.noteCbxCurrentFlag);
		CheckBox nt = dialog.findViewById(R.id.noteCbxNewTestamentFlag);
		CheckBox ot = dialog.findViewById(R.id.noteCbxOldTestamentFlag);
		assertEquals(6, search(dialog, "garden", true).size());

		// Checking Old Testament keeps only the four rows from Genesis and Exodus.
		ot.performClick();
		assertEquals(List.of("Genesis, Chapter 1:(2)", "Genesis, Chapter 2:(2)", "Genesis, Chapter 3:(2)", "Exodus, Chapter 1:(4)"),
				search(dialog, "garden", true));
		// The boxes are exclusive: checking New Testament unchecks Old Testament.
		nt.performClick();
		assertFalse(ot.isChecked());
		assertEquals(List.of("Matthew, Chapter 2:(1)", "John, Chapter 2:(2)"), search(dialog, "garden", false));
		// Unchecking the only checked box brings back all six hits.
		nt.performClick();
		assertEquals(6, search(dialog, "garden", false).size());

		// current book: from a chapter of Genesis, only Genesis; the reference row stays in every scope
		assertEquals(List.of("Genesis, Chapter 2:3"), search(dialog, "Genesis 2:3", false));
		// Opens Genesis 2, so "current book" now means Genesis.
		tap(dialog, 0);
		dialog = openSearch();
		current = dialog.findViewById(R.id.noteCbxCurrentFlag);
		ot = dialog.findViewById(R.id.noteCbxOldTestamentFlag);
		// The dialog reopens with current unchecked, because nothing in this test set its flag.
		assertFalse(current.isChecked());
		current.performClick();
		assertEquals(List.of("Genesis, Chapter 1:(2)", "Genesis, Chapter 2:(2)", "Genesis, Chapter 3:(2)"), search(dialog, "garden", true));
		// A reference to another book is still listed under the current-book scope.
		assertEquals(List.of("Exodus, Chapter 1"), search(dialog, "exodus 1", true));
		ot.performClick();
		assertFalse(current.isChecked());
		// Old Testament replaces current, so Exodus 1 joins the three Genesis hits to make 4 rows.
		assertEquals(4, search(dialog, "garden", false).size());
	}

	@Test
	public void aOneLetterQueryIsTooShort() {
		AlertDialog dialog = openSearch();
		// A one-letter query yields no rows, a toast, and the result text shown in place of the
		// list.
		assertEquals(List.of(), search(dialog, "g", false));
		assertEquals(activity.getString(R.string.app_item_search_too_short), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.searchTextResult).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.searchListView).getVisibility());
	}

	@Test
	public void typingSuggestsBookNamesAndChoosingOneFillsTheBox() {
		AlertDialog dialog = openSearch();
		EditText box = dialog.findViewById(R.id.searchText);
		// "n" occurs in Genesis and John only. The looper must idle before the suggestion popup
		// shows.
		box.setText("n");
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView names = (ListView) popup.getContentView();
		// books whose name holds the letters, the earliest match first
		assertEquals(2, names.getCount());
		assertEquals("Genesis", ((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.name)).getText().toString());
		assertEquals("John", ((TextView) names.getAdapter().getView(1, null, names).findViewById(R.id.name)).getText().toString());
		names.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("John", box.getText().toString());
		assertFalse(popup.isShowing());
		// "zz" matches no book, so the popup closes.
		box.setText("zz");
		assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void referenceParsingAndHighlighting() {
		// a separator, then chapter, then any separator and the verse
		assertArrayEquals(new String[] { "3", "16" }, AppUtils.parseChapterAndVerse(" 3:16"));
		// Any non-digit works as a separator: "_" before the chapter and "-" before the verse.
		assertArrayEquals(new String[] { "12", "5" }, AppUtils.parseChapterAndVerse("_12-5"));
		assertArrayEquals(new String[] { "3", "" }, AppUtils.parseChapterAndVerse(" 3"));
		// Without a leading separator, nothing is parsed.
		assertArrayEquals(new String[] { "", "" }, AppUtils.parseChapterAndVerse("3:16"));
		// The letter x stops parsing after the chapter, so the verse comes back empty.
		assertArrayEquals(new String[] { "2", "" }, AppUtils.parseChapterAndVerse(" 2x7"));
		// through the search: a book alone gives its book row, a chapter past the end gives no row
		AlertDialog dialog = openSearch();
		// A bare book name gives a row of testament and book.
		assertEquals(List.of("New Testament, Matthew"), search(dialog, "matthew", false));
		// The sample bible's John has no chapter 9, so no row appears.
		assertEquals(List.of(), search(dialog, "John 9:1", false));
		// every hit marked, case kept, none overlapping
		assertEquals("<b><u><big>Love</big></u></b> <b><u><big>love</big></u></b>s",
				AppUtils.highlightMatches("Love loves", "love"));
		// Matching runs left to right without overlap, so "aaa" with "aa" marks only the first two
		// letters.
		assertEquals("<b><u><big>aa</big></u></b>a", AppUtils.highlightMatches("aaa", "aa"));
		// Matching ignores case, and the index counts divs from 0, so a hit in the second div
		// gives 1.
		assertEquals(1, AppUtils.findDivIndex("<div>a b</div><div>c garden</div>", "GARDEN"));
	}
}
