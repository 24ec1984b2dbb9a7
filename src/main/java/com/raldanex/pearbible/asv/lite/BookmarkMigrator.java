package com.raldanex.pearbible.asv.lite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;

import app.core.AppConstants;


import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Static helpers that copy bookmarks, notes and marks from the version 1 label database ("label")
 * into the version 2 one ("label_v2"). Every v1 row is inserted under its own transaction, so rows
 * already copied stay in v2 if a later row fails.
 */
public abstract class BookmarkMigrator {

	/**
	 * Bookmark record read from a version 1 label database
	 */
	public static class Bookmark { long recordId, time, bibleId, parentId, verseNum; String bookName, parentName, currentName, verseText; }
	
	/**
	 * Note record read from a version 1 label database
	 */
	public static class Note { long recordId, time, bibleId, parentId, verseNum; String bookName, parentName, currentName, noteText; }
	
	/**
	 * Mark record read from a version 1 label database
	 */
	public static class Mark { long recordId, time, bibleId, parentId, verseNum; int color; String bookName, parentName, currentName, colorText, verseText; }
	
	private static String labelFileName = "label", labelV2FileName = "label_v2";
	// set when a database did not open, a table of the v1 file could not be read or one of its
	// rows not written
	private static boolean migrationFailed;

	/**
	 * Copies the local v1 label file from databasePath to userPrefix/backupFileName. A null name
	 * does nothing. Any existing backup is deleted and recreated empty first, so if the source is
	 * missing an empty backup file is left behind. IO errors are ignored.
	 */
	private static void backupLabelsTo(String backupFileName) {

		if (backupFileName == null) {
			return;
		}
		
		File fileSource = null, fileBackup = null;
		String pathSource = AppConstants.databasePath + "label",
				pathDest = AppConstants.userPrefix + "/" + backupFileName;

		// make sure we create a new destination file and open/initialize it
		fileBackup = new File(pathDest);
		if (fileBackup.exists())
			try { fileBackup.delete(); } catch (Exception e) { }
		
		try { fileBackup.createNewFile(); } catch (IOException e) { }
		
		if ((fileSource = new File(pathSource)).exists()) {
		   
			try {
				
				// open our streams
            	OutputStream os = new BufferedOutputStream(new FileOutputStream(fileBackup));
            	BufferedInputStream is = new BufferedInputStream(new FileInputStream(fileSource));
            	
            	// we'll store chunks of data in this byte array and transfer to destination file
            	byte[] buffer;
            	
            	// loop through processing
            	while (is.available() > 0) {
            		buffer = new byte[is.available()];
            		is.read(buffer);
            		os.write(buffer);
            	}
            	
            	// close streams
            	is.close();
            	// Closing the buffered output stream flushes its last chunk; skipping this can
            	// leave the backup short.
            	os.close();

			} catch (IOException e) { }

		}
		
	}
	
	/**
	 * Validates that the sourceFile is a v1 label database
	 * @param sourceFile file name of the database within the sync folder
	 * @return true if all v1 label tables could be queried
	 */
	public static boolean isLabelDatabase(String sourceFile) {
		
		SQLiteDatabase dbVersion1 = null;
		// The candidate file is looked for under backupPath, not databasePath.
		String pathSource = AppConstants.backupPath + "/" + sourceFile;
		File 			fileSource = new File(pathSource);
		boolean			ret = false;
		
		if (fileSource.exists()) {
			
			// file exists, now lets make sure it's valid - we will try to open it read only and run queries on its tables
			
			try { dbVersion1 = SQLiteDatabase.openDatabase(pathSource, null, SQLiteDatabase.OPEN_READONLY); } catch (SQLiteException e) { }
			
			// An open failure leaves ret false. A table counts as present even when it is empty.
			if (dbVersion1 != null && dbVersion1.isOpen()) {
				// one query for each v1 label table; if all succeed, we have the right database
	            if (tableMissing(dbVersion1, "SELECT _id, _name_bible, _id_rec, _num, parent, current, text, time FROM 'bookmark'"))
	            	ret = false;
	            else if (tableMissing(dbVersion1, "SELECT _id, _name_bible, _id_rec, _num, parent, current, text, time, as_description FROM 'note'"))
	            	ret = false;
	            else if (tableMissing(dbVersion1, "SELECT _id, _name_bible, _id_rec, _num, parent, current, text, time, color FROM 'mark'"))
	            	ret = false;
	            else
	            	ret = true;
			}
			
			// Closed whether or not every check passed.
			if (dbVersion1 != null)
				dbVersion1.close();
			
		}
		
		return ret;
		
	}
	
