package com.raldanex.pearbible.asv.lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.core.AppConstants;
import app.core.AppPrefs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The user data store "label_v2" in databasePath: bookmarks, notes and colors (the tables
 * BookmarkMigrator fills), read chapters and marked titles. Rows are keyed by _id_bible (the
 * catalog id of the bible), _id_rec (the chapter or headline id) and _verse_num (0 based, -1 for
 * the headline itself). Every query method opens the connection itself and returns a default
 * (null, 0, -1 or false) when the file can't be opened or the query throws.
 */
public class BackupHelper {

	/**
	 * Position of a stored entry: the chapter or headline id and the 0 based verse
	 */
	public static class Bookmark { public long recUid; public int verseIndex; }

	private static String labelV2FileName = "label_v2";
	private static String keyColumns = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_bible INTEGER, _id_rec INTEGER, _id_parent INTEGER, "
			+ "_verse_num INTEGER, time INTEGER, parent TEXT, current TEXT, ";
	private static String keyWhere = "_id_bible=? AND _id_rec=? AND _verse_num=?";

	private Context context = null;
	private SQLiteDatabase db = null;

	public void setContext(Context c) { context = c; }

	/**
	 * Opens the store if not already open and creates any missing table. On failure the
	 * connection stays null.
	 */
	public void open() {
		if (db != null && db.isOpen())
			return;
		String path = AppConstants.databasePath + labelV2FileName;
		try {
			db = context != null ? context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null) : SQLiteDatabase.openOrCreateDatabase(path, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS bookmark (" + keyColumns + "verse_text TEXT, UNIQUE(_id_bible, _id_rec, _verse_num))");
			db.execSQL("CREATE TABLE IF NOT EXISTS note (" + keyColumns + "note_text TEXT, flag INTEGER DEFAULT 0, title TEXT, UNIQUE(_id_bible, _id_rec, _verse_num))");
			db.execSQL("CREATE TABLE IF NOT EXISTS color (" + keyColumns + "color INTEGER, verse_text TEXT, UNIQUE(_id_bible, _id_rec, _verse_num))");
			db.execSQL("CREATE TABLE IF NOT EXISTS read_title (_id_bible INTEGER, _id_rec INTEGER, _id_parent INTEGER, time INTEGER, PRIMARY KEY(_id_bible, _id_rec))");
			db.execSQL("CREATE TABLE IF NOT EXISTS title_mark (_id_bible INTEGER, _id_rec INTEGER, time INTEGER, PRIMARY KEY(_id_bible, _id_rec))");
		} catch (SQLiteException | IllegalStateException e) {
			close();
		}
	}

	public void close() {
		if (db != null && db.isOpen())
			db.close();
		db = null;
	}

	/**
	 * Opens the store for this context, creating its tables. False when the file can't be used.
	 */
	public boolean restore(Context c) {
		setContext(c);
		close();
		open();
		return db != null;
	}

	/**
	 * Deletes the store file, so the next restore starts with empty tables.
	 */
	public void reset() {
		close();
		SQLiteDatabase.deleteDatabase(new File(AppConstants.databasePath + labelV2FileName));
	}

