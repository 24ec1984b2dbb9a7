/*
 * Walks the headline tree of the bundled sample bible and its chapter pager under Robolectric,
 * with the window measured and laid out by hand at 480 pixels wide so list children and pages
 * exist. Navigation goes through headline rows tapped by label, the back key, and the action bar's
 * back button and its breadcrumb menu. Results are read from main's static state and from page
 * views built asynchronously, which page() waits for. As the asserts show, viewMode is -1 on the
 * book list, 0 to 2 down the headline lists and 3 in the pager. The last tests check
 * BibleDatabase's depth, parent and breadcrumb lookups and how page ids map to pager positions.
 */
package com.raldanex.pearbible.asv.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppPrefs;

/** Navigate (job 3) and read (job 4) on the bundled sample bible, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {

	ActivityController<main> controller;
	main activity;

	@Before
	public void setUp() {
		AppRun.freshInstall();
		controller = AppRun.start();
		activity = controller.get();
		// The layout after opening the sample bible gives the lists real children, which the
		// context-menu tests reach with getChildAt.
		AppRun.openSampleBible();
		layout();
	}

	void layout() {
		layout(800);
	}

	void layout(int height) {
		// Measured at exactly 480 by the given height, then laid out and idled so posted work runs
		// on the new size.
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, height);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the headline row that shows this name. */
	static void tap(String name) {
		ListView list = main.headlineList;
		// Binds a fresh view for each row to read its label, clicks the first match with the
		// position as id and idles; it fails naming the label when no row matches.
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			View row = list.getAdapter().getView(pos, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
				list.performItemClick(row, pos, pos);
				idle();
				return;
			}
		}
		fail("no row " + name);
	}

	static String[] rows() {
		ListView list = main.headlineList;
		String[] names = new String[list.getAdapter().getCount()];
		for (int pos = 0; pos < names.length; pos++)
			names[pos] = ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.label)).getText().toString();
		return names;
	}

	/** The built page of a chapter, once its ImageLoadTask has filled it. */
	static View page(long chapter) {
		// The page adapter is keyed by chapter id, so page(7) is Genesis 1. The page counts as
		// built once its verse row with id 50000, the one verse(page, 0) reads, exists.
		AppRun.waitFor(() -> main.pageAdapter.getPageView((int) chapter) != null
				&& main.pageAdapter.getPageView((int) chapter).findViewById(50000) != null);
		return main.pageAdapter.getPageView((int) chapter);
	}

	static String verse(View page, int i) {
		// Verse row i has id 50000 + i; the text is the third child of that row's first child, so
		// verse(page, 0) reads the row with id 50000.
		return ((TextView) ((ViewGroup) ((ViewGroup) page.findViewById(50000 + i)).getChildAt(0)).getChildAt(2)).getText().toString();
	}

	static View actionBarButton(int id) {
		// The action bar's buttons sit in the first child of ActionBarManager.container.
		return ActionBarManager.container.getChildAt(0).findViewById(id);
	}

	void openGenesis1() {
		tap("Old Testament");
		tap("Genesis");
		tap("Chapter 1");
		// 7 is the first entry of main.verseIds, the pager's first page.
		page(7);
	}

	void back() {
		// Sends only the key-down event, which is what onKeyDown handles.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void navigateDownToChapterPagerAndBackUp() {
		assertArrayEquals(new String[] {"Old Testament", "New Testament"}, rows());
		tap("New Testament");
		assertEquals(1, main.viewMode);
		assertArrayEquals(new String[] {"Matthew", "John"}, rows());
		tap("John");
		assertEquals(2, main.viewMode);
		assertArrayEquals(new String[] {"Chapter 1", "Chapter 2"}, rows());
		tap("Chapter 2");
		assertEquals(3, main.viewMode);
		// The pager opens on the chapter's id, 16, which is at index 9 of verseIds {7 … 16}, hence
		// pager position 9.
		assertEquals(16, AppPrefs.recUid);
		assertEquals(View.VISIBLE, main.pager.getVisibility());
		assertEquals(View.GONE, main.navigationLayout.getVisibility());
		assertEquals(9, main.pager.getCurrentItem());
		View page = page(16);
		assertTrue(verse(page, 0).length() > 0);

		// the action bar's back, then the key: one level each
		actionBarButton(R.id.ab_ll_back).performClick();
		idle();
		assertEquals(2, main.viewMode);
		// One level up, recUid moves from the chapter's id 16 to 6, and the pager is hidden again.
		assertEquals(6, AppPrefs.recUid);
		assertArrayEquals(new String[] {"Chapter 1", "Chapter 2"}, rows());
		assertEquals(View.VISIBLE, main.headlineList.getVisibility());
		assertEquals(View.GONE, main.pager.getVisibility());
		back();
		assertEquals(1, main.viewMode);
		// main.headlines follows the reloaded list, so a tap opens the row shown
		tap("Matthew");
		assertArrayEquals(new String[] {"Chapter 1", "Chapter 2", "Chapter 3"}, rows());
		back();
		back();
		assertEquals(0, main.viewMode);
		back();
		assertEquals(-1, main.viewMode);
		assertEquals(View.VISIBLE, main.bibleList.getVisibility());
		assertEquals(View.GONE, main.headlineList.getVisibility());

		// two backs on the book list within 15 s leave
		back();
		// The first back on the book list only shows the exit toast; the second finishes the
		// activity.
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.app_message_exit), ShadowToast.getTextOfLatestToast());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void breadcrumbMenuJumpsUpAndAcross() {
		openGenesis1();
		actionBarButton(R.id.ab_ll_back).performLongClick();
		idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The breadcrumb menu lists home, the bible, the ancestors, then every chapter of the
		// current book.
		assertArrayEquals(new String[] {"Home", "Sample Bible", "Old Testament", "Genesis", "Chapter 1", "Chapter 2", "Chapter 3"},
				menuLabels(menu));
		pick(menu, "Chapter 3");
		assertFalse(menu.isShowing());
		assertEquals(3, main.viewMode);
		// Chapter 3 of Genesis has id 9, which is pager position 2, i.e. 9 - 7.
		assertEquals(9, AppPrefs.recUid);
		assertEquals(2, main.pager.getCurrentItem());

		actionBarButton(R.id.ab_ll_back).performLongClick();
		idle();
		pick(ShadowDialog.getLatestDialog(), "Old Testament");
		assertEquals(1, main.viewMode);
		// Picking a level shows that node's children.
		assertArrayEquals(new String[] {"Genesis", "Exodus"}, rows());
		assertEquals(View.VISIBLE, main.headlineList.getVisibility());

		actionBarButton(R.id.ab_ll_back).performLongClick();
		idle();
		menu = ShadowDialog.getLatestDialog();
		// At book level the menu ends with the testaments, the siblings of the current level.
		assertArrayEquals(new String[] {"Home", "Sample Bible", "Old Testament", "New Testament"}, menuLabels(menu));
		pick(menu, "Home");
		assertEquals(-1, main.viewMode);
		assertEquals(View.VISIBLE, main.bibleList.getVisibility());
	}

	static String[] menuLabels(Dialog menu) {
		// Labels come from each menu row's name view, bound fresh through the adapter.
		ListView list = menu.findViewById(R.id.menuView);
		String[] names = new String[list.getAdapter().getCount()];
		for (int pos = 0; pos < names.length; pos++)
			names[pos] = ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.name)).getText().toString();
		return names;
	}

	static void pick(Dialog menu, String label) {
		ListView list = menu.findViewById(R.id.menuView);
		int pos = java.util.Arrays.asList(menuLabels(menu)).indexOf(label);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		idle();
	}

	@Test
	public void headlineContextMenuOpensTheBookDescription() {
		tap("Old Testament");
		// Laid out again so the reloaded list has children; child 1 is the second book, Exodus.
		layout();
		ListView list = main.headlineList;
		list.showContextMenuForChild(list.getChildAt(1));
		idle();
		android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		// The menu's item text carries two leading spaces.
		assertEquals("  " + activity.getString(R.string.app_item_description), items.getAdapter().getItem(0).toString());
		shadowOf(items).performItemClick(0);
		idle();
		Dialog description = ShadowDialog.getLatestDialog();
		assertNotSame(menu, description);
		assertTrue(description.isShowing());
		assertTrue(((TextView) description.findViewById(R.id.text)).getText().toString().startsWith("The second sample book."));

		// a chapter has no description: its menu has no such item
		tap("Exodus");
		layout();
		list.showContextMenuForChild(list.getChildAt(0));
		idle();
		items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			assertNotEquals("  " + activity.getString(R.string.app_item_description), items.getAdapter().getItem(i).toString());
	}

	@Test
	public void headlineRowsShowReadAndMarkIcons() {
		tap("Old Testament");
		tap("Genesis");
		tap("Chapter 1");
		View page = page(7);
		// The page's checkbox marks Genesis 1 as read, so its row in the chapter list gets the
		// read icon while row 1 keeps the plain one.
		page.findViewById(R.id.ll_checkbox).performClick();
		back();
		assertEquals(2, main.viewMode);
		ListView list = main.headlineList;
		assertEquals(R.drawable.ic_headline_chapter_read, iconOf(list.getAdapter().getView(0, null, list)));
		assertEquals(R.drawable.ic_headline_chapter, iconOf(list.getAdapter().getView(1, null, list)));

		// the mark on a row: its highlight icon, then off again
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_read).performClick();
		// Rows are bound again after each click, so the icons show the stored mark.
		View marked = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.ic_headline_chapter_sel, iconOf(marked));
		assertEquals(R.drawable.ic_headline_read_sel,
				shadowOf(((ImageView) marked.findViewById(R.id.read)).getDrawable()).getCreatedFromResId());
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_read).performClick();
		assertEquals(R.drawable.ic_headline_chapter, iconOf(list.getAdapter().getView(1, null, list)));

		// a book row (depth 1 list) uses the book icons
		back();
		assertEquals(R.drawable.ic_headline_book, iconOf(list.getAdapter().getView(0, null, list)));
	}

	static int iconOf(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void chapterPageShowsTitleVersesFooterAndRestoresTheScroll() {
		AppPrefs.verseNumStyle = 0;
		// Verse index 4 is to be scrolled to once the page is built, after which the value is
		// reset to -1.
		AppPrefs.lastVerseIndex = 4;
		// verse 2 of Genesis 2 has a colour, a note and a bookmark in the user store
		main.noteStore.saveColor(main.currentBook.id, 8, 1, 0xffcc3333, "v");
		main.noteStore.saveNote(main.currentBook.id, 8, 1, "a note", null, false);
		main.noteStore.markChecked(main.currentBook.id, 8, 1, "v");
		tap("Old Testament");
		tap("Genesis");
		tap("Chapter 2");
		View page = page(8);
		// A 300-pixel window makes the page shorter than its text so the scroll can move; the 600
		// ms idle lets the posted scroll run.
		layout(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ViewGroup list = (ViewGroup) ((ViewGroup) page.findViewById(R.id.text_container)).getChildAt(0);
		ViewGroup title = (ViewGroup) list.getChildAt(0);
		assertEquals("Chapter 2", ((TextView) title.getChildAt(0)).getText().toString());
		assertEquals("Genesis", ((TextView) title.getChildAt(1)).getText().toString());
		assertEquals("In the second chapter the travellers reached a wide field.", verse(page, 0));
		// View 50005 exists and 50006 does not, so the chapter has six verse rows (indices 0 to
		// 5).
		assertNotNull(page.findViewById(50005));
		assertNull(page.findViewById(50006));
		ViewGroup marked = (ViewGroup) ((ViewGroup) page.findViewById(50001)).getChildAt(0);
		assertEquals(View.VISIBLE, marked.getChildAt(0).getVisibility());
		// The saved colour shows as the solid colour of the third child drawable in the verse
		// row's background.
		assertEquals(0xffcc3333, ((app.core.TintedGradientDrawable) ((android.graphics.drawable.DrawableContainer.DrawableContainerState)
				marked.getBackground().getConstantState()).getChildren()[2]).getSolidColor());
		assertEquals(View.VISIBLE, page.findViewById(100001).getVisibility());
		assertEquals("a note", ((TextView) ((ViewGroup) ((ViewGroup) page.findViewById(100001)).getChildAt(1)).getChildAt(0)).getText().toString());
		assertEquals(View.GONE, ((ViewGroup) page.findViewById(100000)).getVisibility());
		// Verse 0 has nothing saved, so its first child is hidden, unlike that of the marked verse
		// 1.
		assertEquals(View.GONE, ((ViewGroup) ((ViewGroup) page.findViewById(50000)).getChildAt(0)).getChildAt(0).getVisibility());
		assertEquals(R.drawable.ab_ic_bookmark_fill, shadowOf(((ImageView) ((ViewGroup) ((ViewGroup) page.findViewById(90001))
				.getChildAt(0)).getChildAt(0)).getDrawable()).getCreatedFromResId());
		// Nothing is read yet: 0 of the book's 3 chapters and 0 of the 10 pages in verseIds.
		assertEquals("(0/3)", ((TextView) page.findViewById(R.id.progress_book_text_info)).getText().toString());
		assertEquals("(0/10)", ((TextView) page.findViewById(R.id.progress_all_text_info)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_container).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.load_container).getVisibility());
		// the last read verse is scrolled to, once
		assertTrue(((android.widget.ScrollView) page.findViewById(R.id.sv)).getScrollY() > 0);
		assertEquals(-1, AppPrefs.lastVerseIndex);
	}

	@Test
	public void verseNumberStylesAfterASettingsChange() {
		openGenesis1();
		// Style 1 puts no number in the text: it is compared with expected[0], and the number "3"
		// shows in the separate view of view 50002, verse index 2. Styles 2 and 3 prefix "1. " and
		// "1:1 ".
		String[] expected = {"The first sample verse", "", "1. The first sample verse", "1:1 The first sample verse"};
		for (int style = 0; style < 4; style++) {
			AppPrefs.verseNumStyle = style;
			main.needsRestore = true;
			// needsRestore with a pause and resume rebuilds the pages with the new style.
			controller.pause().resume();
			View page = page(7);
			assertTrue(style + ": " + verse(page, 0), verse(page, 0).startsWith(expected[style == 1 ? 0 : style]));
			TextView number = (TextView) ((ViewGroup) ((ViewGroup) page.findViewById(50002)).getChildAt(0)).getChildAt(1);
			assertEquals(style == 1 ? "3" : "", number.getText().toString());
		}
	}

	@Test
	public void swipeToNextChapterAndBackWithTheFooterFilled() {
		openGenesis1();
		View first = page(7);
		first.findViewById(R.id.ll_checkbox).performClick();
		assertEquals("(1/3)", ((TextView) first.findViewById(R.id.progress_book_text_info)).getText().toString());
		// The neighbouring page was built before the mark, so it still shows 0 of 3 until the
		// pager moves to it.
		View second = page(8);
		assertEquals("(0/3)", ((TextView) second.findViewById(R.id.progress_book_text_info)).getText().toString());
		// a selected verse on the page left behind is cleared
		((ViewGroup) first.findViewById(50001)).getChildAt(0).performClick();
		assertEquals(1, ActionBarManager.getSelectionCount());

		// A drag of -300 moves to the next page: position 1, recUid 8, and the selection made on
		// the page left behind is cleared.
		swipe(-300);
		assertEquals(1, main.pager.getCurrentItem());
		assertEquals(8, AppPrefs.recUid);
		assertEquals(0, ActionBarManager.getSelectionCount());
		AppRun.waitFor(() -> "(1/3)".equals(((TextView) second.findViewById(R.id.progress_book_text_info)).getText().toString()));
		// One of three chapters read shows as 33%; the overall footer counts 1 of 10 pages.
		assertEquals("33%", ((TextView) second.findViewById(R.id.progress_book_text)).getText().toString());
		assertEquals("(1/10)", ((TextView) second.findViewById(R.id.progress_all_text_info)).getText().toString());
		AppRun.waitFor(() -> !((ViewGroup) first.findViewById(50001)).getChildAt(0).isSelected());
		assertEquals(View.GONE, first.findViewById(60001).getVisibility());

		swipe(300);
		assertEquals(0, main.pager.getCurrentItem());
		assertEquals(7, AppPrefs.recUid);
	}

	void swipe(float dx) {
		// The pager needs a laid-out width before a fake drag; the one-second idle lets the settle
		// scroll finish, and the second layout places the new pages.
		layout();
		assertTrue(main.pager.beginFakeDrag());
		main.pager.fakeDragBy(dx);
		main.pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		layout();
	}

	@Test
	public void eachOfTheNineAnimationsPagesItsOwnWay() throws Exception {
		openGenesis1();
		java.util.Set<String> looks = new java.util.HashSet<>();
		// ViewPager keeps its transformer in a private field, read by reflection to check the
		// class chosen for each animation index.
		java.lang.reflect.Field transformer = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mPageTransformer");
		transformer.setAccessible(true);
		for (int i = 0; i < 9; i++) {
			AppPrefs.animation = i;
			main.needsRestore = true;
			controller.pause().resume();
			layout();
			assertEquals("transformers.PagerAnimation" + i, transformer.get(main.pager).getClass().getName());
			int at = main.pager.getCurrentItem();
			// The next page's transform properties are recorded before each swipe; nine distinct
			// strings mean each animation looks different. Starting at position 0, each round
			// moves one page, so at + 1 reaches at most 9, the last index of the ten ids.
			View next = main.pageAdapter.getPageView((int) main.verseIds[at + 1]);
			looks.add(next.getAlpha() + " " + next.getTranslationX() + " " + next.getScaleX() + " " + next.getScaleY()
					+ " " + next.getRotation() + " " + next.getRotationY());
			swipe(-300);
			assertEquals(at + 1, main.pager.getCurrentItem());
			assertEquals(main.verseIds[at + 1], AppPrefs.recUid);
			page(main.verseIds[at + 1]);
		}
		assertEquals(9, looks.size());
	}

	@Test
	public void lockButtonFlipsTheLockAndItsIcon() {
		AppPrefs.lockClick = false;
		openGenesis1();
		View page = page(7);
		ImageView icon = page.findViewById(R.id.img_lock);
		View verse = ((ViewGroup) page.findViewById(50000)).getChildAt(0);
		int unlocked = shadowOf(icon.getDrawable()).getCreatedFromResId();
		// The icon has a light and a dark variant, so either is accepted.
		assertTrue(unlocked == R.drawable.ic_page_unlock_light || unlocked == R.drawable.ic_page_unlock_dark);
		assertTrue(verse.isClickable());

		page.findViewById(R.id.ll_lock).performClick();
		assertTrue(AppPrefs.lockClick);
		int locked = shadowOf(icon.getDrawable()).getCreatedFromResId();
		assertTrue(locked == R.drawable.ic_page_lock_light || locked == R.drawable.ic_page_lock_dark);
		// While locked, verse rows stop taking clicks; a second click restores the same icon and
		// clickability.
		assertFalse(verse.isClickable());

		page.findViewById(R.id.ll_lock).performClick();
		assertFalse(AppPrefs.lockClick);
		assertEquals(unlocked, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(verse.isClickable());
	}

	@Test
	public void keepScreenOnOnlyInThePager() {
		AppPrefs.keepScreenOn = true;
		// 128 is the platform's keep-screen-on window flag: set only in the pager while the
		// preference is on, cleared on leaving, and not set when the pager is entered with the
		// preference off.
		assertEquals(0, activity.getWindow().getAttributes().flags & 128);
		openGenesis1();
		assertEquals(128, activity.getWindow().getAttributes().flags & 128);
		back();
		assertEquals(0, activity.getWindow().getAttributes().flags & 128);
		AppPrefs.keepScreenOn = false;
		tap("Chapter 2");
		assertEquals(0, activity.getWindow().getAttributes().flags & 128);
	}

	// rules the jobs rest on

	@Test
	public void depthAndParentLookups() {
		BibleDatabase db = main.bookStore;
		// The bible root 100 has depth 0; ids 2, 5 and 14 are one, two and three levels down, and
		// an unknown id or -1 gives -1.
		assertEquals(0, db.getDepth(100));
		assertEquals(1, db.getDepth(2));
		assertEquals(2, db.getDepth(5));
		assertEquals(3, db.getDepth(14));
		assertEquals(-1, db.getDepth(999));
		assertEquals(-1, db.getDepth(-1));
		assertEquals(5, db.getParentId(14));
		assertEquals(-1, db.getParentId(100));
		assertEquals(-1, db.getParentId(999));
		// 14 is the third of its parent 5's chapters (12, 13, 14), hence index 2; the root and
		// unknown ids have parent -1.
		assertEquals(2, db.getTitleIndex(14));
	}

	@Test
	public void breadcrumbsRootAncestorsThenSiblings() {
		main.Bookmark[] crumbs = main.bookStore.getBreadcrumbs("Home", 13, 3);
		// Each pair is titleId and level: home (-1, -1), the root 100 at level 0, ancestors 2 and
		// 5, then chapter 13 with its siblings 12 and 14 at level 3.
		long[][] expected = {{-1, -1}, {100, 0}, {2, 1}, {5, 2}, {12, 3}, {13, 3}, {14, 3}};
		assertEquals(expected.length, crumbs.length);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], crumbs[i].titleId);
			assertEquals(expected[i][1], crumbs[i].level);
		}
		assertEquals("Home", crumbs[0].label);
		assertEquals("Matthew", crumbs[3].label);
		// at the bible's root: the home entry, then the root itself
		crumbs = main.bookStore.getBreadcrumbs("Home", 100, 0);
		assertEquals(2, crumbs.length);
		assertEquals(100, crumbs[1].titleId);
	}

	@Test
	public void pageIdsToPositions() {
		// verseIds lists the chapter ids in pager order, so position p holds id 7 + p.
		assertArrayEquals(new long[] {7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, main.verseIds);
		openGenesis1();
		layout();
		// Position 5 holds id 12, the first chapter of Matthew, as its title shows.
		main.pager.setCurrentItem(5, false);
		layout();
		assertEquals(12, AppPrefs.recUid);
		View page = page(12);
		assertEquals("Chapter 1", ((TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.text_container))
				.getChildAt(0)).getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("Matthew", ((TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.text_container))
				.getChildAt(0)).getChildAt(0)).getChildAt(1)).getText().toString());
		// pages beyond the neighbours are dropped by the key they were stored under
		assertNull(main.pageAdapter.getPageView(7));
		// Ids 11 and 13, next to 12, are kept; id 7, five positions away, is dropped, and -1 was
		// never stored.
		assertNotNull(main.pageAdapter.getPageView(11));
		assertNotNull(main.pageAdapter.getPageView(13));
		assertNull(main.pageAdapter.getPageView(-1));
	}
}
