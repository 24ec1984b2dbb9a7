/*
 * Builds the rows of the side-drawer list from an array of labels. Each row's layout, icon and
 * extra badges are chosen by comparing its label with constants in AppSettings. The adapter keeps
 * its own array rather than the ArrayAdapter's storage, so getCount, getItem and getView all read
 * from items, and setItems is the way to swap the list. The purchase row also shows a sale badge
 * while BillingManager reports an active sale window. That badge's discount is derived from the
 * list prices in AppConstants and the promo prices in BillingManager.
 */
package com.raldanex.pearbible.asv.lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import app.core.AppConstants;
import app.core.AppPrefs;
import app.core.BillingManager;

public class DrawerListAdapter extends ArrayAdapter {
    /**
     * Used for inflation and for the drawable and string lookups in getView.
     */
    Context context;
    /**
     * Labels in display order; getCount returns its length, so it has to be non-null whenever the
     * list is drawn.
     */
    String[] items;

    LayoutInflater inflater;

    /**
     * With doNotify false the array is swapped silently and the list keeps showing the old rows
     * until something else triggers a refresh.
     */
    public void setItems(String[] items, boolean doNotify) {
        this.items = items;
        if (doNotify)
            notifyDataSetChanged();
    }

    DrawerListAdapter(Context context, String[] items) {
        // No array is handed to the base ArrayAdapter, so its own storage stays empty and the
        // overrides below supply the count and the items.
        super(context, R.layout.drawer_list_item);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the array is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call; for the buy label that
        // first row is discarded and replaced by the buy layout.
        View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);
        if (items[position].equals(AppSettings.ITEM_BUY))
            rowView = inflater.inflate(R.layout.drawer_list_item_buy, parent, false);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.text);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

        txtTitle.setText(items[position]);

        if (items[position] != null ) {

            if (items[position].equals(AppSettings.ITEM_REWARDED)) {

                ImageView rewardedIcon = (ImageView) rowView.findViewById(R.id.rewardedIcon);
                // The rewarded icon is switched on only while ads are enabled and the rewarded
                // search has not been granted; otherwise it keeps the visibility set in the
                // layout.
                if (AdController.isAdsEnabled() && !AppPrefs.rewardedSearch) {
                    rewardedIcon.setVisibility(View.VISIBLE);
                }
            }

            if (items[position].equals(AppSettings.ITEM_BUY)) {
                imageView.setImageDrawable(context.getResources().getDrawable(2131230972));

                // check if sale is active
                if (!BillingManager.saleDisabled && BillingManager.saleStart < System.currentTimeMillis() && System.currentTimeMillis() < BillingManager.saleEnd) {

                    // get the amounts for sale and display
                    LinearLayout llSale = (LinearLayout) rowView.findViewById(R.id.salell);
                    TextView txSale = (TextView) rowView.findViewById(R.id.sale);
                    TextView txSaleEnd = (TextView) rowView.findViewById(R.id.saleEnd);

                    // Each figure is the rounded share taken off a list price; e.g. full price
                    // 10.0 and promo 7.5 give round(2.5 * 100 / 10) = 25, and a promo equal to the
                    // list price gives 0.
                    int salePercentFull = Math.round((AppConstants.fullPrice - BillingManager.promoFullPrice) * 100.0F / AppConstants.fullPrice);
                    int salePercentYear = Math.round((AppConstants.yearPrice - BillingManager.promoYearPrice) * 100.0F / AppConstants.yearPrice);
                    int salePercentMonth = Math.round((AppConstants.monthPrice - BillingManager.promoMonthPrice) * 100.0F / AppConstants.monthPrice);

                    // The badge advertises the largest of the three discounts, e.g. 25, 40 and 10
                    // give 40.
                    int salePercent = Math.max(Math.max(salePercentFull, salePercentYear), salePercentMonth);

                    // If no promo price is below its list price, the sale block and its texts are
                    // left exactly as inflated.
                    if (salePercent > 0) {
                        // display the sale period
                        llSale.setVisibility(View.VISIBLE);

                        // compose the sale text
                        String saleTxt = "- " + salePercent + "% " + context.getResources().getString(R.string.app_promo_off);
                        txSale.setText(saleTxt);

                        // copose the end date label
                        String saledate = "";

                        // saleEnd is read as epoch milliseconds, the same scale as the
                        // currentTimeMillis window check above; if formatting throws, the label
                        // shows the 'till' text followed by an empty date.
                        try {
                            Date saleEndDate = new Date((long) BillingManager.saleEnd);
                            saledate = DateFormat.getDateInstance(DateFormat.SHORT).format(saleEndDate);
                        } catch (Exception e) {

                        }
                        String saleEndTxt = context.getResources().getString(R.string.app_promo_till) + " " + saledate;
                        txSaleEnd.setText(saleEndTxt);
                    }
                }
            } else {
                // Every remaining label maps to a fixed drawable id; a label matching none of them
                // returns the row with the layout's default icon.
                int imageId;
                if (items[position].equals(AppSettings.ITEM_REWARDED))
                    imageId = 2131230978;
                else if (items[position].equals(AppSettings.ITEM_MULTIVERSE))
                    imageId = 2131230979;
                else if (items[position].equals(AppSettings.ITEM_CROSS))
                    imageId = 2131230971;
                else if (items[position].equals(AppSettings.ITEM_STORAGE))
                    imageId = 2131230976;
                else if (items[position].equals(AppSettings.ITEM_COPY))
                    imageId = 2131230975;
                else if (items[position].equals(AppSettings.ITEM_ENGINE))
                    imageId = 2131230974;
                else if (items[position].equals(AppSettings.ITEM_TEXT))
                    imageId = 2131230980;
                else if (items[position].equals(AppSettings.ITEM_FONT))
                    imageId = 2131230977;
                else if (items[position].equals(AppSettings.ITEM_COMPASS))
                    imageId = 2131230970;
                else if (items[position].equals(AppSettings.ITEM_BIBLE))
                    imageId = 2131230969;
                else if (items[position].equals(AppSettings.ITEM_SETTINGS))
                    imageId = 2131230973;
                else
                    return rowView;

                imageView.setImageDrawable(context.getResources().getDrawable(imageId));
            }
        }

        return rowView;
    }
}