	/**
	 * Copies the store file to dir/name, creating dir. False when there is no store yet or the
	 * copy fails.
	 */
	public static boolean createBackup(String dir, String name) {
		File source = new File(AppConstants.databasePath + labelV2FileName), folder = new File(dir);
		if (!source.exists())
			return false;
		if (!folder.exists())
			folder.mkdirs();
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(source));
			OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(folder, name)));
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) > 0)
				os.write(buffer, 0, read);
			is.close();
			os.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Fills isRead (chapter read), isExpanded (title marked) and isLocked (note or bookmark on the
	 * headline itself) of the current bible's titles under parentId. sortType 0 keeps the order_id
	 * order, 1 sorts by name and 2 by the time the chapter was read; sortByNameType and
	 * sortByDateType 1 reverse those.
	 */
	public main.HeadlineItem[] sortTitles(main.HeadlineItem[] titles, long sortType, long parentId) {
		long book = main.currentBook != null ? main.currentBook.id : -1;
		final HashMap<Long, Long> read = times("SELECT _id_rec, time FROM read_title WHERE _id_bible=? AND _id_parent=?", book, parentId);
		HashMap<Long, Long> marked = times("SELECT _id_rec, time FROM title_mark WHERE _id_bible=?", book);
		HashMap<Long, Long> locked = times("SELECT _id_rec, time FROM note WHERE _id_bible=? AND _verse_num=-1 "
				+ "UNION SELECT _id_rec, time FROM bookmark WHERE _id_bible=? AND _verse_num=-1", book, book);

		for (main.HeadlineItem title : titles) {
			title.isRead = read.containsKey(title.id);
			title.isExpanded = marked.containsKey(title.id);
			title.isLocked = locked.containsKey(title.id);
		}

		if (sortType == 1) {
			final int order = AppPrefs.sortByNameType == 1 ? -1 : 1;
			Arrays.sort(titles, new Comparator<main.HeadlineItem>() {
				public int compare(main.HeadlineItem a, main.HeadlineItem b) {
					return order * String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
				}
			});
		} else if (sortType == 2) {
			final int order = AppPrefs.sortByDateType == 1 ? -1 : 1;
			Arrays.sort(titles, new Comparator<main.HeadlineItem>() {
				public int compare(main.HeadlineItem a, main.HeadlineItem b) {
					Long ta = read.containsKey(a.id) ? read.get(a.id) : Long.MAX_VALUE, tb = read.containsKey(b.id) ? read.get(b.id) : Long.MAX_VALUE;
					return order * ta.compareTo(tb);
				}
			});
		}

		return titles;
	}

	/**
	 * Moves the readFlag rows of a bible into the read table, but only when the store holds no read
	 * chapter of that bible yet. True when every row was stored, so the caller can reset the
	 * bible's own flags.
	 */
	public boolean restoreReadTitles(main.BookInfo2[] stats, long book) {
		if (stats == null || countReadVerses(book) > 0)
			return false;
		open();
		if (db == null)
			return false;
		boolean stored = true;
		try {
			for (main.BookInfo2 stat : stats) {
				ContentValues vals = new ContentValues();
				vals.put("_id_bible", book);
				vals.put("_id_rec", stat.id);
				vals.put("_id_parent", stat.parentId);
				vals.put("time", System.currentTimeMillis());
				if (db.insertWithOnConflict("read_title", null, vals, SQLiteDatabase.CONFLICT_REPLACE) == -1)
					stored = false;
			}
		} catch (SQLiteException | IllegalStateException e) {
			stored = false;
		}
		return stored;
	}

	public boolean isChecked(long book, long chapter) {
		return queryLong("SELECT COUNT(*) FROM read_title WHERE _id_bible=? AND _id_rec=?", 0, book, chapter) > 0;
	}

	/**
	 * Stores or removes the read mark of a chapter, with the chapter's parent from the open bible.
	 */
	public void setChecked(boolean read, long book, long chapter) {
		if (!read) {
			delete("read_title", "_id_bible=? AND _id_rec=?", book, chapter);
			return;
		}
		ContentValues vals = new ContentValues();
		vals.put("_id_bible", book);
		vals.put("_id_rec", chapter);
		vals.put("_id_parent", main.bookStore != null ? main.bookStore.getParentId(chapter) : -1);
		vals.put("time", System.currentTimeMillis());
		insert("read_title", vals, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Read chapters of a bible, at most total.
	 */
	public int countRead(long book, int total) {
		return (int) Math.min(total, countReadVerses(book));
	}

	/**
	 * Read chapters under one book title, at most total.
	 */
	public int countReadInBook(long book, long bookTitleId, int total) {
		return (int) Math.min(total, queryLong("SELECT COUNT(*) FROM read_title WHERE _id_bible=? AND _id_parent=?", 0, book, bookTitleId));
	}

	/**
	 * Percent 0..100 of total chapters read, 0 when total is 0.
	 */
	public float getReadPercent(long book, int total) {
		return total > 0 ? countRead(book, total) * 100f / total : 0;
	}

	public float getBookReadPercent(long book, long bookTitleId, int total) {
		return total > 0 ? countReadInBook(book, bookTitleId, total) * 100f / total : 0;
	}

	/**
	 * Time of the first chapter read, or now when nothing was read yet.
	 */
	public long getFirstReadDate(long book) {
		long first = queryLong("SELECT MIN(time) FROM read_title WHERE _id_bible=?", -1, book);
		return first > 0 ? first : System.currentTimeMillis();
	}

	public long countReadVerses(long book) {
		return queryLong("SELECT COUNT(*) FROM read_title WHERE _id_bible=?", 0, book);
	}

	/**
	 * Null when there is no note, or when the note has no text (a headline bookmark).
	 */
	public String getNoteText(long book, long chapter, long verse) {
		String text = null;
		Cursor c = query("SELECT note_text FROM note WHERE " + keyWhere, book, chapter, verse);
		if (c != null) {
			if (c.moveToFirst())
				text = c.getString(0);
			c.close();
		}
		return text;
	}

	public boolean hasNote(long book, long chapter, long verse) {
		return queryLong("SELECT COUNT(*) FROM note WHERE " + keyWhere, 0, book, chapter, verse) > 0;
	}

	public boolean getNoteFlag(long book, long chapter, long verse) {
		return queryLong("SELECT flag FROM note WHERE " + keyWhere, 0, book, chapter, verse) != 0;
	}

	public void deleteNote(long book, long chapter, long verse) {
		delete("note", keyWhere, book, chapter, verse);
	}

	public void saveNote(long book, long chapter, long verse, String text, String title, boolean flag) {
		ContentValues vals = newRow(book, chapter, verse, false);
		vals.put("note_text", text);
		vals.put("title", title);
		vals.put("flag", flag ? 1 : 0);
		insert("note", vals, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The stored color, 0 when the verse has none.
	 */
	public int getColor(long book, long chapter, int verse) {
		return (int) queryLong("SELECT color FROM color WHERE " + keyWhere, 0, book, chapter, verse);
	}

	public void deleteColor(long book, long chapter, int verse) {
		delete("color", keyWhere, book, chapter, verse);
	}

	public void saveColor(long book, long chapter, int verse, int color, String verseText) {
		ContentValues vals = newRow(book, chapter, verse, true);
		vals.put("color", color);
		vals.put("verse_text", verseText);
		insert("color", vals, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * One color per verse of a chapter, 0 for none.
	 */
	public int[] getPageColors(long book, long chapter, int verseCount) {
		int[] colors = new int[verseCount];
		Cursor c = query("SELECT _verse_num, color FROM color WHERE _id_bible=? AND _id_rec=?", book, chapter);
		if (c != null) {
			while (c.moveToNext())
				if (c.getInt(0) >= 0 && c.getInt(0) < verseCount)
					colors[c.getInt(0)] = c.getInt(1);
			c.close();
		}
		return colors;
	}

	/**
	 * One bookmark flag per verse of a chapter.
	 */
	public boolean[] getPageFlags(long book, long chapter, int verseCount) {
		boolean[] flags = new boolean[verseCount];
		Cursor c = query("SELECT _verse_num FROM bookmark WHERE _id_bible=? AND _id_rec=?", book, chapter);
		if (c != null) {
			while (c.moveToNext())
				if (c.getInt(0) >= 0 && c.getInt(0) < verseCount)
					flags[c.getInt(0)] = true;
			c.close();
		}
		return flags;
	}

	/**
	 * One note text per verse of a chapter, null for none.
	 */
	public String[] getPageLabels(long book, long chapter, int verseCount) {
		String[] labels = new String[verseCount];
		Cursor c = query("SELECT _verse_num, note_text FROM note WHERE _id_bible=? AND _id_rec=?", book, chapter);
		if (c != null) {
			while (c.moveToNext())
				if (c.getInt(0) >= 0 && c.getInt(0) < verseCount)
					labels[c.getInt(0)] = c.getString(1);
			c.close();
		}
		return labels;
	}

	/**
	 * Bookmarks a verse.
	 */
	public void markChecked(long book, long chapter, int verse, String text) {
		ContentValues vals = newRow(book, chapter, verse, false);
		vals.put("verse_text", text);
		insert("bookmark", vals, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void clearChecked(long book, long chapter, int verse) {
		delete("bookmark", keyWhere, book, chapter, verse);
	}

	/**
	 * Row id of the newest bookmark of a bible (the quick bookmark), -1 when there is none.
	 */
	public long findBookmark(long book) {
		return queryLong("SELECT _id FROM bookmark WHERE _id_bible=? ORDER BY time DESC, _id DESC LIMIT 1", -1, book);
	}

	/**
	 * Columns _id, _id_rec, parent, current, _verse_num, time, verse_text; newest first.
	 */
	public Cursor getBookmarks(long book) {
		return query("SELECT _id, _id_rec, parent, current, _verse_num, time, verse_text FROM bookmark WHERE _id_bible=? ORDER BY time DESC", book);
	}

	public Cursor queryColors(long book) {
		return query("SELECT _id, _id_rec, parent, current, _verse_num, time, color, verse_text FROM color WHERE _id_bible=? ORDER BY time DESC", book);
	}

	public Cursor queryNotes(long book) {
		return query("SELECT _id, _id_rec, parent, current, _verse_num, time, note_text FROM note WHERE _id_bible=? ORDER BY time DESC", book);
	}

	public Bookmark getBookmark(long rowId) { return entry("bookmark", rowId); }

	public Bookmark getColor(long rowId) { return entry("color", rowId); }

	public Bookmark getNote(long rowId) { return entry("note", rowId); }

	public void deleteBookmark(long rowId) { delete("bookmark", "_id=?", rowId); }

	public void deleteColor(long rowId) { delete("color", "_id=?", rowId); }

	public void deleteNote(long rowId) { delete("note", "_id=?", rowId); }

	/**
	 * Removes all user data of one bible.
	 */
	public void deleteNotesFor(long book) {
		for (String table : new String[] { "bookmark", "note", "color", "read_title", "title_mark" })
			delete(table, "_id_bible=?", book);
	}

	public void setExpanded(boolean expanded, long book, long titleId) {
		if (!expanded) {
			delete("title_mark", "_id_bible=? AND _id_rec=?", book, titleId);
			return;
		}
		ContentValues vals = new ContentValues();
		vals.put("_id_bible", book);
		vals.put("_id_rec", titleId);
		vals.put("time", System.currentTimeMillis());
		insert("title_mark", vals, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Key, time and names of a new row, as BookmarkMigrator writes them: parent is the book's
	 * name, current the chapter's, with ":verse" (1 based) appended for colors.
	 */
	private ContentValues newRow(long book, long chapter, long verse, boolean withVerse) {
		ContentValues vals = new ContentValues();
		BibleDatabase.TitleRow title = main.bookStore != null ? main.bookStore.getTitle(chapter) : null;
		BibleDatabase.TitleRow parent = title != null ? main.bookStore.getTitle(title.parentId) : null;
		vals.put("_id_bible", book);
		vals.put("_id_rec", chapter);
		vals.put("_id_parent", title != null ? title.parentId : -1);
		vals.put("_verse_num", verse);
		vals.put("time", System.currentTimeMillis());
		vals.put("parent", parent != null ? parent.name : null);
		vals.put("current", title == null ? null : withVerse ? title.name + ":" + (verse + 1) : title.name);
		return vals;
	}

	private Bookmark entry(String table, long rowId) {
		Bookmark result = null;
		Cursor c = query("SELECT _id_rec, _verse_num FROM " + table + " WHERE _id=?", rowId);
		if (c != null) {
			if (c.moveToFirst()) {
				result = new Bookmark();
				result.recUid = c.getLong(0);
				result.verseIndex = c.getInt(1);
			}
			c.close();
		}
		return result;
	}

	private HashMap<Long, Long> times(String sql, Object... args) {
		HashMap<Long, Long> result = new HashMap<Long, Long>();
		Cursor c = query(sql, args);
		if (c != null) {
			while (c.moveToNext())
				result.put(c.getLong(0), c.getLong(1));
			c.close();
		}
		return result;
	}

	private long queryLong(String sql, long def, Object... args) {
		long result = def;
		Cursor c = query(sql, args);
		if (c != null) {
			if (c.moveToFirst() && !c.isNull(0))
				result = c.getLong(0);
			c.close();
		}
		return result;
	}

	private Cursor query(String sql, Object... args) {
		open();
		if (db == null)
			return null;
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++)
			values[i] = String.valueOf(args[i]);
		try { return db.rawQuery(sql, values); } catch (SQLiteException | IllegalStateException e) { return null; }
	}

	private void insert(String table, ContentValues vals, int conflict) {
		open();
		if (db == null)
			return;
		try { db.insertWithOnConflict(table, null, vals, conflict); } catch (SQLiteException | IllegalStateException e) { }
	}

	private void delete(String table, String where, Object... args) {
		open();
		if (db == null)
			return;
		try { db.execSQL("DELETE FROM " + table + " WHERE " + where, args); } catch (SQLiteException | IllegalStateException e) { }
	}

}
