/*
 * A splash screen that loads app data once per process on a background task, then opens the main
 * activity. LoadTask prepares storage directories, reads preferences and the book list, makes a
 * startup backup and a backup every three days, restores notes, opens the current book's data, and
 * builds a tinted, tiled background whose sampled color decides the light or dark theme. Results
 * go into static fields on main, so later screens read them directly. Once main.splashShown is
 * set, a new splash skips loading and forwards straight to main.
 */
package com.raldanex.pearbible.asv.lite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppConstants;
import app.core.AppPrefs;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class SplashActivity extends AppCompatActivity {

    /**
     * Inner, non-static task, so bare calls such as getPackageName() and getResources() resolve to
     * the enclosing SplashActivity. doInBackground runs loadAppData on a worker thread, while
     * progress and completion run on the UI thread.
     */
    public class LoadTask extends AsyncTask<Void, Integer, Integer>
    {
        protected SplashActivity activity;

        LoadTask(SplashActivity aActivity)
        {
            activity = aActivity;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return loadAppData(params);
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            reportProgress(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            finishLoading(result);
        }

        /**
         * Order matters here: preferences must be loaded before curDbName, recUid and the
         * background settings are read further down.
         */
        protected Integer loadAppData(Void... params) {
            // app cache stuff
            AppConstants.userPrefix = StorageHelper.getStoragePath(activity.getApplicationContext());
            AppConstants.backupPath = AppConstants.userPrefix + "backups";
            // Share images go under the package's private data folder, kept apart from the user
            // storage prefix.
            AppConstants.shareImagePath = "/data/data/" + getPackageName() + "/cache2/";
            // Each of the three directories is created only when missing, and the result of mkdirs
            // is ignored.
            if (!(new File(AppConstants.databasePath)).exists())
            {
                new File(AppConstants.databasePath).mkdirs();
            }
            if (!(new File(AppConstants.backupPath)).exists())
            {
                new File(AppConstants.backupPath).mkdirs();
            }
            if (!(new File(AppConstants.shareImagePath)).exists())
            {
                new File(AppConstants.shareImagePath).mkdirs();
            }
            // load preference file
            main.dataStore = new AppPrefs();
            AppPrefs.load(getApplicationContext());
            BookDatabase bookDatabase = new BookDatabase();
            bookDatabase.initialize(getApplicationContext());
            bookDatabase.open();
            // load books
            main.allBooks = bookDatabase.loadBooks();
            main.visibleBooks = AppUtils.sortByLanguage(main.allBooks);
            if (main.visibleBooks == null)
            {
                main.visibleBooks =  new main.BibleItem[0];
                // Sent from the worker thread and shown by reportProgress on the UI thread;
                // loading still continues with an empty book array.
                publishProgress(404);
            }
            // currentBook is never null here: when no visible book matches curDbName, findBook
            // returns a new default BibleItem.
            main.currentBook = BookDatabase.findBook(main.visibleBooks, AppPrefs.curDbName);
            // The book database is only needed to build the book arrays, so it is closed once the
            // current book is resolved.
            bookDatabase.close();
            main.imageDatabase = new ImageDatabase();
            main.imageDatabase.initialize(getApplicationContext());
            // create pre app start backup
            BackupHelper.createBackup(AppConstants.userPrefix, "before_start_backup.bk");
            // create regular backup
            if (System.currentTimeMillis() - AppPrefs.lastBackup > 259200000) {
                // backup delete files
                File syncDirectory = new File(AppConstants.backupPath);
                if (syncDirectory.exists()) {
                    if (syncDirectory.listFiles() != null) {
                        if (syncDirectory.listFiles().length > 0) {
                            File[] syncFiles = syncDirectory.listFiles(new FileFilter() {
                                @Override
                                public boolean accept(File pathname) {
                                    return pathname.getName().startsWith("regular_");
                                }
                            });
                            // delete files
                            if (syncFiles != null) {
                                if (syncFiles.length > 0) {
                                    // Sorts by modification time, newest first, because the
                                    // MMddyyyy names would not sort by year.
                                    Arrays.sort(syncFiles, new Comparator() {
                                        @Override
                                        public int compare(Object a, Object b) {
                                            if (((File) a).lastModified() > ((File) b).lastModified()) {
                                                return -1;
                                            } else if (((File) a).lastModified() < ((File) b).lastModified()) {
                                                return 1;
                                            } else {
                                                return 0;
                                            }
                                        }
                                    });
                                    // Deletes every index above 1, keeping the two newest. With 5
                                    // files, indices 4, 3 and 2 are removed. The new backup below
                                    // then makes three regular backups.
                                    for (int i = syncFiles.length - 1; i >= 0; i--) {
                                        if (i > 1) {
                                            try {
                                                syncFiles[i].delete();
                                            } catch (Exception ex) {
                                                // suppressed
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                String regularBkName = "regular_" + DateFormat.format("MMddyyyy_HHmmss", new Date(System.currentTimeMillis())).toString();
                regularBkName += ".bk";
                // lastBackup moves only when the backup succeeds, so after a failure the three-day
                // check stays due.
                if (BackupHelper.createBackup(AppConstants.backupPath, regularBkName)) {
                    AppPrefs.lastBackup = System.currentTimeMillis();
                }
            }
            main.noteStore = new BackupHelper();
            // If the first restore fails, the note store is reset and restored once more. The
            // second result is not checked.
            if (!main.noteStore.restore(getApplicationContext())) {
                main.noteStore.reset();
                main.noteStore.restore(getApplicationContext());
            }
            BookmarkMigrator.migrateLabels(null, true, true);
            main.bookStore = new BibleDatabase();
            if (main.currentBook != null) {
                main.bookStore.findDatabaseFile(AppPrefs.curDbName, main.currentBook.order);
                main.verseIds = main.bookStore.getGrandchildIds(main.currentBook.count);
                main.headlines = main.bookStore.getChildBooks(AppPrefs.recUid);
                main.stats = main.bookStore.getReadTitles();
                // Read titles are handed to the note store only when some exist. A true result
                // from restoreReadTitles clears the book store's read flags.
                if (main.stats != null) {
                    if (main.stats.length > 0) {
                        if (main.noteStore.restoreReadTitles(main.stats, main.currentBook.id)) {
                            main.bookStore.resetReadFlags();
                        }
                    }
                }
            }
            main.viewMode = main.bookStore.getDepth(AppPrefs.recUid);
            // The drawable name is built from the chosen background plus "_x". If decoding gives
            // null, the canvas_01_x drawable is used instead.
            Bitmap bkdBmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("drawable/" + AppPrefs.background + "_x", null, getPackageName()));
            if (bkdBmp == null) {
                bkdBmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("drawable/canvas_01_x", null, getPackageName()));
            }
            bkdBmp = AppUtils.adjustBrightnessContrast(bkdBmp, AppPrefs.backgroundContrast, AppPrefs.backgroundBrightness);
            // The stored saturation is shifted by 100 before use, so a stored 0 is passed as 100.
            bkdBmp = AppUtils.adjustSaturation(bkdBmp, AppPrefs.backgroundSaturation + 100);
            bkdBmp = AppUtils.rotateHue(bkdBmp, AppPrefs.backgroundHue);
            main.backgroundDrawable = new BitmapDrawable(bkdBmp);
            // The bitmap repeats in both directions instead of stretching to fill the view.
            main.backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // Averages 24 pixels, from columns 0 to 5 on rows 0, 3, 5 and 7. getPixel throws for
            // coordinates outside the bitmap, so the bitmap must be at least 6 wide and 8 high.
            main.averageColor = AppUtils.averageColor(new int[]{
                    bkdBmp.getPixel(0, 0),
                    bkdBmp.getPixel(1, 0),
                    bkdBmp.getPixel(2, 0),
                    bkdBmp.getPixel(3, 0),
                    bkdBmp.getPixel(4, 0),
                    bkdBmp.getPixel(5, 0),
                    bkdBmp.getPixel(0, 3),
                    bkdBmp.getPixel(1, 3),
                    bkdBmp.getPixel(2, 3),
                    bkdBmp.getPixel(3, 3),
                    bkdBmp.getPixel(4, 3),
                    bkdBmp.getPixel(5, 3),
                    bkdBmp.getPixel(0, 5),
                    bkdBmp.getPixel(1, 5),
                    bkdBmp.getPixel(2, 5),
                    bkdBmp.getPixel(3, 5),
                    bkdBmp.getPixel(4, 5),
                    bkdBmp.getPixel(5, 5),
                    bkdBmp.getPixel(0, 7),
                    bkdBmp.getPixel(1, 7),
                    bkdBmp.getPixel(2, 7),
                    bkdBmp.getPixel(3, 7),
                    bkdBmp.getPixel(4, 7),
                    bkdBmp.getPixel(5, 7)
            });
            // The dark flag is simply the opposite of the light-color test on the averaged color.
            if (AppUtils.isLightColor(getApplicationContext(), main.averageColor)) {
                main.isDarkBackground = false;
            } else {
                main.isDarkBackground = true;
            }
            main.backgroundColor = AppUtils.dimColor(main.averageColor, 45);
            return 100500;
        }

        /**
         * Runs on the UI thread once loading ends; the result value is not checked. Setting
         * splashShown stops a later splash from loading again.
         */
        protected void finishLoading(Integer result) {
            super.onPostExecute(result);
            main.splashShown = true;
            Intent mainIntent = new Intent(SplashActivity.this, main.class);
            // Extras from the intent that opened the splash are copied over, so main receives what
            // the launcher or caller sent.
            mainIntent.putExtras(activity.getIntent());
            activity.startActivity(mainIntent);
            // Finishing removes the splash from the back stack.
            activity.finish();
        }

        protected void reportProgress(Integer... params) {
            if (params != null) {
                // Only the first progress value is checked; 404 is the one value published, when
                // no visible books were found.
                if (params[0] == 404) {
                    Toast.makeText(activity, "Database list file corrupted, please try to backup, after clean app data", Toast.LENGTH_LONG).show();
                }
            }
            super.onProgressUpdate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        /* Splash Screen Layout */
        setContentView(R.layout.activities_splash);
        /* Run Task and Open Activity */
        if (main.splashShown) {
            // This shortcut starts main without copying the incoming intent's extras, unlike
            // finishLoading.
            startActivity(new Intent(SplashActivity.this, main.class));
            finish();
        } else {
            // The task keeps a reference to this activity so it can start main and finish the
            // splash when done.
            new LoadTask(this).execute();
        }
    }
}
