package com.raldanex.pearbible.asv.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

import app.core.AppPrefs;
import app.core.BillingManager;

/**
 * Navigation drawer of main. The ITEM_ strings are the drawer labels: DrawerListAdapter picks each
 * row's icon by comparing against them, and a click is routed by the same comparison.
 */
public class AppSettings {

    public static final String ITEM_BUY = "Remove ads";
    public static final String ITEM_REWARDED = "Search";
    public static final String ITEM_MULTIVERSE = "My colours";
    public static final String ITEM_CROSS = "Our other apps";
    public static final String ITEM_STORAGE = "Bookmarks";
    public static final String ITEM_COPY = "About";
    public static final String ITEM_ENGINE = "Rate us";
    public static final String ITEM_TEXT = "Notes";
    public static final String ITEM_FONT = "Font";
    public static final String ITEM_COMPASS = "Statistics";
    public static final String ITEM_BIBLE = "Contents";
    public static final String ITEM_SETTINGS = "Settings";

    /** Request code of the settings and tabs screens; main finishes when they answer 1001. */
    private static final int REQUEST_CODE = 1000;

    public static DrawerLayout drawerLayout;
    private static DrawerListAdapter adapter;
    private static Activity activity;

    /**
     * Finds the drawer in main's layout, fills its list and routes the item clicks. The settings
     * and tabs screens build only once main has been set up, so they are allowed from here.
     */
    public static void initialize(Activity act) {
        activity = act;
        drawerLayout = act.findViewById(R.id.drawer_layout);
        ListView list = drawerLayout.findViewById(R.id.left_drawer);
        adapter = new DrawerListAdapter(act, buildItems());
        list.setAdapter(adapter);
        PrefsActivity.initialized = true;
        TabsActivity.ready = true;

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) adapter.getItem(position);
                drawerLayout.closeDrawers();
                if (item.equals(ITEM_SETTINGS)) {
                    activity.startActivityForResult(new Intent(activity, PrefsActivity.class), REQUEST_CODE);
                } else if (item.equals(ITEM_MULTIVERSE)) {
                    openTab(0);
                } else if (item.equals(ITEM_STORAGE)) {
                    openTab(1);
                } else if (item.equals(ITEM_TEXT)) {
                    openTab(2);
                } else if (item.equals(ITEM_FONT)) {
                    PageActions.showFontDialog(activity, activity);
                } else if (item.equals(ITEM_REWARDED)) {
                    // While ads run, search is a reward: the prompt offers an ad first.
                    if (AdController.isAdsEnabled() && !AppPrefs.rewardedSearch)
                        AdController.showRewardedAttentionDialog(activity, adapter, 3);
                    else
                        SearchHelper.showSearchDialog();
                } else if (item.equals(ITEM_BUY)) {
                    BillingManager.showBuyDialog(activity);
                } else if (item.equals(ITEM_COMPASS)) {
                    PageActions.showStatistics();
                } else if (item.equals(ITEM_BIBLE)) {
                    PageActions.showHomeMenu(activity);
                } else if (item.equals(ITEM_CROSS)) {
                    PageActions.showCrossPromoDialog();
                } else if (item.equals(ITEM_ENGINE)) {
                    PageActions.showRatePromo(activity, true);
                }
            }
        });
    }

    private static void openTab(int tab) {
        Intent intent = new Intent(activity, TabsActivity.class);
        intent.putExtra("tab", tab);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The items of the current state: the ones that work on an open Bible only while one is open,
     * the cross promotion once the config has brought one, the buy item until the app is bought.
     */
    private static String[] buildItems() {
        ArrayList<String> items = new ArrayList<String>();
        if (main.currentBook != null && main.viewMode != -1) {
            items.add(ITEM_BIBLE);
            items.add(ITEM_REWARDED);
            items.add(ITEM_STORAGE);
            items.add(ITEM_TEXT);
            items.add(ITEM_MULTIVERSE);
            items.add(ITEM_COMPASS);
        }
        items.add(ITEM_FONT);
        items.add(ITEM_SETTINGS);
        if (main.crossPromo != null && main.crossPromo.app != null)
            items.add(ITEM_CROSS);
        items.add(ITEM_ENGINE);
        if (!AppPrefs.lastPurchaseState)
            items.add(ITEM_BUY);
        return items.toArray(new String[0]);
    }

    /**
     * Reloads the list, e.g. after a view change, a purchase or a reward.
     */
    public void refresh(Context context) {
        if (adapter != null)
            adapter.setItems(buildItems(), true);
    }
}
