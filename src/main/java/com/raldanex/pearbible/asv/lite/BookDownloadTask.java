/*
 * Downloads a book's database file on a background thread and installs it as the current book. It
 * tries a primary address first and falls back to AppConstants.mirrorUrl when that connection is
 * null, answers with an error, or has an empty body. downloadDatabase streams the body into
 * destinationDir plus the book key in chunks sized by getBufferSize. It publishes percentages,
 * which onProgressUpdate writes into the row's downloadPercent; a -1 becomes an error toast
 * instead. The loop polls main.downloadCancelled before every read. onPostExecute clears the row's
 * download state, rebuilds the pager when the lookup succeeded, and releases main.downloading.
 */
package com.raldanex.pearbible.asv.lite;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.raldanex.pearbible.asv.lite.BibleDatabase.LookupResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.core.AppConstants;
import app.core.AppPrefs;

public class BookDownloadTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * The book being fetched; its key is both the remote file name appended to each base address
     * and the local file name.
     */
    protected com.raldanex.pearbible.asv.lite.main.BibleItem databaseInfo;
    protected String destinationDir;
    /**
     * Index into main.visibleBooks of the row that shows progress; onPostExecute reads that slot
     * again, so it must still hold the same row when the task ends.
     */
    protected int position;

    BookDownloadTask(String destinationDir, com.raldanex.pearbible.asv.lite.main.BibleItem databaseInfo, int position) {
        this.destinationDir = destinationDir;
        this.databaseInfo = databaseInfo;
        this.position = position;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Integer doInBackground(Void... params) {

        return downloadDatabase(params);

    }

    /**
     * Sets 4-second connect and read timeouts and returns the connection without connecting it.
     * The request is actually made later, by getResponseCode in isEmptyResponse. Any failure here
     * yields null, which the caller handles the same way as an empty response.
     */
    HttpURLConnection openConnection(URL url) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(4000);
            urlConnection.setReadTimeout(4000);
            return urlConnection;
        } catch (SocketTimeoutException e) {
            if (urlConnection != null)
                urlConnection.disconnect();
        } catch (MalformedURLException e) {
            if (urlConnection != null)
                urlConnection.disconnect();
        } catch (IOException e) {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return null;
    }

    /**
     * Runs on the background thread and always falls through to the findDatabaseFile check,
     * whatever the download outcome. So the book becomes current whenever a valid file for it is
     * found after the attempt.
     */
    protected Integer downloadDatabase(Void... params) {

        File destination = new File(destinationDir);
        if (destination.exists() == false) {
            destination.mkdirs();
        }

        // No separator is inserted here, so destinationDir must already end with one for the file
        // to land inside that directory.
        File dbFile = new File(destinationDir + databaseInfo.key);

        // Shows 0% on the row before any network work starts.
        publishProgress(0);

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(new URL("https://www.downloads.example/restricted/" + databaseInfo.key));
        } catch (IOException e1) {
        }

        // fall back to the mirror when the primary source gives nothing
        if (urlConnection == null || isEmptyResponse(urlConnection) == true) {
            // Releases the unusable primary connection before the variable is replaced by the
            // mirror attempt.
            if (urlConnection != null)
                urlConnection.disconnect();
            try {
                urlConnection = openConnection(new URL(AppConstants.mirrorUrl + databaseInfo.key));
            } catch (IOException e) {
            }
        }

        // When both sources fail, only the error toast is triggered; nothing is written and no
        // stream is opened.
        if (urlConnection == null || isEmptyResponse(urlConnection) == true) {
            publishProgress(-1);
        } else {

            byte[] buffer = new byte[getBufferSize()];
            long totalSize = urlConnection.getContentLength(), downloadedSize = 0;

            // Without a declared length (for example -1 on a chunked body), the total is assumed
            // to be 8388608 bytes (8 MiB) so the percentage math has a positive divisor. For
            // example, 4194304 bytes read then shows 50%.
            if (totalSize <= 0)
                totalSize = 8388608;

            int bytesRead = 0;
            // a failed read or write leaves a partial file, which is deleted and reported
            boolean failed = false;
            long publishMillis = System.currentTimeMillis();

            FileOutputStream output = null;
            InputStream input = null;
            try {
                // If either stream fails to open, the null left behind makes the first read or
                // write throw a NullPointerException. That exception is caught below and sets
                // failed, so the loop ends.
                output = new FileOutputStream(dbFile);
                input = urlConnection.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }

            while (true) {
                // On cancellation the partial file is deleted and the shared flag is cleared so
                // the next download is not stopped at once. failed stays false, so no error toast
                // follows.
                if (main.downloadCancelled) {
                    // close streams
                    try {
                        output.flush();
                        output.close();

                        input.close();
                        urlConnection.disconnect();
                    } catch (IOException | NullPointerException e) {
                        e.printStackTrace();
                    }

                    if (dbFile.exists())
                        dbFile.delete();

                    main.downloadCancelled = false;
                    break;
                }

                try {
                    // A read error forces bytesRead to 0, which takes the else branch and leaves
                    // the loop with failed set.
                    bytesRead = input.read(buffer);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    failed = true;
                    bytesRead = 0;
                }
                // read returns -1 at the end of the stream, which also ends the loop through the
                // else branch.
                if (bytesRead > 0) {
                    try {
                        output.write(buffer, 0, bytesRead);
                    } catch (IOException | NullPointerException e) {
                        e.printStackTrace();
                        failed = true;
                        break;
                    }
                    downloadedSize += bytesRead;

                    // Updates are throttled to roughly one per 300 ms. For example, 1048576 of
                    // 8388608 bytes gives 0.125 × 100 = 12.5, which Math.round turns into 13.
                    if (System.currentTimeMillis() - publishMillis > 300) {
                        publishMillis = System.currentTimeMillis();
                        publishProgress((int) Math.round((float) downloadedSize / totalSize * 100.0));

                    }
                } else {
                    break;
                }
            }

            // Closing always runs, including after cancellation or a failure; errors from null or
            // already closed streams are only logged.
            try {
                output.close();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
            try {
                input.close();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
            urlConnection.disconnect();

            // Only read or write failures delete the file here; a cancelled download has already
            // deleted its file in the loop.
            if (failed) {
                dbFile.delete();
                publishProgress(-1);
            }

        }

        // On success this sets recUid to the book's count and viewMode to 0, then loads verseIds
        // and headlines into main's static fields. onPostExecute later hands those fields to the
        // adapters on the UI thread.
        if (main.bookStore.findDatabaseFile(databaseInfo.key, databaseInfo.order) != LookupResult.NOT_FOUND_OR_CORRUPTED) {

            AppPrefs.curDbName = databaseInfo.key;
            AppPrefs.recUid = databaseInfo.count;
            main.viewMode = 0;
            main.currentBook = databaseInfo;
            main.verseIds = main.bookStore.getGrandchildIds(main.currentBook.count);
            main.headlines = main.bookStore.getChildBooks(AppPrefs.recUid);

            AppUtils.saveBibleNameStamp(AppPrefs.curDbName);

        }

        return 10000;
    }

    /**
     * Calling getResponseCode performs the request. The response counts as empty when the
     * connection is null, the status is anything but 200, the declared length is exactly 0, or an
     * IOException occurs.
     */
    boolean isEmptyResponse(HttpURLConnection conn) {
        try {
            // a length of -1 is a body sent without one (chunked); an error status has no database
            if (conn == null || conn.getResponseCode() != HttpURLConnection.HTTP_OK || conn.getContentLength() == 0) {
                return true;
            }
        } catch (IOException e) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the UI thread; -1 shows the error toast and leaves the row's percentage unchanged.
     */
    protected void onProgressUpdate(Integer... progress) {

        if (progress[0] != -1) {
            main.visibleBooks[position].downloadPercent = progress[0];
            main.bibleAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(main.appContext, main.appContext.getResources().getString(R.string.app_message_download_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Chooses the read buffer size from the active network. Wi-Fi and WiMAX get 32768. Mobile
     * subtypes get 8192 for the listed 3G-family types and 16384 for LTE, IWLAN and one further
     * numeric subtype. Everything else gets 4096, including the case where the service or network
     * info is unavailable.
     */
    public int getBufferSize() {

        ConnectivityManager connMgr = null;
        NetworkInfo networkInfo = null;

        try {
            connMgr = (ConnectivityManager) main.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        }
        if (connMgr != null) {
            try {
                networkInfo = connMgr.getActiveNetworkInfo();
            } catch (Exception e) {

            }
        }

        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX)
                return 32768;

            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                NetworkInfo mobileInfo = null;
                try {
                    mobileInfo = connMgr.getActiveNetworkInfo();
                } catch (Exception e) {
                }

                if (mobileInfo != null) {

                    switch (mobileInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            return 8192;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return 16384;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            return 8192;
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                        case 19:
                            return 16384;
                    }
                }

            }
        }

        return 4096;

    }

    /**
     * Resets the row and refreshes the book list whatever the outcome. Setting main.downloading to
     * false last is what lets databaseClickListener accept new book clicks again.
     */
    protected void onPostExecute(Integer result) {

        com.raldanex.pearbible.asv.lite.main.BibleItem currentBibleItem = main.visibleBooks[position];

        currentBibleItem.downloadPercent = 0;
        currentBibleItem.isDownloading = false;

        main.bibleAdapter.refreshBooks();

        // The headlines and pager are replaced only when the store's lookup result is not
        // NOT_FOUND_OR_CORRUPTED, so after a failed download the previous book stays on screen.
        if (main.bookStore.getLookupResult() != LookupResult.NOT_FOUND_OR_CORRUPTED) {
            main.headlineAdapter.setItems(main.headlines, true);
            main.pageAdapter = new PageAdapter(main.appContext, main.verseIds);
            main.pager.setAdapter(main.pageAdapter);
        }

        main.updateVisibility(false);
        main.downloading = false;
    }

}
