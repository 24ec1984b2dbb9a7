/*
 * Renders a font picker in which each entry is a font name. An entry may carry a "Header!" prefix
 * marking a section header, and a file extension that is cut off for display. The row at
 * selectedIndex gets a highlight and a visible icon. Seven named fonts are gated by a reward: they
 * show the icon while ads are on and the reward is missing, and get a dimmed background whenever
 * the reward is missing.
 */
package com.raldanex.pearbible.asv.lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AppPrefs;

public class FontMenuAdapter extends ArrayAdapter {

    private final Context context;
    private String[] items;
    private ListView listView;
    private int selectedIndex;
    private boolean enabled;

    int highlightColor;
    int dimColor;
    int transparentColor;

    public FontMenuAdapter(Context context, String[] items, ListView listView, int selectedIndex, boolean enabled) {
        super(context, R.layout.row_menu, items);
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.selectedIndex = selectedIndex;
        this.enabled = enabled;

        // Resolved once so each getView reuses them for the selected highlight, the dimmed gated
        // fonts and plain rows.
        highlightColor = context.getResources().getColor(R.color.skyblue25Alfa);
        dimColor = context.getResources().getColor(R.color.black3Alfa);
        transparentColor = context.getResources().getColor(R.color.transparent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_font_menu, parent, false);

        boolean header = false;

        // get the controls
        TextView txName = (TextView) rowView.findViewById(R.id.name);
        LinearLayout llLicence = (LinearLayout) rowView.findViewById(R.id.icon_container);

        ImageView imgLicence = (ImageView) rowView.findViewById(R.id.icon);

        String text = items[position];

        // The font is applied from the raw entry, before the header prefix and extension are
        // stripped, so applyFont sees e.g. "Ubuntu.ttf" rather than "Ubuntu".
        AppUtils.applyFont(txName, text, false);

        // Only a prefix at index 0 marks a header, but replaceAll then removes every occurrence of
        // the marker.
        if (text.indexOf("Header!") == 0) {
            text = text.replaceAll("Header!", "");
            header = true;
        }
        // Everything from the first dot on is dropped, e.g. "OldStandardTT.ttf" is shown as
        // "OldStandardTT".
        if (text.indexOf(".") != -1)
            text = text.substring(0, text.indexOf("."));

        // set the item text
        txName.setText(text);

        int newFlag = View.GONE;

        // For the gated fonts the icon ignores selection and depends only on ads and the reward
        // flag; any other font shows it only when selected.
        if ((text.equals("Caveat") || text.equals("Exo2") || text.equals("Manrope") || text.equals("Merriweather") || text.equals("Muli") || text.equals("OldStandardTT") || text.equals("Ubuntu"))) {

            if (AdController.isAdsEnabled() && !AppPrefs.rewardedFont)
                newFlag = View.VISIBLE;
        } else {
            newFlag = (selectedIndex == position ? View.VISIBLE : View.GONE);
        }

        // show the icon for the active item or a locked font
        llLicence.setVisibility(newFlag);

        // Header rows skip the selection and gating logic and get fixed text and background colors
        // instead.
        if (!header) {

            if (selectedIndex == position) {

                rowView.setBackground(AppUtils.createDrawableButton(0, 0, highlightColor, highlightColor, true, false));

                imgLicence.setImageDrawable(main.appContext.getResources().getDrawable(2131230891));
            } else {

                // set the buy state behabior
                int innerColor = ((text.equals("Caveat") || text.equals("Exo2") || text.equals("Manrope") || text.equals("Merriweather") || text.equals("Muli") || text.equals("OldStandardTT") || text.equals("Ubuntu")) && !AppPrefs.rewardedFont ? dimColor : transparentColor);
                // Gated fonts not yet unlocked by the reward get the dim fill; every other
                // unselected row is transparent.
                rowView.setBackground(AppUtils.createDrawableButton(0, 0, innerColor, innerColor, true, false));
            }
        } else {
            txName.setTextColor(main.appContext.getResources().getColor(R.color.black_color));
            rowView.setBackgroundColor(main.appContext.getResources().getColor(R.color.ab_light_color));
        }

        return rowView;
    }
}
