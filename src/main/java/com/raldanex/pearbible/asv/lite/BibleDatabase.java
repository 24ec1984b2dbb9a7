/*
 * Wraps one SQLite Bible database file: it finds and checks the file on SD or internal storage,
 * then reads its title tree (b_titles) and texts (b_texts). Most readers call open() first, which
 * reuses a live connection, so they work in any order once findDatabaseFile has set the file name
 * and directory. Titles form a tree through parent_id and are ordered among siblings by order_id;
 * breadcrumbs, depth and child lookups walk this tree one getTitle call at a time. search rebuilds
 * a scratch table tmp and returns a cursor over it, and the getTmp* methods and getSearchText read
 * tmp afterwards. Most SQLite errors are caught and turned into null, 0, -1 or empty results.
 */
package com.raldanex.pearbible.asv.lite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import app.core.AppConstants;
import app.core.AppPrefs;
import app.core.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

public class BibleDatabase{

	/**
	 * Handle to the open database as returned by the helper; it is set to null when opening
	 * throws.
	 */
	private DatabaseHelper connection = new DatabaseHelper ();
	private SQLiteDatabase database = null;

	/**
	 * File name and directory set by findDatabaseFile and read by open(); both are cleared when no
	 * usable copy is found.
	 */
	private String dbFileName = "";
	private String dbDirectory = "";
	/**
	 * Outcome of the latest findDatabaseFile call, reported by getLookupResult; it stays at not
	 * found until a lookup runs.
	 */
	private LookupResult lastResult = LookupResult.NOT_FOUND_OR_CORRUPTED;
	/**
	 * Choice made inside getStoragePath: SD and INTERNAL map to the two storage directories, and
	 * ERROR makes it return null.
	 */
	public enum StorageLocation {
		INTERNAL, SD, ERROR
	}
	public enum LookupResult {
		FOUND_ON_SD,// database found and complete on SD card
		FOUND_ON_INT, // database found and complete on internal storage
		NOT_FOUND_OR_CORRUPTED // database not found, or broken

	}
	/**
	 * Row returned by getBookInfo; its fields stay null when the title row is missing.
	 */
	class BookInfo {
		String name, description, author, time;
	}
	/**
	 * One b_titles row as read by getTitle, getTitleByOrder and getChildTitles; only getTitle
	 * fills orderId.
	 */
	class TitleRow {
		long id, parentId;
		long orderId;
		int flag;
		String name;
	}
	public BibleDatabase(){
	}
	// true if the titles count or the texts count equals the expected count
	private boolean hasCompleteCounts(long correctTitles){
	// Opens the file chosen by findDatabaseFile; with no connection the file counts as incomplete,
	// and the caller then deletes it.
	open();

		if (database == null) {
			return false;
		}

		boolean titlesComplete = false;
		boolean result = true;

		try {
			// Selecting the quoted '_id' yields a constant string per row, but only the row count
			// is used.
			Cursor cursor = database.rawQuery("SELECT '_id' FROM b_titles",null);
			if (cursor != null) {
				if (cursor.getCount() == correctTitles) {
					titlesComplete = true;
				}
				cursor.close();
			} 
		} catch (SQLiteException e) {
		} catch (IllegalStateException e) {
		}
		Cursor cursor;
		try {
			cursor = database.rawQuery("SELECT '_id' FROM b_texts",null);
			if (cursor == null) {
				return titlesComplete;
			}
			// Only a wrong texts count can lower the result, and it then falls back to the titles
			// check: with 100 expected, texts 99 and titles 100 gives true, texts 99 and titles 98
			// gives false.
			if (cursor.getCount() != correctTitles) {
				result = titlesComplete;
			}
		} catch (SQLiteException e) {
			return titlesComplete;
		} catch (IllegalStateException e) {
			return titlesComplete;
		}
		try {
			cursor.close();
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}
		return result;
	}

	// resets last-read flags to 0
	public int resetReadFlags() {
	// Clears the readFlag that getReadTitles filters on, for every title; 0 is returned whether or
	// not the update ran.
	open();
		if (database == null)
			return 0;
		try {
			database.execSQL("UPDATE b_titles SET readFlag = 0");
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}
		return 0;
	}

	public void closeConnection() {
		// The field takes whatever closeDatabase returns, so later isConnected and open() calls
		// see the helper's view of the handle.
		database = connection.closeDatabase(database);
	}

