/*
 * Supplies the ViewPager pages, one per entry of items, each inflated from pager_item with a
 * bottom menu and content filled by ImageLoadTask on the thread pool. The menu holds reward, buy,
 * lock and side-panel entries. Built pages are kept in a SparseArray keyed by
 * main.verseIds[position], so getPageView can find one by verse number, and destroyItem drops the
 * entry. The lock entry toggles AppPrefs.lockClick and walks the page's generated rows through
 * clearSelection and applyEnabledState. Those rows are found by numeric ids: 50000 + i for star
 * rows, 10000 above each for its content block, and 100000 + i for text rows.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.core.AppPrefs;
import app.core.BillingManager;
import app.core.JustifiedTextView;
import app.core.TintedGradientDrawable;

public class PageAdapter extends PagerAdapter {

    /**
     * Live pages keyed by verse id rather than pager position; an entry exists from
     * instantiateItem until destroyItem.
     */
    SparseArray<View> views = new SparseArray<View>();

    LayoutInflater inflater;
    /**
     * One entry per page; the length is the page count and each value is passed to
     * main.bookStore.getTitle.
     */
    long[] items;

    public PageAdapter(Context context, long[] items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // The background is detached from the discarded page before removal; any failure here,
            // including OutOfMemoryError, is swallowed so the removal steps below still run.
            LinearLayout svLayout = (LinearLayout) ((View) object).findViewById(R.id.sv_layout);
            if (svLayout != null && svLayout.getBackground() != null) {
                svLayout.setBackground(null);
            }
        } catch (Exception | OutOfMemoryError ex) {}
        try {
            // The key is read from main.verseIds at the same position, so that array has to line
            // up with items; an out-of-range position is ignored.
            views.remove((int) main.verseIds[position]);
        } catch (ArrayIndexOutOfBoundsException ex) {}
        try {
            container.removeView((View) object);
        } catch (OutOfMemoryError ex) {}
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are FrameLayouts, and the object returned by instantiateItem is the page view
        // itself.
        return view == ((FrameLayout) object);
    }

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    /**
     * Deselects every selected star row and hides its content block at the star id + 10000; the
     * loop stops at the first missing id, so star ids must run contiguously from 50000.
     */
    public void clearSelection(View page) {
        for (int i = 0; ; i++) {
            LinearLayout llStar = (LinearLayout) page.findViewById(50000 + i);
            if (llStar == null) break;

            LinearLayout llRadio = (LinearLayout) llStar.getChildAt(0);
            if (llRadio != null && llRadio.isSelected()) {
                llRadio.setSelected(false);
                LinearLayout llCont = (LinearLayout) page.findViewById(llStar.getId() + 10000);
                llCont.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // With no items, null is returned and nothing is added to the container.
        if (items == null) return null;
        if (items.length == 0) return null;

        final View page = inflater.inflate(R.layout.pager_item, container, false);

        // get the ui elements
        LinearLayout llReward = (LinearLayout) page.findViewById(R.id.ll_reward);
        LinearLayout llBuy = (LinearLayout) page.findViewById(R.id.ll_buy);
        LinearLayout llLock = (LinearLayout) page.findViewById(R.id.ll_lock);
        LinearLayout llMenu = (LinearLayout) page.findViewById(R.id.ll_ab_menu);

        ImageView imgReward = (ImageView) page.findViewById(R.id.img_reward);
        ImageView imgBuy = (ImageView) page.findViewById(R.id.img_buy);
        ImageView imgLock = (ImageView) page.findViewById(R.id.img_lock);
        ImageView imgMenu = (ImageView) page.findViewById(R.id.img_ab_menu);

        // get the contened linarlayout
        final LinearLayout svLayout = (LinearLayout) page.findViewById(R.id.sv_layout);
        // get the contened scrolview
        ScrollView sv = (ScrollView) page.findViewById(R.id.sv);

        // Disabled ads hide both the reward and buy entries; a recent dismissal hides only the
        // reward entry.
        if (!AdController.isAdsEnabled()) {
            llReward.setVisibility(View.GONE);
            llBuy.setVisibility(View.GONE);
        }
        if (AdController.isRecentlyDismissed())
            llReward.setVisibility(View.GONE);

        // set the scrollview color
        sv.setBackgroundColor(main.averageColor);

        // One dp in pixels is the padding unit: verse-number style 1 uses no left padding,
        // otherwise 3 dp left, and every style uses 3 dp top and right and 4 dp bottom.
        final int dp = AppUtils.dpToPx(1);

        if (AppPrefs.verseNumStyle == 1)
            svLayout.setPadding(0, dp * 3, dp * 3, dp * 4);
        else
            svLayout.setPadding(dp * 3, dp * 3, dp * 3, dp * 4);

        // fill the page only if it has a title
        if (items != null && items.length > position && main.bookStore.getTitle(items[position]) != null) {

            // set the image in the bottom menu
            imgReward.setImageDrawable((main.isDarkBackground ? main.appContext.getResources().getDrawable(2131230913) : main.appContext.getResources().getDrawable(2131230912)));
            imgBuy.setImageDrawable((main.isDarkBackground ? main.appContext.getResources().getDrawable(2131230885) : main.appContext.getResources().getDrawable(2131230884)));
            // The lock icon depends on both lockClick and the dark background, giving four
            // possible images.
            imgLock.setImageDrawable((!AppPrefs.lockClick ? (main.isDarkBackground ? main.appContext.getResources().getDrawable(2131230916) : main.appContext.getResources().getDrawable(2131230915)) : (main.isDarkBackground ? main.appContext.getResources().getDrawable(2131230901) : main.appContext.getResources().getDrawable(2131230900))));
            imgMenu.setImageDrawable((main.isDarkBackground ? main.appContext.getResources().getDrawable(2131230903) : main.appContext.getResources().getDrawable(2131230902)));

            // add the bottom menu actions
            llReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // show the reward dialog
                    AdController.showRewardedAttentionDialog((Activity) main.appContext, null, 0);
                }
            });
            llBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // show the buy dialog
                    BillingManager.showBuyDialog((Activity) main.appContext);
                }
            });
            llLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // invert the locked flag
                    AppPrefs.lockClick = !AppPrefs.lockClick;

                    // Unlocking re-enables the page controls; locking first clears the selections,
                    // then disables the controls, swaps the icon and resets the action bar's
                    // selection count to match the cleared rows.
                    if (!AppPrefs.lockClick) {
                        applyEnabledState(page, true);
                        imgLock.setImageDrawable((main.isDarkBackground ? main.appContext.getResources().getDrawable(2131230916) : main.appContext.getResources().getDrawable(2131230915)));
                    } else {
                        clearSelection(page);
                        applyEnabledState(page, false);
                        imgLock.setImageDrawable((main.isDarkBackground ? main.appContext.getResources().getDrawable(2131230901) : main.appContext.getResources().getDrawable(2131230900)));

                        // reset the selection counter
                        ActionBarManager.resetSelection();
                        ActionBarManager.updateActionBar(false);
                    }
                }
            });
            llMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // show the side panel
                    AppSettings.drawerLayout.openDrawer(Gravity.LEFT, true);
                }
            });

            // Loads the image
            new ImageLoadTask(main.appContext, (FrameLayout) page, main.currentBook.id, main.verseIds[position]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // add to the container
        container.addView(page);
        // save the view
        views.put((int) main.verseIds[position], page);

        // The page is added and recorded even when it has no title, in which case it keeps its
        // empty layout and has no menu handlers.
        return page;
    }

    public View getPageView(int verseNumber) {
        // -1 means no verse and yields null; a verse with no live page also gives null from the
        // SparseArray.
        return verseNumber != -1 ? views.get(verseNumber) : null;
    }

    /**
     * isText is true only for a right-to-left current book while a recUid is set, and then the
     * book name sits at child 0 of the radio row instead of child 2.
     */
    public void applyEnabledState(View page, boolean enabled) {

        // check if is multiverse or text only
        boolean isText = (main.currentBook != null && AppPrefs.recUid != -1 && main.currentBook.isRtl == true);

        // set the clickable state of the page controls
        for (int i = 0; ; i++) {
            LinearLayout llStar = (LinearLayout) page.findViewById(50000 + i);

            // Text rows are probed before the break check, so the text row sharing the index of
            // the first missing star row is still toggled.
            LinearLayout llText = (LinearLayout) page.findViewById(100000 + i);
            if (llText != null) {
                LinearLayout llOutside = (LinearLayout) llText.getChildAt(1);
                if (llOutside != null) {
                    // toggle the clickable state
                    try {
                        llText.setClickable(enabled);
                    } catch (Exception ex) {
                    }
                }
            }
            if (llStar == null) break;

            LinearLayout llRadio = (LinearLayout) llStar.getChildAt(0);
            if (llRadio != null) {
                // set the initial state
                llRadio.setClickable(enabled);

                int highLightColor = main.appContext.getResources().getColor(R.color.transparent);

                // The highlight color is used only when the background is a StateListDrawable
                // whose third child is a TintedGradientDrawable; otherwise the exception is
                // swallowed and transparent is kept.
                try {
                    // read the color of the third state of the background
                    StateListDrawable stDrawable = (StateListDrawable) llRadio.getBackground();
                    DrawableContainer.DrawableContainerState drawContainer = (DrawableContainer.DrawableContainerState) stDrawable.getConstantState();

                    highLightColor = ((TintedGradientDrawable) drawContainer.getChildren()[2]).getSolidColor();
                } catch (Exception ex) {}
                // resets the radio background
                llRadio.setBackground(AppUtils.createDrawableButton2(5, 2, highLightColor, highLightColor, enabled, false));

                // get the text controls
                TextView txReference = (TextView) llRadio.getChildAt(1);
                TextView txBookName = (JustifiedTextView) (isText ? llRadio.getChildAt(0) : llRadio.getChildAt(2));

                // apply the text colors
                txReference.setTextColor(AppUtils.createTextColor(highLightColor, !AppPrefs.lockClick));
                // The text colors follow AppPrefs.lockClick rather than the enabled argument; the
                // lock handler passes enabled as !lockClick, so the two agree there.
                txBookName.setTextColor(AppUtils.createTextColor(highLightColor, !AppPrefs.lockClick));
            }
        }
    }
}
