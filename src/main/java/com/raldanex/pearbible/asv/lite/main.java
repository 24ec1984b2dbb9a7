/*
 * Runs the reader's main screen. It switches among three views according to viewMode: the list of
 * Bible items, a list of headline rows for the chosen level, and a pager of verse pages. Shared
 * state lives in public static fields that other classes read and write. onCreate hands off to a
 * splash screen until splashShown is set; after that it binds the views, builds the pager and
 * lists, and starts a background download or update check. Selecting a page stores its verse id in
 * AppPrefs.recUid and then, on a worker thread, restyles that page's rows and fills in its
 * reading-progress figures. onResume reopens the three stores and, when needsRestore is set,
 * rebuilds the tinted background and the pager; onPause and onStop save preferences, and onStop
 * also closes the stores.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.AppConstants;
import app.core.BillingManager;
import app.core.TintedGradientDrawable;
import app.core.JustifiedTextView;
import app.core.AppPrefs;

import transformers.PagerAnimation0;
import transformers.PagerAnimation1;
import transformers.PagerAnimation2;
import transformers.PagerAnimation3;
import transformers.PagerAnimation4;
import transformers.PagerAnimation5;
import transformers.PagerAnimation6;
import transformers.PagerAnimation7;
import transformers.PagerAnimation8;

import java.io.File;
import java.text.NumberFormat;

/**
 * Activity whose static fields act as process-wide state. appContext holds the running instance,
 * so static helpers such as updateVisibility and updateKeepScreenOn can reach its window and views
 * only after onCreate has set it and called findViews.
 */
public class main extends AppCompatActivity {

    // Navigation/UI level
    private static final int LEVEL_VERSE = 3; // pager

    /**
     * Shared AppSettings instance; updateVisibility calls its refresh with appContext on every
     * view change.
     */
    public static AppSettings helper = new AppSettings();

    // --- globals ---
    public static Context appContext;
    public static boolean scrollToSelected = false;

    public static boolean downloading = false;
    /**
     * Time in milliseconds of the last back press at the Bible-list level; a later press within
     * 15000 ms of it finishes the activity once backPressState is nonzero.
     */
    private static long lastBackPressTime;

    /**
     * When true, the next onResume rebuilds the background bitmap, the derived colors and the
     * pager. onResume clears it after every resume, whether or not a rebuild ran.
     */
    static boolean needsRestore = false;
    /**
     * Set to 1 by the first back press at the Bible-list level, which arms the 15-second exit
     * window checked in onKeyDown.
     */
    private static long backPressState = 0L;

    // --- singletons ---
    public static BibleDatabase bookStore = null;
    /**
     * This class does not assign bookStore, noteStore or imageDatabase. It opens all three in
     * onResume and closes them in onStop, so they are used here as already-built objects.
     */
    public static BackupHelper noteStore = null;
    public static ImageDatabase imageDatabase = null;
    /**
     * Its save is called in both onPause and onStop.
     */
    public static AppPrefs dataStore;

    // UI state
    public static int viewMode = -1; // -1=books, 3=pager, else headlines
    /**
     * True between onResume and onPause; onStop clears it too.
     */
    public static boolean isResumed = false;
    public static boolean downloadCancelled = false;

    // cache/images
    public static BillingManager billingManager;
    /**
     * Tiled background built in onResume from the user's chosen image after brightness, contrast,
     * saturation and hue changes; onDestroy recycles its bitmap.
     */
    public static BitmapDrawable backgroundDrawable = null;

    // background/theme
    public static int backgroundColor;
    /**
     * Average of 24 sampled pixels of the tinted background. backgroundColor is this color dimmed
     * by 45, and isDarkBackground records whether isLightColor rejected it.
     */
    public static int averageColor;
    /**
     * Decides which pair of lock icons onPageSelected shows on a verse page.
     */
    public static boolean isDarkBackground = false;
    /**
     * While false, onCreate forwards the launch intent to SplashActivity and finishes without
     * building the screen.
     */
    public static boolean splashShown = false;

    // ids
    public static long pendingVerseId = -1L;
    /**
     * Positions in this array are pager positions. Both page restores search it for
     * AppPrefs.recUid.
     */
    public static long[] verseIds;

    // views
    public static BookListAdapter bibleAdapter;
    public static HeaderRowAdapter headlineAdapter;
    public static PageAdapter pageAdapter;
    public static ListView bibleList;
    public static ListView headlineList;
    public static ViewPager pager;
    /**
     * Root layout; its background color is set from backgroundColor in onCreate and again whenever
     * onResume restores the background.
     */
    public static LinearLayout layoutMain;
    public static LinearLayout navigationLayout;

    // models
    public static HeadlineItem[] headlines;
    public static BibleItem[] allBooks;     // complete
    public static BibleItem[] visibleBooks; // filtered/sorted
    /**
     * Its id keys every note, bookmark and reading-progress query in this class, and its isRtl
     * flag decides which row child holds the verse text.
     */
    public static BibleItem currentBook;
    public static CrossPromoInfo crossPromo = new CrossPromoInfo();
    public static Preferences preferences = new Preferences();
    public static Bookmark[] breadcrumbs = null;
    public static BookInfo2[] stats;

