package com.raldanex.pearbible.asv.lite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.core.DatabaseHelper;

/**
 * Wrapper around the "img_v2" database in the app's internal databases folder, created through
 * DatabaseHelper with version 0.
 */
public class ImageDatabase {

	private DatabaseHelper dbHelper = new DatabaseHelper();
	private SQLiteDatabase db = null;
	private int version = 0;
	private String fileName = "img_v2", filePath = "";
	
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
     * Must run before open, because filePath is empty until this sets it.
     */
    public void initialize(Context c) {
		// Setup our file name info, start with getting internal location
		filePath = "/data/data/" + c.getPackageName() + "/databases/";
		
		dbHelper.ensureDatabase(c, fileName, filePath, fileName, version);
    }
    
}