	/**
	 * Copies bookmarks, notes and marks from a version 1 label database into the version 2 label database
	 * @param otherSource path of the version 1 label database, or null to use the local one
	 * @param deleteOld delete the version 1 label database afterwards
	 * @param backupOld back up the local version 1 label database afterwards
	 */
	public static void migrateLabels(String otherSource, boolean deleteOld, boolean backupOld) {
		
		File fileVersion1 = null, fileVersion2 = null;
		SQLiteDatabase dbVersion1, dbVersion2;
		String pathVersion1;
		
		// if no other source is given, use the local label database
		pathVersion1 = otherSource == null ?
				AppConstants.databasePath + "/" + labelFileName :
				otherSource;

		// lets see if these are valid database file names now
		fileVersion1 = new File(pathVersion1);
		fileVersion2 = new File(AppConstants.databasePath, labelV2FileName);
		
		// Both files must exist, otherwise nothing is migrated, backed up or deleted.
		if (!fileVersion2.exists())	// version 2 label database does not exist yet
			return;
		if (!fileVersion1.exists()) // no version 1 label file to migrate
			return;

		dbVersion1 = null;
		dbVersion2 = null;
		
		// open databases, read write
		try { dbVersion1 = SQLiteDatabase.openDatabase(pathVersion1, null, SQLiteDatabase.OPEN_READWRITE); } catch (SQLiteException e) { }
		try { dbVersion2 = SQLiteDatabase.openDatabase(AppConstants.databasePath + labelV2FileName, null, SQLiteDatabase.OPEN_READWRITE); } catch (SQLiteException e) { }

		// make sure open was successful
		migrationFailed = true;
		if (dbVersion1 != null && dbVersion1.isOpen() &&
			dbVersion2 != null && dbVersion2.isOpen()) {

			// migrate bookmarks, notes, marks
			migrationFailed = false;
			migrateBookmarks(dbVersion1, dbVersion2);
			migrateNotes(dbVersion1, dbVersion2);
			migrateMarks(dbVersion1, dbVersion2);
			
			// close database files
			dbVersion1.close();
			dbVersion2.close();

		}
		
		// back up the local version 1 file if needed
		if (backupOld) {
			// Always backs up the local v1 file under databasePath, even when otherSource was
			// given.
			backupLabelsTo("v1_backupfile.bk1");
		}
		
		// delete version 1 file if needed, once everything in it was copied
		if (deleteOld && !migrationFailed) {
			
		    // Deletes the file at pathVersion1, which is otherSource when one was passed.
		    try { fileVersion1.delete(); } catch (Exception e) { }

		}
		
	}
	
