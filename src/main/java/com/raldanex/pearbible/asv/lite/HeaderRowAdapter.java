/*
 * Shows the headline list of the current book, one row per main.HeadlineItem. Each row has a label
 * and either its description or, for read items, the saved note text. The row highlight and icon
 * are picked from the expanded, read and locked flags together with main.viewMode. Tapping the
 * read area flips the item's expanded state in main.noteStore, then reloads the list from
 * main.bookStore for AppPrefs.recUid and pushes it through main.headlineAdapter.setItems with a
 * notify. Rows therefore depend on main.currentBook, noteStore, bookStore and headlineAdapter
 * being set before drawing.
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

import app.core.AppPrefs;

public class HeaderRowAdapter extends ArrayAdapter {

    private final Context context;
    /**
     * May be null, in which case getCount reports no rows.
     */
    private main.HeadlineItem[] items;

    /**
     * With doNotify false the array is replaced without refreshing the view.
     */
    public void setItems(main.HeadlineItem[] items, boolean doNotify) {
        this.items = items;
        if (doNotify)
            notifyDataSetChanged();
    }

    public HeaderRowAdapter(Context context, main.HeadlineItem[] items) {
        // No array goes to the base adapter; the count and the rows both come from items.
        super(context, R.layout.row_header);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items != null ? items.length : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored.
        View rowView = inflater.inflate(R.layout.row_header, parent, false);

        // get the controls
        TextView txLabel = (TextView) rowView.findViewById(R.id.label);
        TextView txDescription = (TextView) rowView.findViewById(R.id.description);
        ImageView imgIcon = (ImageView) rowView.findViewById(R.id.icon);
        ImageView imgRead = (ImageView) rowView.findViewById(R.id.read);
        LinearLayout llRead = (LinearLayout) rowView.findViewById(R.id.ll_read);

        LinearLayout llRow = (LinearLayout) rowView.findViewById(R.id.row);

        // When the array is null, too short or holds null at this position, the row keeps the
        // layout defaults and gets no click handler.
        if (items != null && items.length > position && items[position] != null) {
            // get the element
            final main.HeadlineItem title = items[position];

            // set the label
            txLabel.setText(title.name);

            // display or hide the description
            if (title.description != null && title.description.length() > 0) {
                txDescription.setText(title.description);
                txDescription.setVisibility(View.VISIBLE);
            }
            else
                txDescription.setVisibility(View.GONE);

            // For a read item, a non-empty note stored under the book id, the headline id and -1
            // replaces the description and makes it visible, even when the description itself was
            // empty.
            if (title.isRead && main.noteStore.hasNote(main.currentBook.id, title.id, -1)) {
                String text = main.noteStore.getNoteText(main.currentBook.id, title.id, -1);

                if (text != null && text.length() > 0) {
                    txDescription.setText(text);
                    txDescription.setVisibility(View.VISIBLE);
                }
            }

            int highlightColor = main.appContext.getResources().getColor(R.color.skyblue25Alfa);
            int transparentColor = main.appContext.getResources().getColor(R.color.transparent);

            // Apply the background color
            llRow.setBackground(title.isExpanded ? AppUtils.createDrawableButton(0, 0, highlightColor, highlightColor, true, false) : AppUtils.createDrawableButton(0, 0, transparentColor, transparentColor, true, false));

            // set the icon
            if (title.isExpanded)
                imgRead.setImageResource(2131231013);

            // Four icon tables are chosen by expanded state and by viewMode 2 versus any other
            // mode, each keyed by read and locked; the read-and-locked case is tested before
            // either flag alone, so it wins. Collapsed rows keep the layout's read image, since it
            // is only replaced when expanded.
            if (!title.isExpanded) {

                if (main.viewMode == 2) {
                    if (title.isRead == false && title.isLocked == false)
                        imgIcon.setImageResource(2131230929);
                    else if (title.isRead == true && title.isLocked == true)
                        imgIcon.setImageResource(2131230933);
                    else if (title.isRead == true)
                        imgIcon.setImageResource(2131230932);
                    else if (title.isLocked == true)
                        imgIcon.setImageResource(2131230930);
                } else {
                    if (title.isRead == false && title.isLocked == false)
                        imgIcon.setImageResource(2131230865);
                    else if (title.isRead == true && title.isLocked == true)
                        imgIcon.setImageResource(2131230871);
                    else if (title.isRead == true)
                        imgIcon.setImageResource(2131230870);
                    else if (title.isLocked == true)
                        imgIcon.setImageResource(2131230866);
                }
            } else {

                if (main.viewMode == 2) {
                    if (title.isRead == false && title.isLocked == false)
                        imgIcon.setImageResource(2131230936);
                    else if (title.isRead == true && title.isLocked == true)
                        imgIcon.setImageResource(2131230934);
                    else if (title.isRead == true)
                        imgIcon.setImageResource(2131230935);
                    else if (title.isLocked == true)
                        imgIcon.setImageResource(2131230931);
                } else {
                    if (title.isRead == false && title.isLocked == false)
                        imgIcon.setImageResource(2131230874);
                    else if (title.isRead == true && title.isLocked == true)
                        imgIcon.setImageResource(2131230872);
                    else if (title.isRead == true)
                        imgIcon.setImageResource(2131230873);
                    else if (title.isLocked == true)
                        imgIcon.setImageResource(2131230867);
                }
            }

            // add the click event
            llRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // set the expanded state
                    llRow.setSelected(!llRow.isSelected());
                    // The stored state is the negation of the flag captured when this row was
                    // drawn, so the reload below is what brings the new flag into the rows;
                    // without it a second tap would store the same state again.
                    main.noteStore.setExpanded(!title.isExpanded, main.currentBook.id, title.id);

                    // reset the list based on headers
                    main.headlineAdapter.setItems(main.headlines = main.bookStore.getChildBooks(AppPrefs.recUid), true);
                }
            });
        }

        return rowView;
    }
}
