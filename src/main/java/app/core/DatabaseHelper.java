/*
 * Keeps an SQLite database file in a directory in step with a copy bundled as a raw resource, and
 * opens it. ensureDatabase reads the user version stored in the existing file's header. It
 * recopies the raw resource when that version is below the required one or when the file is
 * missing. openDatabase then opens the file read-write. closeDatabase returns null so a caller can
 * clear its reference in one assignment.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class DatabaseHelper
{
	private int readDatabaseVersion(String dbPath, String dbName)
	{
		File f = new File(dbPath, dbName);
		int version = 0;
		try
		{
			RandomAccessFile in = new RandomAccessFile(f, "r");
			// Bytes 60 to 63 of an SQLite file header hold the user version as a big-endian
			// integer, which matches ByteBuffer's default order. A missing or unreadable file
			// leaves the version at 0.
			in.seek(60);
			byte[] ver = new byte[4];
			in.read(ver, 0, 4);
			ByteBuffer buf = ByteBuffer.wrap(ver);
			version = buf.getInt();
			in.close();
		}
		catch (java.lang.Exception e)
		{
		}
		return version;
	}

	private boolean databaseExists(String dbPath, String dbName)
	{
		File dbFile = new File(dbPath, dbName);
		return dbFile.exists();
	}

	public SQLiteDatabase closeDatabase(SQLiteDatabase db)
	{
		if (db != null)
		{
			if (db.isOpen())
			{
				db.close();
			}
		}
		return null;
	}

	public void ensureDatabase(Context context,
							   String rawFileID, String dbPath, String dbName, int newVersion)
	{
		File destPath = new File(dbPath);
		// If path doesn't exist, create it
		if (!destPath.exists())
		{
			destPath.mkdirs();
		}
		int curVersion = readDatabaseVersion(dbPath, dbName);

		// Example: a stored version of 2 with newVersion 3 triggers a copy, and so does a missing
		// file whatever newVersion is. An equal or higher stored version keeps the existing file.
		if ((curVersion < newVersion)
				|| !databaseExists(dbPath, dbName))
		{
			// Copy DB from RAW
			copyDatabaseFromRaw(context, context.getPackageName(), rawFileID,
					dbPath, dbName);
		}

	}

	public boolean isDatabaseOpen(SQLiteDatabase db)
	{
		try
		{
			return ((db != null) && (db.isOpen()));
		}
		catch (SQLiteException e)
		{
		}
		return false;
	}

	public SQLiteDatabase openDatabase(SQLiteDatabase db, String dbPath, String dbName)
	{
		// The open path is built by joining the two strings directly, unlike the File(dbPath,
		// dbName) checks elsewhere. dbPath must therefore end with a separator. An already-open
		// handle is returned unchanged, and a missing file or failed open gives null.
		if (!databaseExists(dbPath, dbName))
		{
			return null;
		}
		else if ((db == null) || (!db.isOpen()))
		{
			try
			{
				db = SQLiteDatabase.openDatabase(dbPath + dbName, null, SQLiteDatabase.OPEN_READWRITE);

			}
			catch (SQLiteException e)
			{
				db = null;
			}
		}
		return db;
	}

	public void copyDatabaseFromRaw(Context context, String packageName, String rawFileID, String dbPath, String dbName)
	{
		// If path doesn't exist, create it
		File destPath = new File(dbPath);
		if (destPath.exists() == false)
		{
			destPath.mkdirs();
		}
		// Delete database copy if it exists
		File dbfile = new File(dbPath, dbName);
		try
		{
			dbfile.delete();
		}
		catch (java.lang.Exception e)
		{
		}
		try
		{
			dbfile.createNewFile();
		}
		catch (IOException e1)
		{
		}

		OutputStream myOutput = null;
		BufferedInputStream bis = null;
		try
		{
			myOutput = new BufferedOutputStream(new FileOutputStream(dbfile));
			// Resolves the raw resource by its name at run time rather than by a compiled id.
			int id = context.getResources()
					.getIdentifier(packageName + ":raw/" + rawFileID, null, null);
			InputStream myInput =
					context.getResources().openRawResource(id);
			bis = new BufferedInputStream(myInput);
			// Transfer bytes from the input file to the output file
			byte[] buffer = new byte[8192];
			int length;
			// read returns -1 at end of stream, which ends the loop. Each pass copies up to 8192
			// bytes.
			while ((length = bis.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, length);
			}
			// Close the streams
			bis.close();
			myOutput.close();
		}
		catch (IOException e)
		{
			// A partial copy is not kept: the next ensureDatabase copies again
			try
			{
				if (bis != null)
					bis.close();
				myOutput.close();
			}
			catch (IOException | NullPointerException e2)
			{
			}
			dbfile.delete();
		}
	}
}
