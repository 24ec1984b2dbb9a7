package com.raldanex.pearbible.asv.lite;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** The rules of the user-data store (BackupHelper over label_v2) as the sample bible uses them. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	BackupHelper store;
	long bible;

	@Before
	public void setUp() {
		AppRun.freshInstall();
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		AppRun.start();
		AppRun.openSampleBible();
		store = main.noteStore;
		bible = main.currentBook.id;
	}

	@Test
	public void rowsAreKeptPerBible() {
		long other = bible + 1;
		store.saveColor(bible, 7, 0, 0xff00ff00, "a");
		store.saveNote(bible, 7, 1, "note", null, true);
		store.markChecked(bible, 7, 2, "b");
		store.setChecked(true, bible, 7);
		// the same chapter and verse in another bible is a row of its own
		store.saveColor(other, 7, 0, 0xff0000ff, "x");
		store.saveNote(other, 7, 1, "other note", null, false);
		assertEquals(0xff00ff00, store.getColor(bible, 7, 0));
		assertEquals(0xff0000ff, store.getColor(other, 7, 0));
		assertEquals("note", store.getNoteText(bible, 7, 1));
		assertTrue(store.getNoteFlag(bible, 7, 1));
		assertFalse(store.getNoteFlag(other, 7, 1));
		assertEquals(-1, store.findBookmark(other));
		assertFalse(store.isChecked(other, 7));
		assertEquals(0, store.countRead(other, 10));

		// deleting a bible's user data leaves the other bible's
		store.deleteNotesFor(other);
		assertEquals(0, store.getColor(other, 7, 0));
		assertFalse(store.hasNote(other, 7, 1));
		assertEquals(0xff00ff00, store.getColor(bible, 7, 0));
		assertEquals("note", store.getNoteText(bible, 7, 1));
		assertTrue(store.getPageFlags(bible, 7, 5)[2]);
		assertTrue(store.isChecked(bible, 7));
	}

	@Test
	public void headlineRowsUseVerseMinusOne() {
		// a headline bookmark is a note row without text at verse -1
		store.saveNote(bible, 8, -1, null, null, false);
		assertTrue(store.hasNote(bible, 8, -1));
		assertNull(store.getNoteText(bible, 8, -1));
		assertFalse(store.hasNote(bible, 8, 0));
		store.markChecked(bible, 9, -1, null);
		store.saveNote(bible, 7, 0, "verse note", null, false);

		// only -1 rows (note or bookmark) mark a headline; verse rows do not
		main.HeadlineItem[] chapters = main.bookStore.getChildBooks(3);
		assertEquals(7, chapters[0].id);
		assertFalse(chapters[0].isLocked);
		assertTrue(chapters[1].isLocked);
		assertTrue(chapters[2].isLocked);

		// a page's verse arrays leave the -1 rows out
		assertNull(store.getPageLabels(bible, 8, 6)[0]);
		assertFalse(store.getPageFlags(bible, 9, 4)[0]);
		assertEquals("verse note", store.getPageLabels(bible, 7, 5)[0]);

		store.deleteNote(bible, 8, -1);
		assertFalse(main.bookStore.getChildBooks(3)[1].isLocked);
		assertTrue(store.hasNote(bible, 7, 0));
	}
}
