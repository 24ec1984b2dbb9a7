/*
 * Holds the static click handlers for the book list, headline list and breadcrumb menu, plus the
 * download-cancel dialog, all working through static state on main. The book handler either starts
 * a download or opens an installed book. The headline and menu handlers move AppPrefs.recUid to
 * the chosen id, recompute viewMode from its depth, reload the child headlines, and move the pager
 * when depth 3 is reached. main.downloading allows one download at a time.
 */
package com.raldanex.pearbible.asv.lite;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.raldanex.pearbible.asv.lite.BibleDatabase.LookupResult;

import app.core.AppPrefs;

public abstract class HomeMenuClickListener {


    public static AdapterView.OnItemClickListener databaseClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            // While any download runs, clicking the downloading row offers cancellation and any
            // other row only shows a wait message.
            if (main.downloading){
                main.BibleItem currentVisibleItem = main.visibleBooks[position];

                if (currentVisibleItem.isDownloading) {
                    showDownloadCancelDialog();
                } else {
                    Toast.makeText(main.appContext, main.appContext.getResources().getString(R.string.app_message_wait_until_loading), Toast.LENGTH_SHORT).show();
                }

                return;

            } else {

                main.BibleItem item = main.visibleBooks[position];

                // A missing or corrupted file starts a download; a null storage path makes the
                // click do nothing.
                if (main.bookStore.findDatabaseFile(item.key, item.order) == LookupResult.NOT_FOUND_OR_CORRUPTED) {


                    String path = main.bookStore.getStoragePath();

                    if (path == null) {
                        return;
                    }

                    // The flags are set before execute so a repeated click sees them.
                    // downloadCancelled is cleared so an earlier cancel cannot stop the new task.
                    // Books with raw parts are copied from bundled resources by ZipDownloadTask;
                    // all others are fetched by BookDownloadTask.
                    main.visibleBooks[position].isDownloading = true; // prevent
                    // double
                    // clicks
                    main.downloading = true;
                    main.downloadCancelled = false;
                    if (item.rawPartCount > 0) {
                        ZipDownloadTask downloadTask = new ZipDownloadTask(path, item, position);
                        downloadTask.execute();
                    } else {
                        BookDownloadTask downloadTask = new BookDownloadTask(path, item, position);
                        downloadTask.execute();
                    }

                    return;
                }

                main.currentBook = item;

                // The book's count becomes the current record id at depth 0. If the second lookup
                // fails, both are reset to -1, which leaves the view on the book list.
                AppPrefs.recUid = main.currentBook.count;
                main.viewMode = 0;

                if (main.currentBook != null
                        && main.bookStore.findDatabaseFile(main.currentBook.key, main.currentBook.order) != LookupResult.NOT_FOUND_OR_CORRUPTED) {

                    AppPrefs.curDbName = main.currentBook.key;

                    main.verseIds = main.bookStore.getGrandchildIds(main.currentBook.count);
                    main.headlines = main.bookStore.getChildBooks(AppPrefs.recUid);

                    // Read titles from the book store are restored into the note store under the
                    // book's id. When that restore reports true, the book store's read flags are
                    // reset.
                    main.stats = main.bookStore.getReadTitles();

                    main.headlineAdapter.setItems(main.headlines, true);
                    if (main.stats != null && main.stats.length > 0) {
                        if (main.noteStore.restoreReadTitles(main.stats, main.currentBook.id))
                            main.bookStore.resetReadFlags();
                    }
                    main.pageAdapter = new PageAdapter(main.appContext, main.verseIds);
                    main.pager.setAdapter(main.pageAdapter);

                    AppUtils.saveBibleNameStamp(AppPrefs.curDbName);

                } else {
                    main.viewMode = -1;
                    AppPrefs.recUid = -1L;
                }
            }

            // Reached only when a book was opened or its lookup failed, never after a download has
            // started.
            main.updateVisibility(false);
            AdController.refreshAds();
            AdController.showInterstitialIfDue();

        }

    };

    public static AdapterView.OnItemClickListener verseClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            // Clicks are ignored until the splash has been shown, while no headlines are loaded,
            // or when the position is past the end of the current headline array.
            if (main.splashShown == false){
                return;
            }

            if (main.headlines == null) {
                return;
            }

            if (position >= main.headlines.length) {
                return;
            }

            AppPrefs.recUid = main.headlines[position].id;

            main.viewMode = main.bookStore.getDepth(AppPrefs.recUid);

            main.headlines = main.bookStore.getChildBooks(AppPrefs.recUid);
            main.headlineAdapter.setItems(main.headlines, true);

            // Depth 3 is the verse level: the pager jumps to the index of the chosen id in
            // verseIds, and stays where it is if the id is absent. Shallower levels scroll the
            // list to the top instead.
            if (main.viewMode == 3) {

                for (int index = 0; index < main.verseIds.length; index++) {
                    if (main.verseIds[index] == AppPrefs.recUid) {
                        main.pager.setCurrentItem(index, true);
                        break;
                    }
                }

            } else {
                main.headlineList.setSelection(0);
            }

            main.updateVisibility(false);
            AdController.refreshAds();
            if (main.viewMode != 3) {
                AdController.showInterstitialIfDue();
            }

        }

    };


    public static AdapterView.OnItemClickListener menuClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            // Same navigation as a headline click, but the id comes from the breadcrumb entry.
            AppPrefs.recUid = main.breadcrumbs[position].titleId;

            main.viewMode = main.bookStore.getDepth(AppPrefs.recUid);

            main.headlines = main.bookStore.getChildBooks(AppPrefs.recUid);

            main.headlineAdapter.setItems(main.headlines, true);

            // Any exception from resetting the list position is ignored so the rest of the
            // navigation still runs.
            try {
                main.headlineList.setSelection(0);
            } catch (Exception e) {

            }

            if (main.viewMode == 3) {

                for (int index = 0; index < main.verseIds.length; index++) {
                    if (main.verseIds[index] == AppPrefs.recUid) {
                        main.pager.setCurrentItem(index, true);
                        break;
                    }
                }

            } else if ( main.viewMode == -1){
                main.visibleBooks = AppUtils.sortByLanguage(main.allBooks);
                main.bibleAdapter.refreshBooks();
            }

            ActionBarManager.resetSelection();
            main.updateVisibility(false);
            // Closes the breadcrumb menu dialog after navigating.
            main.dialog.dismiss();
            AdController.refreshAds();
            if (main.viewMode != 3){
                AdController.showInterstitialIfDue();
            }


        }

    };

    /**
     * The Yes button only sets main.downloadCancelled. The running task sees it at its next loop
     * check, deletes its partial file and clears the flag. No and cancelling the dialog leave the
     * download running.
     */
    public static void showDownloadCancelDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(main.appContext);
        builder.setCancelable(true);
        builder.setTitle(main.appContext.getString(R.string.app_item_download_title));
        builder.setInverseBackgroundForced(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        builder.setMessage(main.appContext.getString(R.string.app_message_downloadcancel))
                .setPositiveButton(R.string.app_item_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        main.downloadCancelled = true;
                    }
                }).setNegativeButton(R.string.app_item_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }

        });

        builder.create();
        builder.show();

    }

}
