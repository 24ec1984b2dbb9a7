/*
 * Builds a book's database from numbered raw resources packaged in the app instead of downloading
 * it. Parts 0 to rawPartCount-1 are concatenated in order into destinationDir/key. Each part is
 * found by a name built from the book's path, copied in 8192-byte chunks, and followed by a
 * progress update and a 75 ms pause. Cancellation, the final findDatabaseFile check that makes the
 * book current, and the cleanup in onPostExecute follow the same steps as BookDownloadTask.
 */
package com.raldanex.pearbible.asv.lite;

import android.os.AsyncTask;

import com.raldanex.pearbible.asv.lite.BibleDatabase.LookupResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.AppPrefs;

public class ZipDownloadTask extends AsyncTask<Void, Integer, Integer> {

    protected com.raldanex.pearbible.asv.lite.main.BibleItem databaseInfo;
    protected String destinationDir;
    /**
     * Index into main.visibleBooks of the row that shows progress; it is read again in
     * onPostExecute.
     */
    protected int position;

    ZipDownloadTask(String destinationDir, com.raldanex.pearbible.asv.lite.main.BibleItem databaseInfo, int position) {
        this.destinationDir = destinationDir;
        this.databaseInfo = databaseInfo;
        this.position = position;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Integer doInBackground(Void... params) {

        return copyDatabase(params);

    }

    /**
     * Runs on the background thread and always ends with the findDatabaseFile check, whether
     * copying finished, failed or was cancelled.
     */
    protected Integer copyDatabase(Void... params) {

        publishProgress(0);

        File destination = new File(destinationDir);
        if (destination.exists() == false) {
            destination.mkdirs();
        }

        // The two-argument File constructor adds the separator, so destinationDir needs no
        // trailing one here.
        File dbFile = new File(destinationDir, databaseInfo.key);
        if (dbFile.exists() == false) {
            try {
                dbFile.createNewFile();
            } catch (IOException e) {
            }
        }

        BufferedOutputStream bos = null;
        BufferedInputStream in = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(dbFile));

            outerloop:
            for (int i = 0; i < databaseInfo.rawPartCount; i++) {

                // Cancellation is checked only between parts, never inside a part's copy.
                if (main.downloadCancelled) {
                    // close streams
                    try {
                        bos.flush();
                        bos.close();

                        if (dbFile.exists())
                            dbFile.delete();

                        main.downloadCancelled = false;
                        break outerloop;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // the database is shipped split into numbered raw resources
                int resourceId = main.appContext.getResources().getIdentifier(
                        main.appContext.getPackageName() + ":raw/raw_db_" + databaseInfo.path.toLowerCase() + "_" + Integer.toString(i), null, null);
                in = new BufferedInputStream(main.appContext.getResources().openRawResource(resourceId));
                byte[] contents = new byte[8192];
                int count;
                // Copies the part until read returns -1 at its end.
                while ((count = in.read(contents)) > 0) {
                    bos.write(contents, 0, count);
                }
                in.close();

                // The percentage counts finished parts. For example, with 4 parts, finishing index
                // 1 gives 100 / 4 × 2 = 50.
                publishProgress(Math.round((100 / (float) databaseInfo.rawPartCount) * (i + 1)));

                try {
                    Thread.sleep(75);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            bos.close();

        } catch (IOException e) {
            // a partly written database is not kept, so it can't be opened as the current book
            try {
                // Closes whatever is open; errors, including a null stream, are ignored before the
                // file is deleted.
                if (in != null)
                    in.close();
                bos.close();
            } catch (IOException | NullPointerException e2) {
            }
            dbFile.delete();
        }

        // On success this makes the book current in AppPrefs and main exactly as BookDownloadTask
        // does.
        if (main.bookStore.findDatabaseFile(databaseInfo.key, databaseInfo.order) != LookupResult.NOT_FOUND_OR_CORRUPTED) {

            AppPrefs.curDbName = databaseInfo.key;
            AppPrefs.recUid = databaseInfo.count;
            main.viewMode = 0;
            main.currentBook = databaseInfo;
            main.verseIds = main.bookStore.getGrandchildIds(main.currentBook.count);
            main.headlines = main.bookStore.getChildBooks(AppPrefs.recUid);

            AppUtils.saveBibleNameStamp(AppPrefs.curDbName);

        }

        return 100500;
    }

    /**
     * Every value published here is a percentage; unlike BookDownloadTask there is no -1 error
     * case.
     */
    protected void onProgressUpdate(Integer... progress) {

        super.onProgressUpdate();

        main.visibleBooks[position].downloadPercent = progress[0];
        main.bibleAdapter.notifyDataSetChanged();

    }

    /**
     * Resets the row and rebuilds the pager only on a valid lookup. Clearing main.downloading last
     * lets new book clicks through again.
     */
    protected void onPostExecute(Integer result) {

        super.onPostExecute(result);

        com.raldanex.pearbible.asv.lite.main.BibleItem currentBibleItem = main.visibleBooks[position];

        currentBibleItem.downloadPercent = 0;
        currentBibleItem.isDownloading = false;

        main.bibleAdapter.refreshBooks();

        if (main.bookStore.getLookupResult() != LookupResult.NOT_FOUND_OR_CORRUPTED) {
            main.headlineAdapter.setItems(main.headlines, true);
            main.pageAdapter = new PageAdapter(main.appContext, main.verseIds);
            main.pager.setAdapter(main.pageAdapter);
        }

        main.updateVisibility(false);
        main.downloading = false;

    }

}