    // Color/fonts
    public static int textColor;
    private FirebaseAnalytics analytics;

    // UI helpers
    public static Dialog dialog;

    /**
     * One row of the headline list. reloadHeadlines matches its id against the id it came from to
     * restore the scroll position.
     */
    public static class HeadlineItem {
        long id;
        String name;
        String description;
        boolean isExpanded;
        boolean isRead;
        boolean isLocked;
    }

    /**
     * One entry of the Bible list. Its key names the files that deleteFiles and databaseFileExists
     * work on, and its id keys the notes that the delete dialog can remove with it; id starts at
     * -1.
     */
    public static class BibleItem {
        long id = -1;
        String path;
        String version;
        String language;
        String key;
        String name;
        String abbreviation;
        boolean isSelected;
        boolean isDownloaded;
        boolean isDownloading;
        int order;
        int rawPartCount;
        boolean placed;
        String fileName;
        boolean isRtl;
        int count;
        int downloadPercent;
    }

    /**
     * Cross-promotion data holder with a default value and Pt, Es, Fr and Ru variants for the app
     * name and description, plus a link, an icon and three screen fields.
     */
    static class CrossPromoInfo {
        int id;
        String app;
        String appPt;
        String appEs;
        String appFr;
        String appRu;
        String description;
        String descriptionPt;
        String descriptionEs;
        String descriptionFr;
        String descriptionRu;
        String link;
        String icon;
        String screen1;
        String screen2;
        String screen3;
    }

    /**
     * Alert settings holder: a disabled flag and id, a caption and a text each in a default form
     * plus Pt, Es, Fr and Ru variants, two link fields, and start and end values.
     */
    static class Preferences {
        boolean alertDisabled;
        int alertId;
        String alertCaption;
        String alertCaptionPt;
        String alertCaptionEs;
        String alertCaptionFr;
        String alertCaptionRu;
        String alertText;
        String alertTextPt;
        String alertTextEs;
        String alertTextFr;
        String alertTextRu;
        String alertLink;
        String alertImageLink;
        long alertStart;
        long alertEnd;
    }

    static class Bookmark {
        String label;
        long level;
        long titleId;
    }

    public static class BookInfo2 {
        long id;
        long parentId;
        int category;
    }