	/**
	 * Copies each v1 bookmark into the v2 "bookmark" table. The bible id comes from
	 * main.visibleBooks by name, and the parent id comes from that bible's own database. A row is
	 * skipped only when the resolved bible id is -1.
	 */
	private static void migrateBookmarks(SQLiteDatabase dbVersion1, SQLiteDatabase dbVersion2) {

		ContentValues 				vals;
		Cursor 						c = null;
		Bookmark					bm;
		main.BibleItem					bookInfo;
		int							fileLocation;
		long						curBibleId = -1;
		String						curBibleName = "";
		String						biblePath;
		SQLiteDatabase				dbBible = null;
		
		try { c = dbVersion1.rawQuery("SELECT * FROM 'bookmark' ORDER BY '_name_bible'", null); } catch (SQLiteException | IllegalStateException e) { migrationFailed = true; }
		
		if (c != null) {

			if (c.getCount() > 0) {

				// move to first row in cursor
				c.moveToFirst();
				
				// loop through rows, using bookmark type
				for (int i = 0; i < c.getCount(); i++) {
					
					// set cursor values to bookmark object
					bm 					= new Bookmark();
					// Indexes assume the v1 column order _id, _name_bible, _id_rec, _num, parent,
					// current, text, time. Column 0 (_id) is not carried over.
					bm.bookName 		= c.getString(1);
					bm.recordId 		= c.getLong(2);
					// Example: v1 verse 1 is stored as 0.
					bm.verseNum 		= c.getLong(3) - 1;	// v1 label db is 1 based verse nums, switch to 0 based
					bm.parentName 		= c.getString(4);
					bm.currentName 		= c.getString(5);
					bm.verseText 		= c.getString(6);
					bm.time 			= c.getLong(7);
					
					/*
					 *  Find correct bible DB and open, but make sure we only open it when we don't already have the correct one open
					 */
					if (!bm.bookName.equals(curBibleName)) {
						
						// The name is matched as a regular expression against each visible book's
						// key. With no match a new BibleItem is returned and its id is used.
						bookInfo = BookDatabase.findBook(main.visibleBooks, bm.bookName);
						
						// remember the current bible
						curBibleName 	= bm.bookName;
						curBibleId 		= bookInfo.id;
						
						// Only one bible database is kept open at a time.
						if (dbBible != null && dbBible.isOpen()) {
							dbBible.close();
							dbBible = null;
						}
						
						// locate the bible database file
						fileLocation = AppUtils.findFileLocation(AppConstants.userPrefix, AppConstants.databasePath, curBibleName);
						// Location 1 means userPrefix and 2 means databasePath. Anything else
						// gives no path, which leaves dbBible null.
						biblePath = fileLocation == 1 ? AppConstants.userPrefix : fileLocation == 2 ? AppConstants.databasePath : null;
						
						// Prefix and file name are joined with no separator in between.
						if (biblePath != null && (new File(biblePath + curBibleName)).exists()) {
							
							// we have a valid bible file, lets open it to look up parent ids
							dbBible = null;
							try { dbBible = SQLiteDatabase.openDatabase(biblePath + curBibleName, null, SQLiteDatabase.OPEN_READONLY); } catch (SQLiteException e) { }
							
						}
						
					}
					
					bm.bibleId = curBibleId;
					// With no open bible database this is -1, and the row is still inserted with
					// parent -1.
					bm.parentId = findParentId(dbBible, bm.recordId);

					if (bm.bibleId != -1) {

						// now we have info - start insert of bookmark to db
						try {
							dbVersion2.beginTransaction();
							vals = new ContentValues();
							vals.put("_id_bible", bm.bibleId);
							vals.put("_id_rec", bm.recordId);
							vals.put("_id_parent", bm.parentId);
							vals.put("_verse_num", bm.verseNum);
							vals.put("time", bm.time);
							vals.put("parent", bm.parentName);
							vals.put("current", bm.currentName);
							
							// When the text is null the column is left out, so the table default
							// applies.
							if (bm.verseText != null)
								vals.put("verse_text", bm.verseText);
							
			                // A row that breaks a constraint in v2 is dropped without error.
			                dbVersion2.insertWithOnConflict("bookmark", null, vals, SQLiteDatabase.CONFLICT_IGNORE);
							dbVersion2.setTransactionSuccessful();
							dbVersion2.endTransaction();
						} catch (SQLiteException | IllegalStateException e) { migrationFailed = true; }

					}
					
					c.moveToNext();
					
				}

				// Closes the handle left open by the last group of rows.
				if (dbBible != null && dbBible.isOpen()) {
					dbBible.close();
				}

			}
			
			c.close();

		}
		
	}
	
