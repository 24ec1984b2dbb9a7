package com.raldanex.pearbible.asv.lite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.core.DatabaseHelper;


/**
 * Wrapper around the "databases_v2" catalog of bibles, created through DatabaseHelper with version
 * 3.
 */
public class BookDatabase {

	private DatabaseHelper dbHelper = new DatabaseHelper();
	private SQLiteDatabase db = null;
	private int version = 3;
	private String fileName = "databases_v2", filePath = "";
	
 	/**
 	 * Searches the given book list for a specific book
 	 * @param key the value the book key is matched against
 	 * @return If found, returns the book and all associated info, otherwise it simply returns an empty BibleItem with all values default
 	 */
 	public static main.BibleItem findBook(main.BibleItem[] bookList, String key) {
 		// Never returns null. With a null list or no match, the caller gets a new default
 		// BibleItem.
 		main.BibleItem book = new main.BibleItem();
 		
 		if (bookList != null)
 			for (int i = 0; i < bookList.length; i++)
 				if (bookList[i].key.matches(key))
 					return bookList[i];
 		
 		return book;
 	}
	
 	/**
	 * A simple test to tell us if the database is open and ready
	 * @return true if the database is open
	 */
    public boolean isReady() { return dbHelper.isDatabaseOpen(db); }

	/**
	 * Opens database if not already open
	 * @return true if the database was opened by this call
	 */
    public boolean open() {

    	if (isReady())
    		return false;
    	else {
    		db = dbHelper.openDatabase(db, filePath, fileName);
    		
			if (db != null)
				return true;
			else
				return false;
    		
    	}
    	
    }
    
    public void close() { db = dbHelper.closeDatabase(db); }
    
    /**
     * Returns one BibleItem per catalog row, sorted by localization and then local_order. Returns
     * null when the database cannot be opened, the query fails, or the table is empty.
     */
    public main.BibleItem[] loadBooks() {
		
		Cursor 			c = null;
		main.BibleItem 		list[];
		main.BibleItem		currentRecord;
		
		// make sure we can open database
		open();
		if (db == null)
			return null;
		
		// try getting a list of all books
		try { c = db.rawQuery("SELECT * FROM databases ORDER BY localization, local_order ASC", null); }
		catch (SQLiteException | IllegalStateException e) { }
		
		if (c != null) {
			
			if (c.getCount() > 0) {
				
				// move to first row
				c.moveToFirst();
				
				// new up our array
				list 	= new main.BibleItem[c.getCount()];
				
				// loop through
				for (int i = 0; i < c.getCount(); i++) {

					// new up temp bible item / fill with data
					currentRecord = new main.BibleItem();

					// Column 4 is not read; the indexes follow the table's column order.
					currentRecord.id = c.getLong(0);
					currentRecord.name = c.getString(1);
					currentRecord.abbreviation = c.getString(2);
					currentRecord.path = c.getString(3);
					currentRecord.key = c.getString(5);
					currentRecord.order = c.getInt(6);
					currentRecord.count = c.getInt(7);
					currentRecord.fileName = c.getString(8);
					currentRecord.language = c.getString(9);

					// Flags are true only when the stored value is exactly 1.
					currentRecord.isDownloaded = c.getLong(10) == 1;
					currentRecord.isSelected = c.getLong(11) == 1;
					currentRecord.version = c.getString(12);
					currentRecord.isRtl = c.getLong(13) == 1;
					currentRecord.rawPartCount		= c.getInt(14);

					// Add temp to main bible list
					list[i] = currentRecord;

					// move cursor
					c.moveToNext();
					
				}
				
			} else
				// no entries for this one, so return null
				list = null;
			
			c.close();
			
		} else {
			
			list = null;
			
		}
		
		return list;
		
	}
    
    /**
     * Must run before loadBooks, because filePath is empty until this sets it.
     */
    public void initialize(Context c) {
		// Setup our file name info, start with getting internal location
		filePath = "/data/data/" + c.getPackageName() + "/databases/";
		dbHelper.ensureDatabase(c, fileName, filePath, fileName, version);
    }
    
    
}