    /**
     * Picks the page transformer from AppPrefs.animation, binds a new PageAdapter over verseIds
     * and, at verse level, moves to the page whose id equals AppPrefs.recUid. A value outside 0 to
     * 8 sets no transformer. Must run after findViews and after appContext is set.
     */
    private void setupPager() {
        switch (AppPrefs.animation) {
            case 0:
                pager.setPageTransformer(true, new PagerAnimation0());
                break;
            case 1:
                pager.setPageTransformer(true, new PagerAnimation1());
                break;
            case 2:
                pager.setPageTransformer(true, new PagerAnimation2());
                break;
            case 3:
                pager.setPageTransformer(true, new PagerAnimation3());
                break;
            case 4:
                pager.setPageTransformer(true, new PagerAnimation4());
                break;
            case 5:
                pager.setPageTransformer(true, new PagerAnimation5());
                break;
            case 6:
                pager.setPageTransformer(true, new PagerAnimation6());
                break;
            case 7:
                pager.setPageTransformer(true, new PagerAnimation7());
                break;
            case 8:
                pager.setPageTransformer(true, new PagerAnimation8());
                break;
        }

        pageAdapter = new PageAdapter(appContext, verseIds);
        pager.setAdapter(pageAdapter);
        // Keeps one page on each side of the current one built.
        pager.setOffscreenPageLimit(1);

        // Only at verse level is the stored id searched. If no entry matches, the pager stays at
        // position 0, and the jump is not animated. The change listener is added after this jump,
        // so the initial positioning does not run onPageSelected's restyling or ad logic.
        if (verseIds != null && viewMode == LEVEL_VERSE) {
            for (int i = 0; i < verseIds.length; i++) {
                if (verseIds[i] == AppPrefs.recUid) {
                    pager.setCurrentItem(i, false);
                    break;
                }
            }
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int lastPosition;

            @Override
            public void onPageSelected(int i) {
                // The id at the new position becomes the remembered verse id, which the restore
                // loops, the progress queries below and reloadHeadlines all read later.
                AppPrefs.recUid = verseIds[i];
                // True only with a current book that is right-to-left and a verse id other than -1. It
                // picks which row child holds the verse text below.
                boolean rtl =
                        (currentBook != null && AppPrefs.recUid != -1L && currentBook.isRtl);

                // A verse selection belongs to the page being left, so it is dropped before the
                // action bar is redrawn.
                if (ActionBarManager.getSelectionCount() != 0) {
                    ActionBarManager.resetSelection();
                }
                ActionBarManager.updateActionBar(false);

                // The current page view is looked up by the verse id itself, cast to int, not by
                // pager position. The previous page is looked up by the id at position lastPosition.
                final View pageview = pageAdapter.getPageView((int) AppPrefs.recUid);
                // lastPosition starts at 0 and changes only when a drag begins. A page change with
                // no drag compares against whatever page was last dragged from. An index past the
                // end of verseIds gives no previous view.
                final View lastView = (verseIds == null || lastPosition >= verseIds.length)
                        ? null
                        : pageAdapter.getPageView((int) verseIds[lastPosition]);

                // All row restyling and the progress queries run on a new background thread, and
                // each view change is posted back with runOnUiThread. If the page view for the id
                // is not built, none of this runs, but the banner and interstitial steps after the
                // block still do.
                if (pageview != null) {
                    new Thread() {
                        public void run() {
                            // Rows are found by view id from 50000 upward. The scan stops at the
                            // first missing id or after 251 ids, so a page with rows 50000 to
                            // 50011 queues 12 UI updates.
                            int z = 0;
                            while (true) {
                                final LinearLayout rowlayout =
                                        (LinearLayout) pageview.findViewById(50000 + z);
                                if (rowlayout == null) break; // no more rows

                                final LinearLayout row = (LinearLayout) rowlayout.getChildAt(0);
                                if (row != null) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            row.setClickable(!AppPrefs.lockClick);
                                            int gradientcolor = appContext.getResources()
                                                    .getColor(R.color.transparent);
                                            // The row's current fill color is read from the third
                                            // child of its StateListDrawable. If the background is
                                            // not built that way, the cast or index fails, the
                                            // error is logged and the color stays transparent.
                                            try {
                                                StateListDrawable stateDrawable =
                                                        (StateListDrawable) row.getBackground();
                                                DrawableContainer.DrawableContainerState drawableContainerState =
                                                        (DrawableContainer.DrawableContainerState) stateDrawable.getConstantState();
                                                TintedGradientDrawable tintedGradient =
                                                        (TintedGradientDrawable)
                                                                drawableContainerState.getChildren()[2];
                                                gradientcolor = tintedGradient.getSolidColor();
                                            } catch (Exception e) {
                                                Log.e("101500", e.toString());
                                            }
                                            // The background is rebuilt with the same color passed
                                            // twice and made clickable only when
                                            // AppPrefs.lockClick is false, matching the row's
                                            // clickable state set above.
                                            row.setBackground(AppUtils.createDrawableButton2(
                                                    5, 2, gradientcolor, gradientcolor,
                                                    !AppPrefs.lockClick, false));

                                            TextView textLabel, textVerse;
                                            // The label is always child 1. The verse text is child
                                            // 2 normally, and child 0 when rtl is true.
                                            if (!rtl) {
                                                textLabel = (TextView) row.getChildAt(1);
                                                textVerse = (JustifiedTextView) row.getChildAt(2);
                                            } else {
                                                textLabel = (TextView) row.getChildAt(1);
                                                textVerse = (JustifiedTextView) row.getChildAt(0);
                                            }
                                            // Label and verse text both get a color computed from
                                            // the row color and the same lock state.
                                            textLabel.setTextColor(
                                                    AppUtils.createTextColor(gradientcolor, !AppPrefs.lockClick));
                                            textVerse.setTextColor(
                                                    AppUtils.createTextColor(gradientcolor, !AppPrefs.lockClick));
                                        }
                                    });
                                }

                                z++;
                                if (z > 250) break; // safety hard limit
                            }

                            // The bottom container holds the overall and chapter progress texts.
                            // The lock icon sits on the page itself.
                            final LinearLayout bottomText =
                                    (LinearLayout) pageview.findViewById(R.id.bottom_container);
                            final TextView txtBibleProgressTextA =
                                    (TextView) bottomText.findViewById(R.id.progress_all_text);
                            final TextView txtBibleProgressTextInfoA =
                                    (TextView) bottomText.findViewById(R.id.progress_all_text_info);
                            final TextView txtBibleProgressTextB =
                                    (TextView) bottomText.findViewById(R.id.progress_book_text);
                            final TextView txtBibleProgressTextInfoB =
                                    (TextView) bottomText.findViewById(R.id.progress_book_text_info);
                            final ImageView imgLockIcon =
                                    (ImageView) pageview.findViewById(R.id.img_lock);
                            // Each lock state has two icon resources, one for a dark background
                            // and one for a light one, chosen by isDarkBackground.
                            final Drawable lockIcon;
                            if (!AppPrefs.lockClick) {
                                if (isDarkBackground)
                                    lockIcon = appContext.getResources().getDrawable(2131230916);
                                else
                                    lockIcon = appContext.getResources().getDrawable(2131230915);
                            } else {
                                if (isDarkBackground)
                                    lockIcon = appContext.getResources().getDrawable(2131230901);
                                else
                                    lockIcon = appContext.getResources().getDrawable(2131230900);
                            }

                            // clear selected rows on the previous page
                            if (lastView != null) {
                                // Same id scan on the previous page. Each selected row is
                                // deselected and its action row, whose id is the row container's
                                // id plus 10000, is hidden; for the container with id 50003 that
                                // is 60003.
                                int i = 0;
                                while (true) {
                                    final LinearLayout rowlayout1 =
                                            (LinearLayout) lastView.findViewById(50000 + i);
                                    if (rowlayout1 == null) break;
                                    final LinearLayout row = (LinearLayout) rowlayout1.getChildAt(0);

                                    if (row != null && row.isSelected()) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                row.setSelected(false);
                                                LinearLayout actionRow =
                                                        (LinearLayout) lastView.findViewById(
                                                                rowlayout1.getId() + 10000);
                                                actionRow.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                    i++;
                                    if (i > 250) break; // safety hard limit
                                }
                            }

                            // current verse identity
                            long verseId = AppPrefs.recUid;
                            // The parent of the current verse scopes the chapter figures, while
                            // countVerses gives the overall total used for the first figure.
                            long parentId = bookStore.getParentId(verseId);

                            // notesAllCount counts read entries for currentBook against the
                            // overall verse total. notesChapterCount is the number of the parent's
                            // children, and childrenChapterCount is how many of those are read.
                            final int childrenAllCount = bookStore.countVerses();
                            final int notesAllCount = noteStore.countRead(currentBook.id, childrenAllCount);
                            final int notesChapterCount = bookStore.countChildren(parentId);
                            final int childrenChapterCount =
                                    noteStore.countReadInBook(currentBook.id, parentId, notesChapterCount);

                            // Both percentages come from noteStore against the same totals used
                            // for the counts, so the percent and its count pair describe the same
                            // range.
                            final float notesPercentageAll =
                                    noteStore.getReadPercent(currentBook.id, childrenAllCount);
                            final float notesPercentageChapter =
                                    noteStore.getBookReadPercent(currentBook.id, parentId, notesChapterCount);

                            // With no fraction digits the percentage is rounded to a whole number
                            // in the default locale, so 66.7 shows as 67%.
                            final NumberFormat formatter = NumberFormat.getNumberInstance();
                            formatter.setMinimumFractionDigits(0);
                            formatter.setMaximumFractionDigits(0);

                            // The icon and all four texts are set in one UI-thread post after the
                            // database work. Each info line reads read over total, for example
                            // (3/12) for the chapter and (450/31102) overall.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    imgLockIcon.setImageDrawable(lockIcon);
                                    txtBibleProgressTextB.setText(
                                            formatter.format(notesPercentageChapter) + "%");
                                    txtBibleProgressTextInfoB.setText(
                                            "(" + childrenChapterCount + "/" + notesChapterCount + ")");
                                    txtBibleProgressTextA.setText(
                                            formatter.format(notesPercentageAll) + "%");
                                    txtBibleProgressTextInfoA.setText(
                                            "(" + notesAllCount + "/" + childrenAllCount + ")");
                                }
                            });
                        }
                    }.start();
                }

                // The banner is refreshed on every page selection, including ones with no page
                // view.
                AdController.updateBanner();
                // scrollToSelected is set just before a programmatic jump in onResume, so that
                // jump skips showInterstitialIfDue. It is cleared on every selection, so only the
                // next one is skipped.
                if (!scrollToSelected) AdController.showInterstitialIfDue();
                scrollToSelected = false;
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // no-op
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) lastPosition = pager.getCurrentItem();
            }
        });
    }

    /**
     * Returns the context as an Activity when it is one, and null for null or any other context.
     * updateKeepScreenOn calls it with appContext.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else {
            return context instanceof Activity ? (Activity) context : null;
        }
    }

    /**
     * Binds both lists to new adapters over headlines and visibleBooks, takes their click
     * listeners from HomeMenuClickListener and registers both for the context menu built in
     * onCreateContextMenu. Must run after findViews has filled the list fields.
     */
    private void setupLists() {
        headlineAdapter = new HeaderRowAdapter(this.getApplicationContext(), headlines);
        headlineList.setAdapter(headlineAdapter);
        headlineAdapter.notifyDataSetChanged();
        headlineList.setOnItemClickListener(HomeMenuClickListener.verseClickListener);
        this.registerForContextMenu(headlineList);

        bibleAdapter = new BookListAdapter(this.getApplicationContext(), visibleBooks);
        bibleList.setAdapter(bibleAdapter);
        bibleAdapter.notifyDataSetChanged();
        bibleList.setOnItemClickListener(HomeMenuClickListener.databaseClickListener);
        this.registerForContextMenu(bibleList);

        // Both lists use the same white divider, 1 dp high.
        bibleList.setDivider(
                this.getResources().getDrawable(R.drawable.divider_style_white));
        bibleList.setDividerHeight(AppUtils.dpToPx(1));

        headlineList.setDivider(
                this.getResources().getDrawable(R.drawable.divider_style_white));
        headlineList.setDividerHeight(AppUtils.dpToPx(1));
    }

    /**
     * Steps one level up. The current node's parent becomes recUid and its children become the
     * headline list, with the child just left selected. When bookStore has no title row for the
     * current id, for example -1, it returns to the Bible list.
     */
    public static void reloadHeadlines() {
        // go back to the parent level
        BibleDatabase.TitleRow title = bookStore.getTitle(AppPrefs.recUid);
        if (title != null) {
            long from = AppPrefs.recUid;
            AppPrefs.recUid = title.parentId;
            // viewMode follows the parent's depth; a depth of -1 also rebuilds the Bible list
            // below.
            viewMode = bookStore.getDepth(AppPrefs.recUid);
            headlines = bookStore.getChildBooks(AppPrefs.recUid);
            headlineAdapter.setItems(headlines, true);

            // If the node just left is not among the new children, or there are none, the
            // selection falls back to row 0. Coming back from the third child selects position 2.
            int pos = 0;
            if (headlines != null) {
                for (int i = 0; i < headlines.length; i++) {
                    if (headlines[i].id == from) {
                        pos = i;
                        break;
                    }
                }
            }
            final int setpos = pos;
            // Posted so the selection is applied on a later UI pass rather than inside this call.
            main.headlineList.post(new Runnable() {
                public void run() {
                    main.headlineList.setSelection(setpos);
                }
            });

            if (viewMode == -1) {
                visibleBooks = AppUtils.sortByLanguage(allBooks);
                bibleAdapter.refreshBooks();
            }
        } else {
            // Without a title row the app resets to the top: recUid becomes -1 and the Bible list
            // is re-sorted by language.
            viewMode = -1;
            AppPrefs.recUid = -1;
            visibleBooks = AppUtils.sortByLanguage(allBooks);
            bibleAdapter.refreshBooks();
        }

        // Selection, visibility and banner are refreshed on both paths.
        ActionBarManager.resetSelection();
        updateVisibility(false);
        AdController.updateBanner();
    }

    /**
     * Shows the views for viewMode. -1 shows the navigation bar and Bible list, LEVEL_VERSE shows
     * only the pager, and any other value shows the navigation bar and headline list. Each
     * visibility is changed only when it differs from the wanted state.
     */
    public static void updateVisibility(boolean isanimate) {
        ActionBarManager.updateActionBar(isanimate);
        helper.refresh(appContext);
        updateKeepScreenOn();

        if (viewMode == -1) {
            if (navigationLayout.getVisibility() != View.VISIBLE)
                navigationLayout.setVisibility(View.VISIBLE);
            if (bibleList.getVisibility() != View.VISIBLE)
                bibleList.setVisibility(View.VISIBLE);
            if (headlineList.getVisibility() == View.VISIBLE)
                headlineList.setVisibility(View.GONE);
            if (pager.getVisibility() == View.VISIBLE)
                pager.setVisibility(View.GONE);
        } else if (viewMode == LEVEL_VERSE) {
            if (navigationLayout.getVisibility() == View.VISIBLE)
                navigationLayout.setVisibility(View.GONE);
            if (bibleList.getVisibility() == View.VISIBLE)
                bibleList.setVisibility(View.GONE);
            if (headlineList.getVisibility() == View.VISIBLE)
                headlineList.setVisibility(View.GONE);
            if (pager.getVisibility() != View.VISIBLE)
                pager.setVisibility(View.VISIBLE);
        } else {
            if (navigationLayout.getVisibility() != View.VISIBLE)
                navigationLayout.setVisibility(View.VISIBLE);
            if (bibleList.getVisibility() == View.VISIBLE)
                bibleList.setVisibility(View.GONE);
            if (headlineList.getVisibility() != View.VISIBLE)
                headlineList.setVisibility(View.VISIBLE);
            if (pager.getVisibility() == View.VISIBLE)
                pager.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the keep-screen-on flag, then adds it back only on a verse page with
     * AppPrefs.keepScreenOn set, so leaving the pager always drops it. When appContext is null or
     * not an Activity, getActivity returns null, the call on it throws, the exception is caught
     * and window stays null, so nothing changes.
     */
    public static void updateKeepScreenOn() {
        Window window = null;
        try {
            window = getActivity(appContext).getWindow();
        } catch (Exception e) {
            // Do nothing. Happens if the activity isn't setup yet.
        }
        if (window != null) {
            try {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                // Do nothing
            }

            try {
                if (AppPrefs.keepScreenOn && viewMode == LEVEL_VERSE) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Must run after setContentView. It also hands the drawer layout and the action bar container
     * to the static fields of AppSettings and ActionBarManager.
     */
    public void findViews() {
        layoutMain = (LinearLayout) findViewById(R.id.layout_main);
        AppSettings.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarManager.container = (LinearLayout) findViewById(R.id.ll_ab);

        navigationLayout = (LinearLayout) findViewById(R.id.navi_layout);
        bibleList = (ListView) findViewById(R.id.bibleView);
        headlineList = (ListView) findViewById(R.id.headlineView);
        pager = (ViewPager) findViewById(R.id.pager);
    }

    /**
     * A result code of 1001 for request 1000 finishes this activity. Every result is still passed
     * on to the superclass.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1000)
        {
            if(resultCode == 1001)
            {
                try{
                    finish();
                }catch (NullPointerException e)
                {
                    //
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On a handled configuration change the banner is hidden and then rebuilt.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AdController.hideBanner();
        AdController.updateBanner();
    }

    /**
     * Item ids 30000 to 30003 come from onCreateContextMenu, and each item's group id is the list
     * index it was created for, used here to index visibleBooks or headlines. Returns true for
     * every id, so the menu counts as handled.
     */
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 30000: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View layout = inflater.inflate(R.layout.alerts_delete_message, null);
                builder.setView(layout);
                final TextView message = layout.findViewById(R.id.text);
                final CheckBox checkbox = layout.findViewById(R.id.checkbox);
                message.setText(this.getString(R.string.app_message_deletebook));
                checkbox.setText(this.getString(R.string.app_message_checkbox_delete_full));
                checkbox.setVisibility(View.VISIBLE);
                builder.setCancelable(true);
                builder.setTitle(this.getString(R.string.app_item_download_delete_title));
                builder.setInverseBackgroundForced(true);
                builder.setPositiveButton(R.string.app_item_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is read when Yes is pressed, so it points into visibleBooks as
                        // the array stands at that moment.
                        BibleItem ds = main.visibleBooks[item.getGroupId()];
                        if (ds != null) {
                            // Delete bible files
                            bookStore.deleteFiles(ds.key);
                            // Notes for the book are deleted only when the dialog's checkbox is
                            // ticked; the book's files are deleted either way.
                            if (checkbox.isChecked()) {
                                // delete also user data
                                noteStore.deleteNotesFor(ds.id);
                            }
                            // reload the bible list
                            main.visibleBooks = AppUtils.sortByLanguage(main.allBooks);
                            // The list is rebuilt from allBooks so the deleted book's state is
                            // shown.
                            bibleAdapter.refreshBooks();
                        }
                    }
                })
                        .setNegativeButton(R.string.app_item_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        });
                builder.create();
                builder.show();
                break;
            }
            case 30001: {
                PageActions.showDescriptionDialog(this, headlines[item.getGroupId()].id);
                break;
            }
            case 30002: {
                // Opens the note editor for the headline, with -1 as the third key.
                PageActions.showNoteEditor(this, currentBook.id, headlines[item.getGroupId()].id, -1L, null);
                break;
            }
            case 30003: {
                // Toggles the bookmark: a note with -1 as its third key is saved if absent and
                // deleted if present. The headline list is then reloaded from bookStore so its
                // rows reflect the change.
                if (!noteStore.hasNote(currentBook.id, headlines[item.getGroupId()].id, -1L))
                    noteStore.saveNote(currentBook.id, headlines[item.getGroupId()].id, -1L, null, null, false);
                else
                    noteStore.deleteNote(currentBook.id, headlines[item.getGroupId()].id, -1L);
                headlineAdapter.setItems(headlines = bookStore.getChildBooks(AppPrefs.recUid), true);
                break;
            }
        }
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // determine if we were opened for a random verse
        if (extras != null) {
            // All three extras must be present. The verse number is one-based and is stored
            // zero-based, so "5" becomes lastVerseIndex 4. A value that does not parse is
            // swallowed, and fields assigned before the failure keep their new values.
            try {
                if (extras.getString("RANDOM_VERSE_BIBLE") != null &&
                        extras.getString("RANDOM_VERSE_ID") != null &&
                        extras.getString("RANDOM_VERSE_VERSE_NUM") != null) {
                    AppPrefs.curDbName = extras.getString("RANDOM_VERSE_BIBLE");
                    AppPrefs.recUid = new Long(extras.getString("RANDOM_VERSE_ID"));
                    AppPrefs.lastVerseIndex = new Integer(extras.getString("RANDOM_VERSE_VERSE_NUM")).intValue() - 1;
                    viewMode = bookStore.getDepth(AppPrefs.recUid);
                }
            } catch (Exception e) {
                // Do Nothing
            }
        }
        // check is the splash is set or not
        if (splashShown == false) {
            try {
                Intent i = new Intent(this, SplashActivity.class);
                i.putExtras(getIntent()); // a widget's verse is applied when main comes back
                startActivity(i);
            } catch (Exception e) {
                //Do nothing
            }
            // finish runs even if starting the splash fails, so no screen is built while
            // splashShown is false.
            finish();
            return;
        }
        getSupportActionBar().hide(); //ACTION BAR
        setContentView(R.layout.activities_main);
        // appContext must be set before setupPager passes it to PageAdapter and before
        // updateVisibility reaches the window through it.
        appContext = this;
        AdController.initAds(this);
        try {
            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            //Do nothing
        }
        AppUtils.createNotificationChannel();
        // findViews fills the static view fields that setupPager, setupLists and updateVisibility
        // use, so it must come first.
        findViews();
        setupPager();
        AdController.updateBanner();
        AppSettings.initialize(this);
        ActionBarManager.updateActionBar(false);
        billingManager = new BillingManager(this);
        setupLists();
        AppUtils.applyMainGradient(bibleList);
        AppUtils.applyMainGradient(headlineList);
        // update the ui to previous state
        updateVisibility(false);
        layoutMain.setBackgroundColor(backgroundColor);
        textColor = AppUtils.grayLevel(true, AppPrefs.fontBrightness);
        // Both launch counters grow once per full creation. The download dialog appears only when
        // the lifetime counter reaches 1, using the index from findLanguageIndex.
        AppPrefs.rateusLaunchCounter++;
        AppPrefs.launchCounterForever++;
        if (AppPrefs.launchCounterForever == 1) {
            PageActions.showDownloadDialog(AppUtils.findLanguageIndex());
        }
        File updater = new File(AppConstants.databasePath + "/check.txt");
        // Whole days since the last successful download, at 86400000 ms per day, are compared with
        // downloadEvery. With downloadEvery 2, a gap of 3 days starts CrossDownloadTask but 2.9
        // days counts as 2 and does not; a missing check.txt also starts it. Otherwise
        // UpdateCheckTask runs with the current time.
        if (((System.currentTimeMillis() - AppPrefs.lastSucessfulDownloadDate) / 86400000) > AppPrefs.downloadEvery || !updater.exists()) {
            new CrossDownloadTask(this, appContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            new UpdateCheckTask(this, appContext, System.currentTimeMillis()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * info.id, cast to int, is used both as the array index and as each item's group id. Bible
     * rows get Delete only when they are not downloading and their database file exists. Headline
     * rows get Description when the book info has one, Note in every case, and a bookmark toggle
     * whose label follows hasNote.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.bibleView) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            BibleItem d = visibleBooks[(int) info.id];
            if (!d.isDownloading && bookStore.databaseFileExists(d.key)) {
                menu.add((int) info.id, 30000, 0, "  " + this.getString(R.string.app_item_delete));
            }
        }
        if (v.getId() == R.id.headlineView) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (bookStore.getBookInfo(headlines[(int) info.id].id).description != null) {
                menu.add((int) info.id, 30001, 0, "  " + this.getString(R.string.app_item_description));
            }
            menu.add((int) info.id, 30002, 0, "  " + this.getString(R.string.app_item_note));

            if (!noteStore.hasNote(currentBook.id, headlines[(int) info.id].id, -1L)) {
                menu.add((int) info.id, 30003, 0, "  " + this.getString(R.string.app_item_do_bookmark));
            } else {
                menu.add((int) info.id, 30003, 0, "  " + this.getString(R.string.app_item_delete_bookmark));
            }
        }
    }

    /**
     * Banner and billing are torn down, and the background bitmap is recycled; any error from
     * recycling is swallowed.
     */
    public void onDestroy() {
        super.onDestroy();
        AdController.hideBanner();
        BillingManager.destroy();
        try {
            if (backgroundDrawable != null && backgroundDrawable.getBitmap() != null)
                backgroundDrawable.getBitmap().recycle();
        } catch (Exception e) {
            // Do nothing here
        }
    }

    /**
     * At the Bible list, back needs two presses within 15 seconds: the first shows a toast and the
     * second finishes. On a verse page with a selection, back clears the selection. Anywhere else
     * it climbs one level with reloadHeadlines. The menu key toggles the drawer, and both keys are
     * reported as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewMode == -1) {
                if (backPressState != 0 && System.currentTimeMillis() - lastBackPressTime < 15000) finish();
                else {
                    lastBackPressTime = System.currentTimeMillis();
                    backPressState = 1;
                    Toast toast = Toast.makeText(this, R.string.app_message_exit,
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else if (viewMode == LEVEL_VERSE && ActionBarManager.getSelectionCount() > 0) {
                ActionBarManager.resetSelection();
                ActionBarManager.hideSelectedVerses();
                ActionBarManager.updateActionBar(false);
            } else {
                reloadHeadlines();
            }
            return (true);

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if(AppSettings.drawerLayout.isDrawerOpen(Gravity.START)) AppSettings.drawerLayout.closeDrawers();
            else AppSettings.drawerLayout.openDrawer(Gravity.LEFT);
            return (true);
        } else {
            return (super.onKeyDown(keyCode, event));
        }
    }

    /**
     * The banner is paused and isResumed is cleared before the superclass call.
     */
    public void onPause() {
        Log.e("102500", "OnPause");
        AdController.pauseBanner();
        isResumed = false;
        super.onPause();
        ActionBarManager.hideSelectedVerses();
        ActionBarManager.updateActionBar(false);
        // remember where we left off
        AppPrefs.lastVerseIndex = ActionBarManager.getTopVerseIndex();
        // The verse index is read after the selection is hidden and the action bar refreshed, just
        // before dataStore saves.
        dataStore.save();
    }

    /**
     * Reopens the three stores on every resume. Only when needsRestore is set does it rebuild the
     * background, colors, page transformer and pager; the flag is cleared in both cases.
     */
    public void onResume() {
        AdController.resumeBanner();
        isResumed = true;
        super.onResume();
        bookStore.open();
        noteStore.open();
        imageDatabase.open();
        if (needsRestore) {
            Bitmap colorizedbitmap;
            Bitmap bitmap;
            // The image is looked up by name as drawable/ followed by AppPrefs.background and _x.
            // If no bitmap decodes, canvas_01_x is used instead.
            bitmap = BitmapFactory.decodeResource(
                    getResources(),
                    getResources().getIdentifier("drawable/" + AppPrefs.background + "_x",
                            null, getPackageName()));
            bitmap = bitmap != null ? bitmap : BitmapFactory.decodeResource(
                    getResources(),
                    getResources().getIdentifier("drawable/canvas_01_x",
                            null, getPackageName()));
            // Contrast and brightness, then saturation with 100 added to the stored value, then
            // hue rotation, are applied in that order.
            Bitmap contrast = AppUtils.adjustBrightnessContrast(bitmap,
                    AppPrefs.backgroundContrast, AppPrefs.backgroundBrightness);
            Bitmap saturation = AppUtils.adjustSaturation(contrast, AppPrefs.backgroundSaturation + 100);
            colorizedbitmap = AppUtils.rotateHue(saturation, AppPrefs.backgroundHue);
            backgroundDrawable = new BitmapDrawable(colorizedbitmap);
            backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // Samples columns 0 to 5 on rows 0, 3, 5 and 7, 24 pixels in all, so the bitmap must
            // be at least 6 pixels wide and 8 high.
            averageColor = AppUtils.averageColor(
                    new int[]{
                            colorizedbitmap.getPixel(0, 0),
                            colorizedbitmap.getPixel(1, 0),
                            colorizedbitmap.getPixel(2, 0),
                            colorizedbitmap.getPixel(3, 0),
                            colorizedbitmap.getPixel(4, 0),
                            colorizedbitmap.getPixel(5, 0),
                            colorizedbitmap.getPixel(0, 3),
                            colorizedbitmap.getPixel(1, 3),
                            colorizedbitmap.getPixel(2, 3),
                            colorizedbitmap.getPixel(3, 3),
                            colorizedbitmap.getPixel(4, 3),
                            colorizedbitmap.getPixel(5, 3),
                            colorizedbitmap.getPixel(0, 5),
                            colorizedbitmap.getPixel(1, 5),
                            colorizedbitmap.getPixel(2, 5),
                            colorizedbitmap.getPixel(3, 5),
                            colorizedbitmap.getPixel(4, 5),
                            colorizedbitmap.getPixel(5, 5),
                            colorizedbitmap.getPixel(0, 7),
                            colorizedbitmap.getPixel(1, 7),
                            colorizedbitmap.getPixel(2, 7),
                            colorizedbitmap.getPixel(3, 7),
                            colorizedbitmap.getPixel(4, 7),
                            colorizedbitmap.getPixel(5, 7)});
            // A color that isLightColor accepts marks the background light; any other marks it
            // dark.
            if (AppUtils.isLightColor(this, averageColor)) {
                isDarkBackground = false;
            } else {
                isDarkBackground = true;
            }
            // The screen color is the average dimmed by 45.
            backgroundColor = AppUtils.dimColor(averageColor, 45);
            layoutMain.setBackgroundColor(backgroundColor);
            switch (AppPrefs.animation) {
                case 0:
                    pager.setPageTransformer(true, new PagerAnimation0());
                    break;
                case 1:
                    pager.setPageTransformer(true, new PagerAnimation1());
                    break;
                case 2:
                    pager.setPageTransformer(true, new PagerAnimation2());
                    break;
                case 3:
                    pager.setPageTransformer(true, new PagerAnimation3());
                    break;
                case 4:
                    pager.setPageTransformer(true, new PagerAnimation4());
                    break;
                case 5:
                    pager.setPageTransformer(true, new PagerAnimation5());
                    break;
                case 6:
                    pager.setPageTransformer(true, new PagerAnimation6());
                    break;
                case 7:
                    pager.setPageTransformer(true, new PagerAnimation7());
                    break;
                case 8:
                    pager.setPageTransformer(true, new PagerAnimation8());
                    break;
            }
            // The adapter is rebuilt over the current verseIds and bound to the pager again.
            pageAdapter = new PageAdapter(appContext, verseIds);
            pager.setAdapter(pageAdapter);
            // At verse level the pager jumps to recUid with scrollToSelected set, so that jump
            // skips the interstitial. At any other level the headline list is reloaded for recUid
            // instead.
            if (viewMode == LEVEL_VERSE) {
                for (int i = 0; i < verseIds.length; i++) {
                    if (verseIds[i] == AppPrefs.recUid) {
                        scrollToSelected = true;
                        pager.setCurrentItem(i, false);
                        break;
                    }
                }
            } else {
                headlineAdapter.setItems(headlines = bookStore.getChildBooks(AppPrefs.recUid), true);
            }
            updateVisibility(false);
        }
        needsRestore = false;
    }

    /**
     * Writes before_exit_backup.bk under AppConstants.userPrefix while the stores are still open,
     * then closes the stores in the reverse of their opening order and saves preferences.
     */
    public void onStop() {
        isResumed = false;
        super.onStop();
        BackupHelper.createBackup(AppConstants.userPrefix, "before_exit_backup.bk");
        imageDatabase.close();
        noteStore.close();
        bookStore.closeConnection();
        dataStore.save();
    }
}
