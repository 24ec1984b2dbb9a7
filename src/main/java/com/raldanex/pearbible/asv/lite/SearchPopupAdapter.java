/*
 * Lists search hits by TitleNode name, wrapping the first case-insensitive match of the query in
 * bold italic HTML tags and rendering the result with Html.fromHtml. setItems replaces the array
 * and always notifies the list.
 */
package com.raldanex.pearbible.asv.lite;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SearchPopupAdapter extends ArrayAdapter {

    private final Context context;
    private BibleDatabase.TitleNode[] items;

    private String query;

    public void setItems(BibleDatabase.TitleNode[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items is read directly, so it has to be non-null.
        return items.length;
    }

    public SearchPopupAdapter(Context context, BibleDatabase.TitleNode[] resource, String searchCriteria) {
        // The array is also handed to the base adapter, but rows are drawn from items, which
        // setItems replaces.
        super(context, R.layout.row_search_popup, resource);
        this.context = context;
        this.items = resource;
        this.query = searchCriteria;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_search_popup, parent, false);

        // get the controls
        TextView txName = (TextView) rowView.findViewById(R.id.name);

        // make the searched text bold and italic
        String text = items[position].name;

        // Positions come from the lowercased text and query, while the substrings keep the
        // original case; e.g. "Genesis" with query "nes" gives searchIndex 2 and searchCeil 5,
        // producing "Ge<b><i>nes</i></b>is".
        int queryLength = query.length();
        int searchIndex = text.toLowerCase().indexOf(query.toLowerCase());
        int searchCeil = text.toLowerCase().indexOf(query.toLowerCase()) + queryLength;
        int ceil = text.length();

        String html = text.substring(0, searchIndex) + "<b><i>" + text.substring(searchIndex, searchIndex + queryLength) + "</i></b>" + text.substring(searchCeil, ceil);

        txName.setText(Html.fromHtml(html));

        return rowView;
    }
}
