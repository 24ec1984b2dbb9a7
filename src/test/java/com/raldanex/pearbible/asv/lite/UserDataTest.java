package com.raldanex.pearbible.asv.lite;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.AppConstants;
import app.core.AppPrefs;

/** Job 19 (user data safety), from the app's own start: backups and the v1 label migration. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

	@Before
	public void setUp() {
		AppRun.freshInstall();
	}

	static void stop(ActivityController<main> c) {
		c.pause().stop().destroy();
		StartTest.newProcess();
	}

	static Set<String> regularBackups() {
		return new TreeSet<>(Arrays.asList(new File(AppConstants.backupPath).list((d, n) -> n.startsWith("regular_"))));
	}

	@Test
	public void backupsBeforeStartBeforeExitAndEvery72HoursKeepingTheTwoNewest() throws Exception {
		stop(AppRun.start());
		// onStop copied the user store to userPrefix
		File store = new File(AppConstants.databasePath, "label_v2");
		File exit = new File(AppConstants.userPrefix, "before_exit_backup.bk");
		assertArrayEquals(Files.readAllBytes(store.toPath()), Files.readAllBytes(exit.toPath()));
		// no regular backup could be made before the store existed: the next start tries again
		assertEquals(0, AppPrefs.lastBackup);
		long now = System.currentTimeMillis(), day = 86400000L;
		for (int i = 1; i <= 3; i++) {
			File old = new File(AppConstants.backupPath, "regular_old" + i + ".bk");
			old.createNewFile();
			old.setLastModified(now - i * day);
		}
		stop(AppRun.start());
		assertTrue(new File(AppConstants.userPrefix, "before_start_backup.bk").exists());
		assertEquals(AppConstants.userPrefix + "backups", AppConstants.backupPath);
		Set<String> regular = regularBackups();
		assertEquals(3, regular.size());
		assertTrue(regular.containsAll(Arrays.asList("regular_old1.bk", "regular_old2.bk")));	// the oldest went
		assertTrue(AppPrefs.lastBackup >= now);
		// within 72 hours no new regular backup is made
		stop(AppRun.start());
		assertEquals(regular, regularBackups());
	}

	/** After a first start, a v1 label database beside label_v2 with the given tables, in the columns BookmarkMigrator reads (verses 1 based). */
	static SQLiteDatabase v1Labels(String v1, String... tables) {
		stop(AppRun.start());
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(v1, null);
		String cols = "_id INTEGER PRIMARY KEY, _name_bible TEXT, _id_rec INTEGER, _num INTEGER, parent TEXT, current TEXT, text TEXT, time INTEGER";
		for (String table : tables)
			db.execSQL("CREATE TABLE " + table + " (" + cols + (table.equals("note") ? ", as_description INTEGER)" : table.equals("mark") ? ", color TEXT)" : ")"));
		return db;
	}

	@Test
	public void v1LabelsAreMigratedIntoLabelV2AndBackedUp() {
		String v1 = AppConstants.databasePath + "label";
		SQLiteDatabase db = v1Labels(v1, "bookmark", "note", "mark");
		db.execSQL("INSERT INTO bookmark VALUES (1, 'pearbible_asv.db', 8, 3, 'Genesis', 'Chapter 2', 'bookmarked verse', 1000)");
		db.execSQL("INSERT INTO note VALUES (1, 'pearbible_asv.db', 8, 5, 'Genesis', 'Chapter 2', 'my note', 2000, 0)");
		db.execSQL("INSERT INTO note VALUES (2, 'no_such_bible.db', 8, 1, 'X', 'Y', 'lost note', 2000, 0)");
		db.execSQL("INSERT INTO mark VALUES (1, 'pearbible_asv.db', 9, 1, 'Genesis', 'Chapter 3', 'red verse', 3000, '#FF0000')");
		db.close();

		AppRun.start();
		BackupHelper store = main.noteStore;
		// bible id from the catalogue (1), verses 0 based
		BackupHelper.Bookmark bm = store.getBookmark(store.findBookmark(1));
		assertEquals(8, bm.recUid);
		assertEquals(2, bm.verseIndex);
		assertEquals("my note", store.getNoteText(1, 8, 4));
		assertEquals(Color.RED, store.getColor(1, 9, 0));
		SQLiteDatabase v2 = SQLiteDatabase.openDatabase(AppConstants.databasePath + "label_v2", null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, DatabaseUtils.queryNumEntries(v2, "note"));	// a row of a bible not in the catalogue is left out
		v2.close();
		// the v1 file is gone, its copy kept in userPrefix
		assertFalse(new File(v1).exists());
		SQLiteDatabase backup = SQLiteDatabase.openDatabase(AppConstants.userPrefix + "/v1_backupfile.bk1", null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, DatabaseUtils.queryNumEntries(backup, "note"));
		backup.close();
	}

	@Test
	public void aV1FileThatIsNotAllCopiedIsKept() {
		// an old label file without its mark table: bookmarks and notes go over, the file stays
		String v1 = AppConstants.databasePath + "label";
		SQLiteDatabase db = v1Labels(v1, "bookmark", "note");
		db.execSQL("INSERT INTO note VALUES (1, 'pearbible_asv.db', 8, 5, 'Genesis', 'Chapter 2', 'my note', 2000, 0)");
		db.close();

		AppRun.start();
		assertEquals("my note", main.noteStore.getNoteText(1, 8, 4));
		assertTrue(new File(v1).exists());
	}
}
