/*
 * Binds search hits from a cursor into rows showing book, chapter and the numbers of the matching
 * parts, with the first matching part highlighted. Columns are read by index, so the cursor must
 * follow the projection order given to the constructor. Before matching, straight apostrophes in
 * both the text and the query are replaced with the form the current book's key selects.
 */
package com.raldanex.pearbible.asv.lite;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class SearchResultAdapter extends SimpleCursorAdapter {

    /**
     * Rewritten during bindView. Every replacement form contains no straight apostrophe, so
     * repeating the replacement on later binds changes nothing.
     */
    String query;

	public SearchResultAdapter(Cursor cursor, String query) {
		super(main.appContext, R.layout.row_search, cursor, new String[] { BaseColumns._ID,
                        "db_id",
                        "parent_id",
                        "level",
                        "book",
                        "chapter",
						"text",
						"verse",
                        },
				new int[] { R.id.text });

		this.query = query;
	}

	@SuppressWarnings("deprecation")
    @Override
	public void bindView(View view, Context ctx, Cursor cursor) {

		String subtext = "";
        String subtitle = "";
        String verseList = "";

        String verse = "";
        String apostroph = "'";

		// Books whose key is not listed keep the straight apostrophe, which makes the replacement
		// a no-op.
		if (main.currentBook.key.equals("pearbible_kjv.db") || main.currentBook.key.equals("pearbible_bbe.db") || main.currentBook.key.equals("pearbible_en_cpdv.db")
				|| main.currentBook.key.equals("pearbible_web.db")
                || main.currentBook.key.equals("pearbible_en_wmb.db") || main.currentBook.key.equals("pearbible_el_mnb.db")
                || main.currentBook.key.equals("pearbible_gdb.db") || main.currentBook.key.equals("pearbible_riveduta.db")
                )
			apostroph = "’";
		if (main.currentBook.key.equals("pearbible_lsg.db")
            || main.currentBook.key.equals("pearbible_asv.db")
            )
			apostroph = "&#39";
        if (main.currentBook.key.equals("pearbible_fr_bovet.db"))
            apostroph = "&apos;";
        if (main.currentBook.key.equals("pearbible_fr_cra.db"))
            apostroph = "`";


		if (cursor == null)
			return;

		// Rows alternate grey and white by cursor position.
		if (cursor.getPosition() % 2 == 0) {
			view.setBackground(main.appContext.getResources().getDrawable(R.drawable.selector_row_grey));
		} else {
			view.setBackground(main.appContext.getResources().getDrawable(R.drawable.selector_row_white));
		}

		TextView name = (TextView) view.findViewById(R.id.name);
		TextView text = (TextView) view.findViewById(R.id.text);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);

		// Column 3 is level: 0 gets the description icon, anything else the table-of-contents
		// icon.
		if (cursor.getInt(3) == 0) {
            icon.setImageDrawable(main.appContext.getResources().getDrawable(R.drawable.ic_description_black));
        } else {
            icon.setImageDrawable(main.appContext.getResources().getDrawable(R.drawable.ic_toc_black));
        }

		// Column 6 is split into parts, and each part that contains the query, ignoring case, adds
		// its 1-based number. For example, matches in parts 2 and 5 build ":(2, 5, ", which
		// becomes ":(2, 5)" after trimming.
		if (cursor.getString(6) != null && cursor.getString(6).length() > 0) {
			subtitle = cursor.getString(6);
			subtitle = subtitle.replaceAll("'", apostroph);
			query = query.replaceAll("'", apostroph);

            String[] splitted = AppUtils.splitDivs(subtitle);

            if (splitted != null) {
				for (int i = 0; i < splitted.length; i++) {
					if (splitted[i] != null && splitted[i].toLowerCase().indexOf(query.toLowerCase()) != -1) {
						// verseList is still the empty literal until the first match, so only the
						// first matching part becomes the highlighted subtext.
						if (verseList == "") {
							// the first matching part is shown with the match highlighted
							subtext = (i + 1) + ". " + splitted[i];
							
							int index =  subtext.toLowerCase().indexOf(query.toLowerCase());
							if (index != -1 ){
								
								String match = subtext.substring(index, index + query.length());
								// The matched span is wrapped in big, bold, italic HTML tags,
								// which Html.fromHtml renders further down.
								subtext = subtext.substring(0, index) + "<big><b><i>" + match + "</i></b></big>" + subtext.substring(index + match.length());
								
								
							}
							
							verseList = ":(";

						}
						verseList += (i + 1) + ", ";
					}
				}
			}

			if (verseList.length() > 0)
				verseList = verseList.substring(0, verseList.length() - 2) + ")";
		}

        // With a match, the title is book, chapter and the part list. Otherwise the verse from
        // column 7 follows a colon, or only book and chapter are shown.
        if (subtext != null && subtext.length() > 0) {
            name.setText(cursor.getString(4) + ", " + cursor.getString(5) + verseList);
        } else {
            if (cursor.getString(7) != null && cursor.getString(7).length() > 0) {
            verse = cursor.getString(7);
            name.setText(cursor.getString(4) + ", " + cursor.getString(5) + ":" + verse);
        } else {
            name.setText(cursor.getString(4) + ", " + cursor.getString(5));
        }

        }

        // The text line appears only when something matched; otherwise it is removed from the
        // layout.
        if (subtext != null && subtext.length() > 0) {
            text.setText(Html.fromHtml(subtext));
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }


	}

}