	/**
	 * Null when the parent has no children or the query fails. Otherwise the array is passed
	 * through noteStore with AppPrefs.sortType, so the row order from order_id is not
	 * final.
	 */
	public main.HeadlineItem[] getChildBooks(long parent_id) {
	open();
		if (database == null)
			return null;

		main.HeadlineItem[] result = null;

		try {
			// parent_id is concatenated in as a number; order_id gives the first order, before
			// sortTitles reorders the array.
			Cursor cursor = database.rawQuery("SELECT _id, name, description FROM 'b_titles' WHERE parent_id=" + parent_id + " ORDER BY order_id ASC", null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					result = new main.HeadlineItem[cursor.getCount()];
					for (int i = 0; i < cursor.getCount(); i++) {
						result[i] = new main.HeadlineItem();
						result[i].id = cursor.getLong(0);
						// Name and description are copied only when non-null; otherwise the item
						// keeps its own default.
						if (cursor.getString(1) != null)
							result[i].name = new String(cursor.getString(1));

						if (cursor.getString(2) != null)
							result[i].description = new String(cursor.getString(2));

						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}
		// sorting depends on the sort type of the current bible
		return result != null ? main.noteStore.sortTitles(result, AppPrefs.sortType, parent_id) : result;
	}

	/**
	 * Collects the ids three levels below bookId: its children, their children, then the children
	 * of those, each level walked in order_id order so ids come out depth first. Returns null only
	 * when no connection opens, and an empty array when nothing lies that deep.
	 */
	public long[] getGrandchildIds(int bookId) {

		ArrayList<Long> result = new ArrayList<Long>();
	open();
		if (database == null)
			return null;

		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT _id FROM 'b_titles' WHERE parent_id=" + bookId + " ORDER BY order_id ASC", null);
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}
		// A failed query leaves its cursor null, which skips that branch instead of ending the
		// walk; the inner levels repeat this pattern.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				for (int i = 0; i < cursor.getCount(); i++) {
					long id = cursor.getLong(0);
					Cursor cursor2 = null;
					try {
						cursor2 = database.rawQuery("SELECT _id FROM 'b_titles' WHERE parent_id=" + id + " ORDER BY order_id ASC", null);
					} catch (SQLiteException e) {} catch (IllegalStateException e) {}
					if (cursor2 != null) {
						if (cursor2.getCount() > 0) {
							cursor2.moveToFirst();
							for (int t = 0; t < cursor2.getCount(); t++) {
								long id2 = cursor2.getLong(0);
								Cursor cursor3 = null;
								try {
									cursor3 = database.rawQuery("SELECT _id FROM 'b_titles' WHERE parent_id=" + id2 + " ORDER BY order_id ASC", null);
								} catch (SQLiteException e) {} catch (IllegalStateException e) {}
								if (cursor3 != null) {
									if (cursor3.getCount() > 0) {
										cursor3.moveToFirst();
										for (int tt = 0; tt < cursor3.getCount(); tt++) {
											result.add(new Long(cursor3.getLong(0)));
											cursor3.moveToNext();
										}
									}
									cursor3.close();
								}

								// cursor2 moves on only after the cursor3 for its row is closed,
								// so each cursor3 lives for one row of cursor2.
								cursor2.moveToNext();
							}
						}
						cursor2.close();
					}

					cursor.moveToNext();
				}

			}
			cursor.close();
		}

		// convert
		long[] ids = new long[result.size()];
		for (int i = 0; i < result.size(); i++) {
			ids[i] = result.get(i);
		}
		return ids;
	}

	/**
	 * Lists titles with readFlag above zero and tags each with a category: 0 when its parent is
	 * row 2000, 1 when its id is at most the number of children of row 2000, otherwise 2. With 5
	 * children under 2000, a read row with id 3 and another parent gets 1, and id 9 gets 2.
	 */
	public main.BookInfo2[] getReadTitles() {
	open();
		if (database == null)
			return null;

		Cursor cursor = null;
		main.BookInfo2[] res = null;
		// skipTo keeps 2 if the count query fails.
		int skipTo = 2;
		try {
			cursor = database.rawQuery("SELECT _id FROM 'b_titles' WHERE parent_id = 2000",null);
			if(cursor != null) {
				skipTo = cursor.getCount();
				cursor.close();
			}
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}
		try {
			cursor = database.rawQuery("SELECT _id, parent_id FROM 'b_titles' WHERE readFlag > 0", null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					res = new main.BookInfo2[cursor.getCount()];
					for (int i = 0; i < cursor.getCount(); i++) {
						res[i] = new main.BookInfo2();
						res[i].id = cursor.getLong(0);
						res[i].parentId = cursor.getLong(1);
						if(res[i].parentId == 2000) {
							res[i].category = 0;
						} else if(res[i].id <= skipTo) {
							res[i].category = 1;
						} else {
							res[i].category = 2;
						}
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}

		return res;
	}


	/**
	 * Builds a trail: a root item labelled dbAbbrev at level -1, then every ancestor of the
	 * parent_id row from the top down, with levels counting down from desiredLevel, then all
	 * children of that row's parent at desiredLevel. With desiredLevel 2 and chain P, C, B, where
	 * B has no parent row, the result is root(-1), B(0), C(1), then C's children, P among them, at
	 * 2.
	 */
	public main.Bookmark[] getBreadcrumbs(String dbAbbrev, long parent_id, int desiredLevel) {
	open();
		if (database == null)
			return null;

		ArrayList<main.Bookmark> items = new ArrayList<main.Bookmark>();

		TitleRow title = getTitle(parent_id);

		main.Bookmark root = new main.Bookmark();
		root.titleId = -1;
		root.label = dbAbbrev;
		root.level = -1;

		long siblingLevel = desiredLevel; // level of the sibling entries
		long siblingsParentId = title.parentId;
		long startLevel = siblingLevel;

		// walk up through the ancestors
		while (true) {
			// The loop stops when getTitle finds no row for a parent id, so the topmost ancestor
			// is the last row whose parent has no row of its own.
			title = getTitle(title.parentId);
			if (title == null) {
				break;
			}

			startLevel--;
			main.Bookmark item = new main.Bookmark();
			item.titleId = title.id;
			item.label = title.name;
			item.level = startLevel;

			// Inserting at index 0 reverses the upward walk, so the highest ancestor comes first;
			// the root item is put ahead of it after the loop.
			items.add(0, item);
		}

		items.add(0, root);

		TitleRow[] siblings = getChildTitles(siblingsParentId);
		main.Bookmark[] result = new main.Bookmark[items.size() + siblings.length];

		for (int i = 0; i < items.size(); i++) {
			result[i] = items.get(i);
		}

		for (int t = 0; t < siblings.length; t++) {
			result[items.size() + t] = new main.Bookmark();
			result[items.size() + t].titleId = siblings[t].id;
			result[items.size() + t].label = siblings[t].name != null? new String(siblings[t].name): new String("");
			result[items.size() + t].level = siblingLevel;
		}

		return result;
	}
	/**
	 * Closes the connection before deleting, then removes the named file from both the SD prefix
	 * and the internal database path; a missing file is skipped and a failed delete is not
	 * reported.
	 */
	public void deleteFiles(String fileName) {
		closeConnection();

		File dbFile = new File(AppConstants.userPrefix, fileName);
		if (dbFile.exists()) {
			dbFile.delete();
		}

		dbFile = new File(AppConstants.databasePath, fileName);
		if (dbFile.exists()) {
			dbFile.delete();
		}
	}
	/**
	 * True when the file is present in either location; if the check throws, the internal result
	 * counts as false while an SD result already read is kept.
	 */
	public boolean databaseFileExists(String fileName) {
		File sdPath = new File(AppConstants.userPrefix, fileName);
		File internalPath = new File(AppConstants.databasePath, fileName);
		boolean onSd = false;
		boolean onInternal;
		try {
			onSd = sdPath.exists();
			onInternal = internalPath.exists();
		} catch (Exception e) {
			onInternal = false;
		}
		return onSd || onInternal;
	}
	/**
	 * Builds a nested SQL expression that lower-cases the text column and removes eight markup
	 * tokens; search uses it to count matches in plain text. Each pass replaces the word text with
	 * a fresh template, and the placeholder occurs once in each template and in no tag, so each
	 * pass adds exactly one level. After two tags it reads replace(lower(replace(lower(text),
	 * lower('</div>'),'')), lower('<div>'),''), with the last tag applied first.
	 */
	public String buildStripTagsSql() {
		// database independent stripTagsSql
		String template = "replace(lower(text), lower('tag'),'')";
		String[] tags = new String[8];
		tags[0] = "<div>";
		tags[1] = "</div>";
		tags[2] = "<b class=n>";
		tags[3] = "<b>";
		tags[4] = "</b>";
		tags[5] = "<hr>";
		tags[6] = "<br>";
		tags[7] = "&quot;";
		String stripTagsSql = template.replace("tag", tags[0]);
		for (int i = 1; i < tags.length; i++) {
			stripTagsSql = stripTagsSql.replaceAll("text", template.replace("tag", tags[i]));
		}
		return stripTagsSql;
	}

	/**
	 * Returns true only when this call made a new connection; an already open connection returns
	 * false, which is why callers test the database field rather than this result.
	 */
	public boolean open() {
		if (isConnected()) {
			return false;
		}

		try {
			database = connection.openDatabase(database, dbDirectory, dbFileName);
		} catch (SQLiteException e) {
			database = null;
		}

		return (database != null);

	}
	/**
	 * Delegates to the helper with the current handle; open() relies on it to avoid reopening.
	 */
	public boolean isConnected () {
		return connection.isDatabaseOpen (database);
	}
	public LookupResult getLookupResult(){
		return lastResult;
	}
	/**
	 * Closes any connection, then looks for fileName on the SD prefix first and internal storage
	 * second. A copy that exists but fails hasCompleteCounts is closed and deleted, and the lookup
	 * moves on; the first complete copy sets dbDirectory and stays open from the count check.
	 */
	public LookupResult findDatabaseFile(String fileName, int dbCorrectCount) {

		closeConnection();

		// Returns before dbFileName is touched, so the previous name and directory stay set
		// although the connection was closed.
		if (fileName == null || fileName.equals("")) {
			lastResult = LookupResult.NOT_FOUND_OR_CORRUPTED;
			return lastResult;
		}

		LookupResult result = LookupResult.NOT_FOUND_OR_CORRUPTED;
		dbFileName = fileName;

		// check if database is already extracted to the SD card
		File dbFile = new File(AppConstants.userPrefix, dbFileName);
		if (dbFile.exists()) {
			// dbDirectory has to be set before hasCompleteCounts, because its open() builds the
			// path from it.
			dbDirectory = AppConstants.userPrefix;
			// found
			if (hasCompleteCounts(dbCorrectCount)) {
				result = LookupResult.FOUND_ON_SD;
			} else {
				// remove incomplete database file
				closeConnection();
				dbFile.delete();
			}
		}
		if (result == LookupResult.NOT_FOUND_OR_CORRUPTED) {
			dbFile = new File(AppConstants.databasePath, dbFileName);
			if (dbFile.exists()) {
				dbDirectory = AppConstants.databasePath;
				// found
				if (hasCompleteCounts(dbCorrectCount)) {
					result = LookupResult.FOUND_ON_INT;
				} else {
					// remove incomplete database file
					closeConnection();
					dbFile.delete();
				}

			}
		}
		// if we don't found it, then reset filename
		if (result == LookupResult.NOT_FOUND_OR_CORRUPTED) {
			// Clearing both fields stops a later open() from using a deleted or missing file.
			dbDirectory = "";
			dbFileName = "";
		}

		lastResult = result;
		return result;
	}

	/**
	 * Chooses where a database file should go: the SD prefix when it is non-empty, external
	 * storage is mounted writable and at least 12 MiB are free there; otherwise internal storage
	 * if at least 12 MiB are free there; otherwise null. Each fallback for lack of space shows a
	 * toast with the free megabytes, which come from AppUtils.
	 */
	public String getStoragePath() {
		StorageLocation validatedPath = StorageLocation.INTERNAL;
		final String sdPrefix = AppConstants.userPrefix;
		// matches("") is true only for an empty prefix.
		if (sdPrefix.matches("")) {
			validatedPath = StorageLocation.INTERNAL;
		} else {
			validatedPath = StorageLocation.SD;
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			validatedPath = StorageLocation.INTERNAL;
		}

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			validatedPath = StorageLocation.INTERNAL;
		}

		// check free space on outer SD
		if (validatedPath == StorageLocation.SD) {
			// Integer division floors to whole MiB, so 12.9 MiB free counts as 12 and passes,
			// while 11.9 counts as 11 and falls back.
			final long unSdcardAvailable = AppUtils.getFilesFreeBytes()/ (1024 * 1024);
			if (unSdcardAvailable < 12) {
				validatedPath = StorageLocation.INTERNAL;
				Toast.makeText(main.appContext,
								main.appContext.getResources().getString(R.string.app_message_nofreespace) 
										+ Long.toString(unSdcardAvailable) 
										+ main.appContext.getResources().getString(R.string.app_message_nofreespace2)
										+ "",Toast.LENGTH_SHORT)
								.show();

			}
		}
		// check free space on inner SD
		if (validatedPath == StorageLocation.INTERNAL) {
			final long storageSize = AppUtils.getCacheFreeBytes()/ (1024 * 1024);
			// Reaching this point after an SD fallback means both locations were short of space,
			// so two toasts can appear.
			if (storageSize < 12) {
				validatedPath = StorageLocation.ERROR;
				Toast.makeText(main.appContext,
								main.appContext.getResources().getString(R.string.app_message_nofreespace) 
										+ Long.toString(storageSize)
										+ main.appContext.getResources().getString(R.string.app_message_nofreespace2)
										+ "",Toast.LENGTH_SHORT)
						.show();

			}
		}

		if (validatedPath == StorageLocation.SD) {
			return AppConstants.userPrefix;
		} else if (validatedPath == StorageLocation.INTERNAL) {
			return AppConstants.databasePath;
		} else {
			return null;
		}

	}

	/**
	 * Reads one b_titles row by id; it returns null for no row, no connection or a query error,
	 * and getBreadcrumbs and getDepth use that null to stop walking up.
	 */
	TitleRow getTitle(long id) {

	open();
		if (database == null)
			return null;
		TitleRow result = null;

		try {
			Cursor cursor = database.rawQuery("SELECT _id, parent_id, name, order_id FROM b_titles where _id=" + Long.toString(id), null);
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					result = new TitleRow();
					result.id = cursor.getLong(0);
					result.parentId = cursor.getLong(1);
					result.name = cursor.getString(2);
					result.orderId = cursor.getInt(3);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}

		return result;
	}
	/**
	 * Position of the title among its siblings in order_id order, -1 when the id has no row.
	 */
	public int getTitleIndex(long titleId) {
		TitleRow title = getTitle(titleId);
		// getTitle has already opened the connection, so database is checked only to guard the raw
		// query.
		if (title == null || database == null)
			return -1;
		int index = -1;
		try {
			// Counts the siblings ahead of the title: a lower order_id, or an equal order_id and a
			// lower _id as tie-break. With sibling order_ids 0, 1, 1, 2 and the title being the
			// order 1 row with the higher _id, the count is 2.
			Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM b_titles WHERE parent_id=? AND (order_id<? OR (order_id=? AND _id<?))",
					new String[] { Long.toString(title.parentId), Long.toString(title.orderId), Long.toString(title.orderId), Long.toString(titleId) });
			if (cursor != null) {
				if (cursor.moveToFirst())
					index = cursor.getInt(0);
				cursor.close();
			}
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}
		return index;
	}
	/**
	 * Returns a BookInfo whose fields stay null when the row is missing or the query failed; null
	 * is returned only when no connection opens.
	 */
	public BookInfo getBookInfo(long dbId) {

	open();
		if (database == null)
			return null;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT name,description,author,time FROM b_titles where _id=" + dbId, null);
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}
		BookInfo result = new BookInfo();
		if (cursor != null)
		{
			if (cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				if (cursor.getCount() != 0)
				{
					result.name = cursor.getString(0);
					result.description = cursor.getString(1);
					result.author = cursor.getString(2);
					result.time = cursor.getString(3);
				}
			}
			cursor.close();
		}
		return result;

	}

	/**
	 * Returns 0 both for a childless id and for any failure, so callers cannot tell the two apart.
	 */
	public int countChildren(long pid) {
	open();
		if (database == null)
			return 0;
		int ret = 0;
		try {
			Cursor cursor = null;
			cursor = database.rawQuery("SELECT _id FROM b_titles WHERE parent_id=" + pid + ";", null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					ret = cursor.getCount();
				}
				cursor.close();
			}
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}

		return ret;
	}

	/**
	 * Finds the child of parentId at a given order_id; search passes the chapter number minus one,
	 * so chapter 3 looks up order_id 2.
	 */
	public TitleRow getTitleByOrder(long parentId, long order) {
		open();
		if (database == null)
			return null;
		Cursor cursor = null;
		TitleRow titleRow = null;
		try {
			cursor = database.rawQuery("SELECT _id,parent_id,name FROM b_titles WHERE parent_id='" + parentId + "' AND order_id='" + order + "'", null);

			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					titleRow = new TitleRow();
					titleRow.id = cursor.getLong(0);
					titleRow.parentId = cursor.getLong(1);
					titleRow.name = cursor.getString(2)!= null ? cursor.getString(2): new String("");
				}
				cursor.close();
			}
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}

		return titleRow;
	}
	/**
	 * Counts every row in b_texts by loading their ids; failure also gives 0.
	 */
	public int countVerses() {
	open();
		if (database == null)
			return 0;
		int ret = 0;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT _id FROM b_texts", null);
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					ret = cursor.getCount();
				}
				cursor.close();
			}
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}
		return ret;

	}

	/**
	 * Returns the children of parentId in order_id order, with null names replaced by empty
	 * strings; with no children it returns null rather than an empty array.
	 */
	public TitleRow[] getChildTitles(long parentId) {
	open();
		if (database == null)
			return null;
		TitleRow[] result = null;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT _id,parent_id,name FROM b_titles WHERE parent_id='" + parentId + "' ORDER BY order_id;", null);
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					result = new TitleRow[cursor.getCount()];
					for (int i = 0; i < cursor.getCount(); i++) {
						result[i] = new TitleRow();
						result[i].id = cursor.getLong(0);
						result[i].parentId = cursor.getLong(1);
						if (cursor.getString(2) != null) {
							result[i].name = cursor.getString(2);
						} else {
							result[i].name = new String("");
						}
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}
		return result;
	}

	/**
	 * Returns the rows whose parent_id is 1 or 2, all parent 1 rows first, each group in order_id
	 * order; search matches the start of the query against these names.
	 */
	public TitleNode[] getTopTitles() {

		TitleNode[] result = null;
	open();
		if (database == null)
			return null;

		try {
			Cursor cursor = database.rawQuery("SELECT _id, parent_id, order_id, name FROM b_titles WHERE parent_id=1 OR parent_id=2 ORDER BY parent_id, order_id;", null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					result = new TitleNode[cursor.getCount()];
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						result[i] = new TitleNode();
						result[i].id = cursor.getLong(0);
						result[i].parentId = cursor.getLong(1);
						result[i].orderId = cursor.getLong(2);
						result[i].name = new String(cursor.getString(3));
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}

		return result;
	}
	public static class TitleNode {
		long id, orderId, parentId;
		String name;
		int flag;
	}
	
	/**
	 * Returns one b_texts row with &#39 turned back into an apostrophe and U+009C replaced by
	 * U+0153; empty when the row is missing, null when no connection opens.
	 */
	String getVerseText(long id) {
		String text = "";
	open();
		if (database == null)
			return null;

		try {
			Cursor cursor = database.rawQuery("SELECT text FROM b_texts where _id=" + Long.toString(id), null);
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					text = cursor.getString(0);
					text = text.replaceAll("&#39", "'");
					text = text.replaceAll("\u009c", "\u0153");
				}
				cursor.close();
			}
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}
		return text;
	}


	/**
	 * Gives the row's parent_id, or -1 for no row, no connection or a query error.
	 */
	long getParentId(long id) {

	open();
		if (database == null)
			return -1;

		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT parent_id FROM b_titles where _id=" + Long.toString(id), null);

			long pid = -1;
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();

					pid = cursor.getLong(0);

				}
				cursor.close();
			}
			return pid;
		} catch (SQLiteException e) {} catch (IllegalStateException e) {}
		return -1;

	}
	// returns documentDepth
	int getDepth(long id) {
		if (id == -1) {
			return -1;
		}
		// Starting at -1 and adding one per row found makes a row with no parent row depth 0; a
		// row with a parent and a grandparent but nothing above gives 2.
		int res = -1;
		TitleRow title = getTitle(id);
		while (title != null) {
			res++;
			title = getTitle(title.parentId);
		}
		return res;
	}
	/**
	 * Runs a text or reference search and returns a cursor over tmp with _id, db_id, parent_id,
	 * level, book, chapter, text and verse, in scriptural order or by match count as
	 * AppPrefs.sortTypeSearch says. The caller owns the cursor, and tmp is left in place for the
	 * getTmp* methods and getSearchText.
	 */
	public Cursor search(String searchMessage, TitleNode[] topNodes) {

		String sStrToFind = searchMessage;
		Log.e("102500", "*** string to find: " + searchMessage + " ***");
		long searchStart = System.currentTimeMillis();

		if (searchMessage == null)
			return null;
	open();
		if (database == null)
			return null;

		// Collapses runs of spaces to one and then trims, so "in  the   beginning " becomes "in
		// the beginning".
		while (sStrToFind.contains("  ")) {
			sStrToFind = sStrToFind.replaceAll("  ", " ");
		}
		sStrToFind = sStrToFind.trim();

		// database specific replacement for the single quote
		String squotePlug = "'";
		if (main.currentBook.fileName.equals("pearbible_kjv.db")
				|| main.currentBook.fileName.equals("pearbible_bbe.db")
				|| main.currentBook.fileName.equals("pearbible_en_cpdv.db")
				|| main.currentBook.fileName.equals("pearbible_web.db")
				|| main.currentBook.fileName.equals("pearbible_en_wmb.db")
				|| main.currentBook.fileName.equals("pearbible_el_mnb.db")
				|| main.currentBook.fileName.equals("pearbible_gdb.db")
				|| main.currentBook.fileName.equals("pearbible_riveduta.db")) {
			squotePlug = "\u2019";

		}
		if (main.currentBook.fileName.equals("pearbible_lsg.db")
				|| main.currentBook.fileName.equals("pearbible_asv.db")

				) {
			squotePlug = "&#39";
		}
		if (main.currentBook.fileName.equals("pearbible_fr_bovet.db")) {
			squotePlug = "&apos;";
		}

		if (main.currentBook.fileName.equals("pearbible_fr_cra.db")) {
			squotePlug = "`";
		}
		sStrToFind = sStrToFind.replaceAll("'", squotePlug);
		Log.e("102500", "*** squotePlug: " + squotePlug + " ***");
		Log.e("102500", main.currentBook.fileName);
		int searchType = -1;
		String chapterNum = "";
		String verseNum = "";
		// When a top-level title is found, the part of the query past that title's name length is
		// parsed as chapter and verse.
		int bookIndex = AppUtils.indexOfPrefix (topNodes, sStrToFind);

		if (bookIndex != -1) {
			// searchType is -1 for plain text only, 0 when the query is exactly a book name, 1
			// when a chapter was parsed and 2 when a verse was parsed.
			if (sStrToFind.length() == topNodes[bookIndex].name.trim().length()) {
				// book name without chapter and verse
				searchType = 0;
			} else {
				String chver = sStrToFind.substring(topNodes[bookIndex].name.trim().length());
				if (chver != null && chver != "") {
					String[] chverInt = AppUtils.parseChapterAndVerse(chver); // searching for not-null chapter and verse
					if (chverInt[0].length() > 0) {
						chapterNum = chverInt[0]; // 1=chapter + don't know verse
						searchType = 1;
					}
					if (chverInt[1].length() > 0) {
						verseNum = chverInt[1]; // 2=chapter + verse
						searchType = 2;
					}
					Log.e("102500", "searchType " + searchType + " | chapterNum " + chapterNum + " | verseNum " + verseNum);
				}
			}
		}

		// prepare tmp table
		database.rawQuery("PRAGMA journal_mode = OFF", null).close();
		// tmp is dropped and recreated on every search; the drop's error is ignored when no table
		// exists yet.
		try {
			database.execSQL("DROP TABLE tmp;");
		} catch (SQLiteException e) {}	
		try {

			// Rows come from two sources: at most one reserved row for a book or chapter
			// reference, then one row per matching b_texts entry; later updates fill the other
			// columns by joining back to b_titles.
			database.execSQL("CREATE TABLE tmp(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "db_id INTEGER, "
					+ "level INTEGER, " // for title
					+ "text TEXT, "      // text 
					+ "search_text TEXT, " // search request
					+ "parent_id INTEGER, "
					+ "testament_id INTEGER, "
					+ "book TEXT, " 
					+ "chapter TEXT, " 
					+ "verse TEXT, " 
					+ "order_id INTEGER, " // absolute order id
					+ "book_order_id INTEGER, " // sorting in books
					+ "weight INTEGER, " // for second sorting way
					+ "reserved INTEGER" + ");");

			database.execSQL("CREATE INDEX tmpIndexWeight ON tmp (weight);");

		} catch (SQLiteException e) {}

		// pre-insert a reserved row for a book or chapter reference
		if (searchType != -1) {

			if (searchType == 0) {
				try {
					database.execSQL("insert into tmp"
						+ "(db_id, level, weight, reserved)" 
						+ " values('"
						+ topNodes[bookIndex].id
						+ "', '" + 1 + "', '100500', '1')");	
				} catch (SQLiteException e) {} catch (IllegalStateException e) {}	
			} else if (chapterNum.length() > 0) {

				TitleRow tmprow = getTitleByOrder(topNodes[bookIndex].id, Long.valueOf(chapterNum) - 1);
				if (tmprow != null) {
					try {
						database.execSQL("insert into tmp"
										+ "(db_id, verse, weight, reserved)"
										+ " values('" + tmprow.id
										+ "', '" + verseNum 
										+ "', '100500', '1')");
					} catch (SQLiteException e) {} catch (IllegalStateException e) {}
				}
			}
		}
	

		// find verses and insert them to tmp table
		try {

			// prepare query to insert into tmp, looking at all lowercase
			String ssql = "insert into tmp(db_id, "
						+ "text) "
						+ "select _id, text from b_texts where LOWER(text) like ?";

			SQLiteStatement statement = database.compileStatement(ssql);
			// Matching is a case-insensitive substring test on the raw text, markup included, so
			// 'love' matches both 'Love' and '<b>love</b>'.
			statement.bindString(1, "%" + sStrToFind.toLowerCase() + "%");

			// and execute
			statement.execute();
			statement.close();

		} catch (SQLiteException e) 
		{} catch (IllegalStateException e) 
		{}
		

		// populate tmp order_id from b_titles using db_id to link back there
		database.execSQL("update tmp set order_id = "
				+ "(select order_id from b_titles T1 where T1._id=tmp.db_id)");

		// populate the parent_id column in tmp from b_titles (uses tmp to link from tmp to b_titles)
		database.execSQL("update tmp set parent_id = " 
						+ "(select parent_id from b_titles T1 where T1._id=tmp.db_id)");

		// populate the book_order_id column in tmp from b_titles (using tmp to link from tmp to b_titles)
		database.execSQL("update tmp set book_order_id = " 
						+"(select order_id from b_titles T1 where T1._id=tmp.parent_id)");

		// populate the testament_id column in tmp from b_titles (using tmp, looking t titles using the parent_ID)
		database.execSQL("update tmp set testament_id ="
						+" (select parent_id from b_titles T1 where T1._id=tmp.parent_id)");

		// add chapter and book name for each verse
		database.execSQL("update tmp set chapter = " 
						+"(select name from b_titles T1 where T1._id = tmp.db_id)");

		// book is the name of the chapter's parent row, which pairs with chapter for getTmpPath
		// and the result cursor.
		database.execSQL("update tmp set book = "
						+"(select name from b_titles T1 where T1._id=tmp.parent_id)");

		// update weight field
		String query = "update tmp set weight = " 
						+"(select (length(" + buildStripTagsSql()
						+ ")-length(replace(" + buildStripTagsSql()
						+ ", lower(?),'')))/length(lower(?)) "
						+"from b_texts T1 where T1._id=db_id)"; 
		// Weight is the number of times the query occurs in the tag-stripped, lower-cased text:
		// the length removed divided by the query length. For 'love' in 'love one another, love',
		// 8 characters disappear and 8/4 gives 2. The reserved row's weight is overwritten below
		// whatever this yields.
		SQLiteStatement statement = database.compileStatement(query);
		statement.bindString(1, sStrToFind);
		statement.bindString(2, sStrToFind);
		statement.execute();
		statement.close();

		// save original search query
		query = "update tmp set search_text = ?" + " WHERE _id = '1';";
		// The untrimmed message is stored on the row with _id 1, the first row inserted after tmp
		// was recreated; getSearchText reads it back, and when no row was inserted nothing is
		// stored.
		statement = database.compileStatement(query);
		statement.bindString(1, searchMessage);
		statement.execute();
		statement.close();
		// prevent weight = 0 (line with 'book only' request)
		query = "update tmp set weight = '100500'" + " WHERE reserved = '1';";
		database.execSQL(query);
		// keep the reserved row in every filter and first in order
		query = "update tmp set testament_id = '-1'" + " WHERE reserved = '1';";
		database.execSQL(query);
		query = "update tmp set book_order_id = '-1'" + " WHERE reserved = '1';";
		database.execSQL(query);
		query = "update tmp set order_id = '-1'" + " WHERE reserved = '1';";
		database.execSQL(query);

		// detect where we searching
		// In viewMode 3 the scope is the parent of the recorded node rather than the node itself.
		long currentNodeId = AppPrefs.recUid;
		if (main.viewMode == 3)
			currentNodeId = getParentId(AppPrefs.recUid);

		// resulting query
		String prequery = "";
		// Each filter also lets testament_id -1 through, so the reserved row survives any scope; 1
		// and 2 are the top-level parents read by getTopTitles. With no option set, every row is
		// returned.
		if (AppPrefs.searchOptionsOldTestamentSelected)
			prequery = " WHERE testament_id = '1' OR testament_id = '-1' ";
		else if (AppPrefs.searchOptionsNewTestamentSelected)
			prequery = " WHERE testament_id = '2' OR testament_id = '-1' ";
		else if (AppPrefs.searchOptionsCurrentSelected)
			prequery = " WHERE parent_id = '" + currentNodeId + "' OR testament_id = '-1' ";

		Cursor cursor = null;
		// Scriptural order sorts by testament, then book position, then chapter position, and the
		// reserved row's -1 keys put it first; weight order puts the most frequent matches first,
		// with the reserved row's 100500 ahead of any smaller count.
		if (AppPrefs.sortTypeSearch == 0) {
			// scriptural order
			query = "SELECT _id, db_id, parent_id, level, book, chapter, text, verse" + " FROM tmp " + prequery
					+ "ORDER BY testament_id, book_order_id, order_id ASC;";
		} else {
			query = "SELECT _id, db_id, parent_id, level, book, chapter, text, verse" + " FROM tmp " + prequery + "ORDER BY weight DESC;";
		}
			cursor = database.rawQuery(query, null);
			database.rawQuery("PRAGMA journal_mode = ON", null).close();
			Log.e("102500", "overallTime: " + (System.currentTimeMillis() - searchStart));

			return cursor;

	}
	/**
	 * Reads tmp directly without open(), so it relies on search having left the connection open
	 * and tmp in place.
	 */
	public String getTmpText(long id) {
		Cursor cursor = database.rawQuery("SELECT text FROM tmp WHERE _id=" + id + ";", null);

		String text = "";
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				text = cursor.getString(0);
			}
			cursor.close();
		}
		return text;
	}

	/**
	 * -1 when the tmp row is missing.
	 */
	public long getTmpDbId(long id) {
		Cursor cursor = database.rawQuery("SELECT db_id FROM tmp WHERE _id=" + id + ";", null);
		long dbId = -1;
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				dbId = cursor.getLong(0);
			}
			cursor.close();
		}
		return dbId;
	}

	/**
	 * verse is filled only from the reference parsed into the reserved row; it is turned into a
	 * zero-based index, so verse 5 returns 4.
	 */
	public int getTmpVerse(long id) {
		Cursor cursor = database.rawQuery("SELECT verse FROM tmp WHERE _id=" + id + ";", null);
		int verse = -1;
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				verse = cursor.getInt(0) - 1; // because code assume to start from 0, when table start from 1.
			}
			cursor.close();
		}
		return verse;
	}

	/**
	 * Builds "book name, chapter name" from the titles named by the tmp row's parent_id and db_id;
	 * empty when the tmp row is missing.
	 */
	public String getTmpPath(long id) {
		Cursor cursor = database.rawQuery("SELECT db_id, parent_id FROM tmp WHERE _id=" + id + ";", null);

		long dbId = -1, pid = -1;
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				dbId = cursor.getLong(0);
				pid = cursor.getLong(1);
			}
			cursor.close();
		}

		String result = "";
		if (dbId != -1 && pid != -1) {
			result = getTitle(pid).name + ", ";
			result += getTitle(dbId).name;
		}
		return result;

	}

	/**
	 * Returns the original query that search stored, or empty when tmp holds none.
	 */
	public String getSearchText() {
		Cursor cursor = database.rawQuery("SELECT search_text FROM tmp WHERE search_text not null;", null);
		String text = "";
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				text = cursor.getString(0);
			}
			cursor.close();
		}
		return text;
	}

}