	/**
	 * Same flow as migrateBookmarks, but rows go to the v2 "color" table along with a parsed
	 * color.
	 */
	private static void migrateMarks(SQLiteDatabase dbVersion1, SQLiteDatabase dbVersion2) {
		
		ContentValues 				vals;
		Cursor 						c = null;
		Mark						m;
		main.BibleItem					bookInfo;
		int							fileLocation;
		long						curBibleId = -1;
		String						curBibleName = "";
		String						biblePath;
		SQLiteDatabase				dbBible = null;
		
		try { c = dbVersion1.rawQuery("SELECT * FROM 'mark' ORDER BY '_name_bible'", null); } catch (SQLiteException | IllegalStateException e) { migrationFailed = true; }
		
		if (c != null) {

			if (c.getCount() > 0) {

				// move to first row in cursor
				c.moveToFirst();
				
				// loop through rows, using mark type
				for (int i = 0; i < c.getCount(); i++) {
					
					// set cursor values to mark object
					m 					= new Mark();
					m.bookName 			= c.getString(1);
					m.recordId 			= c.getLong(2);
					m.verseNum 			= c.getLong(3) - 1;	// v1 label db is 1 based verse nums, switch to 0 based
					m.parentName 		= c.getString(4);
					// Appends the 1-based verse. Example: current "X" with _num 16 gives verseNum
					// 15 and current "X:16".
					m.currentName 		= c.getString(5) + ":" + Long.toString(m.verseNum +1);
					m.verseText 		= c.getString(6);
					m.time 				= c.getLong(7);
					m.colorText 		= c.getString(8);
					
					// set curBible name, id
					if (!m.bookName.equals(curBibleName)) {
						
						bookInfo = BookDatabase.findBook(main.visibleBooks, m.bookName);
						
						// remember the current bible
						curBibleName 	= m.bookName;
						curBibleId 		= bookInfo.id;
						
						if (dbBible != null && dbBible.isOpen()) {
							dbBible.close();
							dbBible = null;
						}
						
						// locate the bible database file
						fileLocation = AppUtils.findFileLocation(AppConstants.userPrefix, AppConstants.databasePath, curBibleName);
						biblePath = fileLocation == 1 ? AppConstants.userPrefix : fileLocation == 2 ? AppConstants.databasePath : null;
						
						if (biblePath != null && (new File(biblePath + curBibleName)).exists()) {
							
							// we have a valid bible file, lets open it to look up parent ids
							dbBible = null;
							try { dbBible = SQLiteDatabase.openDatabase(biblePath + curBibleName, null, SQLiteDatabase.OPEN_READONLY); } catch (SQLiteException e) { }
							
						}
						
					}
					
					m.bibleId = curBibleId;
					m.parentId = findParentId(dbBible, m.recordId);
					// colorText must be in a form Color.parseColor accepts, such as "#RRGGBB".
					// Otherwise IllegalArgumentException propagates out of the migration.
					m.color = Color.parseColor(m.colorText);

					if (m.bibleId != -1) {

						// now we have info - start insert of mark to db
						try {
							dbVersion2.beginTransaction();
							vals = new ContentValues();
							vals.put("_id_bible", m.bibleId);
							vals.put("_id_rec", m.recordId);
							vals.put("_id_parent", m.parentId);
							vals.put("_verse_num", m.verseNum);
							vals.put("time", m.time);
							vals.put("parent", m.parentName);
							vals.put("current", m.currentName);
							vals.put("color", m.color);

							if (m.verseText != null)
								vals.put("verse_text", m.verseText);
							
			                dbVersion2.insertWithOnConflict("color", null, vals, SQLiteDatabase.CONFLICT_IGNORE);
							dbVersion2.setTransactionSuccessful();
							dbVersion2.endTransaction();
						} catch (SQLiteException | IllegalStateException e) { migrationFailed = true; }

					}

					c.moveToNext();
					
				}

				if (dbBible != null && dbBible.isOpen()) {
					dbBible.close();
				}

			}
			
			c.close();

		}
		
	}

