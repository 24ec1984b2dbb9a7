package com.raldanex.pearbible.asv.lite;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Finds the folder where bible files are kept outside the app's databases folder.
 */
public abstract class StorageHelper {

	/**
	 * The app's folder on external storage, created if needed. Falls back to the internal files
	 * folder when external storage is not mounted. Paths are joined with "+", so the result ends
	 * in "/".
	 */
	public static String getStoragePath(Context context) {
		File dir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			dir = context.getExternalFilesDir(null);

		if (dir == null)
			dir = context.getFilesDir();

		if (!dir.exists())
			dir.mkdirs();

		return dir.getAbsolutePath() + "/";
	}

}
