/*
 * Implements the search dialog and the jump to a chosen book, chapter or verse. showSearchDialog
 * builds a dialog with three scope checkboxes, a search box and a results list. While the user
 * types, it offers book titles in an autocomplete popup. The search button or the keyboard search
 * action starts a SearchTask, which queries main.bookStore off the UI thread and puts a
 * cursor-backed adapter into the list. Tapping a result calls navigateTo, which either scrolls the
 * page already shown or switches the pager or headline list. A long tap previews the verse text in
 * a popup. Search preferences in app.core.AppPrefs are read when the dialog opens and written back
 * on search, on toggling and on dismiss.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

/**
 * All members are static, so the class acts only through main, app.core.AppPrefs and the views
 * handed to it.
 */
public abstract class SearchHelper {

    /**
     * Set just before a suggestion is written into the search box, so that the afterTextChanged
     * that setText fires does not reopen the autocomplete popup; that handler clears it again.
     */
    static boolean suppressSearch;

    /**
     * Navigate to a specific record (book, chapter or verse)
     *
     * @param recUid book UID
     * @param verseIndex verse index
     * @return true if recUid is not -1
     */
    public static boolean navigateTo(long recUid, int verseIndex) {
        // -1 means "no record", and the method then does nothing and returns false; any other UID
        // counts as handled even if no view or pager page matches it.
        if (recUid != -1) {
            // Check if we are already there
            if (app.core.AppPrefs.recUid == recUid) {
                LinearLayout verseRow = null;
                View curPage = null;
                ScrollView sv = null;
                // Same record as shown now: no state changes, only the page's ScrollView is moved
                // to the verse row; if the page, scroll view or row is missing, nothing moves.
                curPage = main.pageAdapter.getPageView((int) recUid);
                if (curPage != null) {
                    sv = curPage.findViewById(R.id.sv);
                    if (sv != null) {
                        // Verse rows carry view ids offset by 50000, so verse index 3 is looked up
                        // as id 50003.
                        verseRow = sv.findViewById(verseIndex + 50000);
                        if (verseRow != null) {
                            // getTop is the row's offset inside the scroll content, which puts the
                            // verse at the top edge.
                            sv.setScrollY(verseRow.getTop());
                        }
                    }
                }
            } else {
                // Reset last verse hint
                app.core.AppPrefs.lastVerseIndex = -1;
                // lastVerseIndex is reset first so a non-verse target never inherits an old verse;
                // the record's depth then decides how it is displayed.
                main.viewMode = main.bookStore.getDepth(recUid);
                app.core.AppPrefs.recUid = recUid;
                // Depth 3 records are shown as pager pages, and the verse index is kept so the
                // page can use it; other depths fill the headline list with the record's children.
                if (main.viewMode == 3) {
                    app.core.AppPrefs.lastVerseIndex = verseIndex;
                    // Linear search for the pager position whose id equals the UID; with no match
                    // the pager stays where it was, although recUid has already changed.
                    for (int i = 0; i < main.verseIds.length; i ++) {
                        if (main.verseIds[i] == app.core.AppPrefs.recUid) {
                            main.pager.setCurrentItem(i, false);
                            break;
                        }
                    }
                } else {
                    main.headlines = main.bookStore.getChildBooks(app.core.AppPrefs.recUid);
                    main.headlineAdapter.setItems(main.headlines, true);
                }
                // Runs for both branches, after viewMode, recUid and the list or pager have been
                // updated.
                main.updateVisibility(false);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows up an 'Search' dialog
     */
    public static void showSearchDialog() {
        // Reset flag that suppresses the auto complete popup
        suppressSearch = false;
        // Retrieve book titles list for autocomplete search
        final BibleDatabase.TitleNode[] items = main.bookStore.getTopTitles();

        // The builder's themed context is also used for the autocomplete popup, its adapters and
        // the preview popup, so they match the dialog's theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(main.appContext);
        final ListPopupWindow popup = new ListPopupWindow(builder.getContext());

        // Create the dialog
        final View layout = LayoutInflater.from(main.appContext).inflate(R.layout.alerts_search, null);
        // Popup view
        final View popupLayout = LayoutInflater.from(main.appContext).inflate(R.layout.popup_search, null);
        // Get controls
        // List view
        final ListView listResults = (ListView)layout.findViewById(R.id.searchListView);
        // Edit box
        final EditText searchText = (EditText)layout.findViewById(R.id.searchText);
        // Progress panel
        final LinearLayout progressPanel = (LinearLayout)layout.findViewById(R.id.searchProgressLayout);
        // Search result text
        final TextView textResult = (TextView)layout.findViewById(R.id.searchTextResult);
        // More options
        final LinearLayout moreButton = (LinearLayout)layout.findViewById(R.id.searchTextMore);
        // The chevron shows whether the option checkboxes are expanded: up while they are visible,
        // down while they are hidden.
        final ImageView moreImage = (ImageView)layout.findViewById(R.id.searchImgMore);

        // Search options
        // Current book flag
        final CheckBox currentFlagCheck = (CheckBox)layout.findViewById(R.id.noteCbxCurrentFlag);
        // New testament flag
        final CheckBox newFlagCheck = (CheckBox)layout.findViewById(R.id.noteCbxNewTestamentFlag);
        // Old testament flag
        final CheckBox oldFlagCheck = (CheckBox)layout.findViewById(R.id.noteCbxOldTestamentFlag);
        // Set current options if they are not set yet
        int visibility;
        // The saved showSearchOptions flag sets the initial state of both the checkboxes and the
        // chevron.
        if (app.core.AppPrefs.showSearchOptions) {
            visibility = View.VISIBLE;
            moreImage.setImageDrawable(main.appContext.getResources().getDrawable(R.drawable.chevron_up));
        } else {
            visibility = View.GONE;
            moreImage.setImageDrawable(main.appContext.getResources().getDrawable(R.drawable.chevron_down));
        }
        // Set visibility
        currentFlagCheck.setVisibility(visibility);
        newFlagCheck.setVisibility(visibility);
        oldFlagCheck.setVisibility(visibility);

        // Set options states
        currentFlagCheck.setChecked(app.core.AppPrefs.searchOptionsCurrentSelected);
        newFlagCheck.setChecked(app.core.AppPrefs.searchOptionsNewTestamentSelected);
        oldFlagCheck.setChecked(app.core.AppPrefs.searchOptionsOldTestamentSelected);

        // Click events on search options
        currentFlagCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three scope options exclude each other: checking one clears the other two.
                // Unchecking leaves all three clear, which is also a valid state.
                if (currentFlagCheck.isChecked()) {
                    newFlagCheck.setChecked(false);
                    oldFlagCheck.setChecked(false);
                }
            }
        });
        newFlagCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newFlagCheck.isChecked()) {
                    currentFlagCheck.setChecked(false);
                    oldFlagCheck.setChecked(false);
                }
            }
        });
        oldFlagCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (oldFlagCheck.isChecked()) {
                    currentFlagCheck.setChecked(false);
                    newFlagCheck.setChecked(false);
                }
            }
        });

        // Assign view to builder
        builder.setView(layout);
        // Cannot be cancelled
        builder.setCancelable(false);
        // Caption
        builder.setTitle(main.appContext.getResources().getString(R.string.app_item_search));
        // Inverse background
        builder.setInverseBackgroundForced(true);

        // More options
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the options panel and stores the new state straight away, so it persists
                // even if the dialog is closed by another path.
                if (!app.core.AppPrefs.showSearchOptions) {
                    moreImage.setImageDrawable(main.appContext.getResources().getDrawable(R.drawable.chevron_up));
                    currentFlagCheck.setVisibility(View.VISIBLE);
                    newFlagCheck.setVisibility(View.VISIBLE);
                    oldFlagCheck.setVisibility(View.VISIBLE);
                    app.core.AppPrefs.showSearchOptions = true;
                } else {
                    moreImage.setImageDrawable(main.appContext.getResources().getDrawable(R.drawable.chevron_down));
                    currentFlagCheck.setVisibility(View.GONE);
                    newFlagCheck.setVisibility(View.GONE);
                    oldFlagCheck.setVisibility(View.GONE);
                    app.core.AppPrefs.showSearchOptions = false;
                }
            }
        });

        // Buttons
        builder.setPositiveButton(R.string.app_item_search, new DialogInterface.OnClickListener() {
            // Empty listener; a button is still needed so that getButton can return it after show,
            // where its click is replaced.
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
                .setNegativeButton(R.string.app_item_cancel, new DialogInterface.OnClickListener() {
                    // With an empty listener, the dialog's default handling still closes it. This
                    // is the only button that closes it, because the dialog is not cancelable.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });


        // Binding to 'Search' action on keyboard
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action, so the
                // keyboard takes no default action of its own.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Save search options
                    app.core.AppPrefs.searchOptionsCurrentSelected = currentFlagCheck.isChecked();
                    app.core.AppPrefs.searchOptionsNewTestamentSelected = newFlagCheck.isChecked();
                    app.core.AppPrefs.searchOptionsOldTestamentSelected = oldFlagCheck.isChecked();
                    // Update result text
                    textResult.setText(main.appContext.getResources().getString(R.string.app_item_search_result)+ " \"" + searchText.getText().toString() + "\"");
                    // Close keyboard first
                    try {
                        // Each step is in its own try block, so a failure while hiding the
                        // keyboard or closing the popup never stops the search from starting.
                        searchText.clearFocus();
                        InputMethodManager imm = (InputMethodManager)main.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    // Hide popup
                    if (popup != null) {
                        try {
                            // Closes any open title suggestions so they do not cover the results
                            // list.
                            popup.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    // Run search
                    new SearchTask(progressPanel, textResult, listResults, searchText.getText().toString(), items).execute();
                    return true;
                }
                // Other editor actions are not consumed, so the keyboard handles them as usual.
                return false;
            }
        });


        // Create the dialog
        final AlertDialog dialog = builder.create();
        // Check if app is still running
        if (main.isResumed) {
            // Fix for keyboard/search popup visibility
            try {
                // Clearing these flags and asking for a visible soft input makes the keyboard
                // appear for the dialog's EditText. If main.isResumed is false, the dialog is
                // never shown, and the button, dismiss and list listeners below are not attached;
                // the text watcher further down is still added.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } catch (Exception e) {
            }
            // Show dialog
            dialog.show();
            // Focus the search box
            try {
                // Focus is requested after show, once the dialog window exists.
                searchText.requestFocus();
            } catch (Exception e) {
            }

            // Save search options on dismiss
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The panel state is read from the checkbox visibility, which the more button
                    // keeps in step with the flag.
                    app.core.AppPrefs.showSearchOptions = (currentFlagCheck.getVisibility() == View.VISIBLE);
                    app.core.AppPrefs.searchOptionsCurrentSelected = currentFlagCheck.isChecked();
                    app.core.AppPrefs.searchOptionsNewTestamentSelected = newFlagCheck.isChecked();
                    app.core.AppPrefs.searchOptionsOldTestamentSelected = oldFlagCheck.isChecked();
                }
            });

            // Override default onclick event to prevent closing of dialog
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                // getButton returns the button only after show. Replacing its click listener
                // bypasses the default close, so the dialog stays open and the results appear in
                // its own list. Apart from returning no value, this mirrors the keyboard search
                // action above.
                @Override
                public void onClick(View v) {
                    // Save search options
                    app.core.AppPrefs.searchOptionsCurrentSelected = currentFlagCheck.isChecked();
                    app.core.AppPrefs.searchOptionsNewTestamentSelected = newFlagCheck.isChecked();
                    app.core.AppPrefs.searchOptionsOldTestamentSelected = oldFlagCheck.isChecked();
                    // Update result text
                    textResult.setText(main.appContext.getResources().getString(R.string.app_item_search_result)+ " \"" + searchText.getText().toString() + "\"");
                    // Close keyboard first
                    try {
                        searchText.clearFocus();
                        InputMethodManager imm = (InputMethodManager)main.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    // Hide popup
                    if (popup != null) {
                        try {
                            popup.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    // Run search
                    new SearchTask(progressPanel, textResult, listResults, searchText.getText().toString(), items).execute();
                }
            });

            // Item click
            listResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is closed before navigating. The verse comes from the stored temp
                    // verse when the row has no text; otherwise it is the index
                    // AppUtils.findDivIndex computes from the text and the last query.
                    dialog.dismiss();
                    // Find record UID
                    long recUid = main.bookStore.getTmpDbId(id);
                    // Find text
                    String searchResultRaw = main.bookStore.getTmpText(id);
                    // Query text
                    String query = main.bookStore.getSearchText();
                    // Selected verse
                    int targetVerse = searchResultRaw == null ? main.bookStore.getTmpVerse(id) : AppUtils.findDivIndex(searchResultRaw, query);
                    Log.e("102500", "search list click");
                    // Open selected place
                    navigateTo(recUid, targetVerse);
                }
            });

            // Show search result on long item tap
            listResults.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Find popup text
                    // Get controls
                    final TextView headerText = (TextView)popupLayout.findViewById(R.id.popupTextHeader);
                    final TextView popupText = popupLayout.findViewById(R.id.popupText);
                    // Sizes follow the reading font size: with fontSize 20, the header is
                    // Math.round(18.0) = 18sp and the body Math.round(14.0) = 14sp.
                    final ScrollView sv = popupLayout.findViewById(R.id.popupSV);
                    // Set font size
                    headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.round(app.core.AppPrefs.fontSize * 0.9f));
                    // Set font size
                    popupText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.round(app.core.AppPrefs.fontSize * 0.7f));
                    // popupLayout is inflated once and reused for every long tap, so after new
                    // text is laid out it is scrolled back to the top after 100 ms rather than
                    // keeping the last preview's position.
                    sv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv.scrollTo(0, 0);
                        }
                    }, 100);
                    // New popup window
                    PopupWindow pw = new PopupWindow(builder.getContext());
                    // A new PopupWindow is created on each long tap, but it hosts the same
                    // popupLayout instance.
                    pw.setContentView(popupLayout);
                    // Additional settings
                    pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    // Full width, 280 dp tall, converted to pixels for the current density.
                    pw.setHeight(AppUtils.dpToPx(280));
                    pw.setFocusable(true);
                    // Focusable, with a background drawable and outside touch enabled, so a tap
                    // outside or the back key closes the preview.
                    pw.setBackgroundDrawable(new ColorDrawable());
                    pw.setOutsideTouchable(true);
                    // Find text
                    String path = main.bookStore.getTmpPath(id);
                    String searchResultRaw = main.bookStore.getTmpText(id);
                    String query = main.bookStore.getSearchText();
                    // Returning true consumes the long tap, so no item click follows. When the row
                    // has no text, no popup is shown at all.
                    if (searchResultRaw != null) {
                        // Filter HTML markup
                        searchResultRaw = searchResultRaw.replaceAll("<b>", "");
                        searchResultRaw = searchResultRaw.replaceAll("<b class=n>", "");
                        searchResultRaw = searchResultRaw.replaceAll("</b>", "");
                        searchResultRaw = searchResultRaw.replaceAll("<span>", "<small>");
                        searchResultRaw = searchResultRaw.replaceAll("</span>", "</small>");
                        // Highlighting runs after the stripping, so the markup it adds is not
                        // removed; the text is then rendered as HTML.
                        searchResultRaw = AppUtils.highlightMatches(searchResultRaw, query);
                        // Headline
                        headerText.setText(path);
                        // Set body text
                        popupText.setText(Html.fromHtml(searchResultRaw));
                        // Close keyboard
                        try {
                            searchText.clearFocus();
                            InputMethodManager imm = (InputMethodManager)main.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                        } catch (Exception e) {
                        }
                        // Shown below the long-tapped row, after the keyboard is hidden.
                        pw.showAsDropDown(view);
                    }
                    return true;
                }
            });
        }

        // Initialize auto complete search
        // Anchor to edit box
        popup.setAnchorView(searchText);
        // Wrap content
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Create data adapter
        final SearchPopupAdapter adapter = new SearchPopupAdapter(builder.getContext(), new BibleDatabase.TitleNode[] { }, searchText.getText().toString());
        // Pass adapter to autocomplete popup
        popup.setAdapter(adapter);
        // Bind events
        // Update auto complete popup on text change
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit: it matches titles against the whole text and then shows,
                // refreshes or closes the suggestion popup.
                String input = s.toString();
                // Search
                final BibleDatabase.TitleNode[] matches = AppUtils.searchItems(items, input);
                // A suppressed change is skipped once. A null match list closes the popup; an
                // empty one closes it too.
                if (!suppressSearch && matches != null) {
                    if (matches.length > 0) {
                        // Update popup adapter with new list
                        popup.setAdapter(new SearchPopupAdapter(builder.getContext(), matches, searchText.getText().toString()));
                        // Pass matches to adapter
                        adapter.setItems(matches);
                        // Refresh
                        popup.dismiss();
                        // Item click
                        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Selected item
                                if (matches != null && position < matches.length) {
                                    // Set flag to prevent search change
                                    suppressSearch = true;
                                    // The flag must be set before setText, because setText fires
                                    // afterTextChanged at once; without it, choosing a suggestion
                                    // would reopen the popup with that title.
                                    popup.dismiss();
                                    searchText.setText(matches[position].name);
                                    // Puts the caret after the inserted title so the user can keep
                                    // typing.
                                    searchText.setSelection(searchText.length());
                                }
                            }
                        });
                        // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the popup is
                        // open.
                        popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
                        // Fix for keyboard/search popup visibility
                        try {
                            // The same window flags as at dialog creation are cleared again before
                            // showing the popup, so the keyboard stays available.
                            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        } catch (Exception e) {
                        }
                        popup.show();
                        // Focus the search box
                        try {
                            // Focus goes back to the search box in case showing the popup moved
                            // it.
                            searchText.requestFocus();
                        } catch (Exception e) {
                        }
                    } else {
                        // No matching titles: any open suggestion list is closed.
                        popup.dismiss();
                    }
                } else {
                    // Clears the flag set by a suggestion click, so only that single programmatic
                    // change is ignored.
                    suppressSearch = false;
                }
                if (matches == null) {
                    // A null result from searchItems always closes the popup, even on the
                    // suppressed pass.
                    popup.dismiss();
                }
            }
        });
    }

    /**
     * Search task
     */
    public static class SearchTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Views from the dialog that the task toggles on the UI thread in onPreExecute and
         * onPostExecute.
         */
        LinearLayout progressLayout;
        TextView hintText;
        ListView resultList;
        String query;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
         * thread after the background work. It stays null when the query is too short.
         */
        Cursor cursor = null;
        BibleDatabase.TitleNode[] books;

        /**
         * books is the top-level title list passed on to bookStore.search together with the query.
         */
        SearchTask(LinearLayout progressPanel, TextView textResult, ListView result, String query, BibleDatabase.TitleNode[] books) {
            this.progressLayout = progressPanel;
            this.hintText = textResult;
            this.resultList = result;
            this.query = query;
            this.books = books;
        }

        @Override
        protected void onPreExecute() {
            // While the search runs, only the progress panel is visible; the hint and the old
            // results are hidden.
            progressLayout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(Void... parms) {
            // Start database search
            if (this.query != null && this.query.length() > 2) {
                // Only queries of 3 or more characters are searched: "ab" leaves cursor null,
                // while "abc" reaches the database.
                cursor = main.bookStore.search(this.query, books);
            }
            // Constant result code
            return 100500;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Progress is hidden in every case, then the outcome decides between hint text and
            // results list.
            super.onPostExecute(result);
            progressLayout.setVisibility(View.GONE);
            // Parse result
            if (cursor == null || cursor != null && cursor.getCount() == 0) {
                if (cursor != null)
                    cursor.close();
                hintText.setVisibility(View.VISIBLE);
                // The toast appears only when the query was too short; a longer query without hits
                // only shows the hint text set before the search.
                if (this.query != null && this.query.length() < 3) {
                    Toast.makeText(main.appContext, main.appContext.getResources().getString(R.string.app_item_search_too_short), Toast.LENGTH_LONG).show();
                }
            } else {
                // Create adapter
                SearchResultAdapter adapter = new SearchResultAdapter(this.cursor, this.query);
                // the previous search's cursor goes with its adapter
                if (resultList.getAdapter() instanceof SearchResultAdapter)
                    ((SearchResultAdapter) resultList.getAdapter()).getCursor().close();
                // The new adapter owns its cursor. The previous adapter's cursor is closed just
                // before it is replaced, so only one result cursor stays open per list.
                resultList.setAdapter(adapter);
                // The list is made visible again only after it has its new data.
                adapter.notifyDataSetChanged();
                resultList.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate();
        }
    }
}