	/**
	 * Same flow as migrateBookmarks. The v1 text column becomes note_text in the v2 "note" table,
	 * and the as_description column is not read.
	 */
	private static void migrateNotes(SQLiteDatabase dbVersion1, SQLiteDatabase dbVersion2) {

		ContentValues 				vals;
		Cursor 						c = null;
		Note						n;
		main.BibleItem					bookInfo;
		int							fileLocation;
		long						curBibleId = -1;
		String						curBibleName = "";
		String						biblePath;
		SQLiteDatabase				dbBible = null;
		
		try { c = dbVersion1.rawQuery("SELECT * FROM 'note' ORDER BY '_name_bible'", null); } catch (SQLiteException | IllegalStateException e) { migrationFailed = true; }
		
		if (c != null) {

			if (c.getCount() > 0) {

				// move to first row in cursor
				c.moveToFirst();
				
				// loop through rows, using note type
				for (int i = 0; i < c.getCount(); i++) {
					
					// set cursor values to notes object
					n 					= new Note();
					n.bookName 			= c.getString(1);
					n.recordId 			= c.getLong(2);
					n.verseNum 			= c.getLong(3) - 1;		// v1 label db is 1 based verse nums, switch to 0 based
					n.parentName 		= c.getString(4);
					n.currentName 		= c.getString(5);
					n.noteText 			= c.getString(6);
					n.time 				= c.getLong(7);
					
					// set curBible name, id
					if (!n.bookName.equals(curBibleName)) {
						
						bookInfo = BookDatabase.findBook(main.visibleBooks, n.bookName);
						
						// remember the current bible
						curBibleName 	= n.bookName;
						curBibleId 		= bookInfo.id;
						
						if (dbBible != null && dbBible.isOpen()) {
							dbBible.close();
							dbBible = null;
						}
						
						// locate the bible database file
						fileLocation = AppUtils.findFileLocation(AppConstants.userPrefix, AppConstants.databasePath, curBibleName);
						biblePath = fileLocation == 1 ? AppConstants.userPrefix : fileLocation == 2 ? AppConstants.databasePath : null;
						
						if (biblePath != null && (new File(biblePath + curBibleName)).exists()) {
							
							// we have a valid bible file, lets open it to look up parent ids
							dbBible = null;
							try { dbBible = SQLiteDatabase.openDatabase(biblePath + curBibleName, null, SQLiteDatabase.OPEN_READONLY); } catch (SQLiteException e) { }
							
						}
						
					}
					
					n.bibleId = curBibleId;
					n.parentId = findParentId(dbBible, n.recordId);

					if (n.bibleId != -1) {

						// now we have info - start insert of note to db
						try {
							dbVersion2.beginTransaction();
							vals = new ContentValues();
							vals.put("_id_bible", n.bibleId);
							vals.put("_id_rec", n.recordId);
							vals.put("_id_parent", n.parentId);
							vals.put("_verse_num", n.verseNum);
							vals.put("time", n.time);
							vals.put("parent", n.parentName);
							vals.put("current", n.currentName);
							
							if (n.noteText != null)
								vals.put("note_text", n.noteText);
							
			                dbVersion2.insertWithOnConflict("note", null, vals, SQLiteDatabase.CONFLICT_IGNORE);
							dbVersion2.setTransactionSuccessful();
							dbVersion2.endTransaction();
						} catch (SQLiteException | IllegalStateException e) { migrationFailed = true; }

					}

					c.moveToNext();
					
				}

				if (dbBible != null && dbBible.isOpen()) {
					dbBible.close();
				}

			}
			
			c.close();

		}
		
	}

	/**
	 * Looks up parent_id for recordId in the b_titles table of the given database (callers pass a
	 * bible database). Returns -1 when the database is null or closed, or when no row matches.
	 */
	public static long findParentId(SQLiteDatabase bibleDb, long recordId) {
		Cursor c = null;
		long parentId = -1;

		if (bibleDb != null && bibleDb.isOpen()) {

			// recordId is a long, so concatenating it yields a plain number with no quoting
			// needed.
			c = bibleDb.rawQuery("SELECT parent_id FROM 'b_titles' WHERE _id=" + recordId, null);

			if (c != null) {

				if (c.getCount() > 0) {
					c.moveToFirst();
					parentId = c.getLong(0);
				}

				c.close();

			}

		}

		return parentId;
	}
    /**
     * Accepts a reference to a SQLiteDatabase and a query and returns a boolean value to notify caller if the query was successful
     * @param db Database reference
     * @param query Sql query we are going to be running
     * @return true if the query failed, else -> false
     */
    public static boolean tableMissing(SQLiteDatabase db, String query) {
    	// True only when rawQuery throws. An empty result counts as present.
    	boolean missing = false;
    	
    	try 												{ db.rawQuery(query, null).close(); } 
    	catch (SQLiteException | IllegalStateException e) 	{ missing = true; }
    	
    	return missing;
    }
    
	
}
