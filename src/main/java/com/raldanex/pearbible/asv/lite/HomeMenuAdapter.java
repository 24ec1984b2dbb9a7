/*
 * Renders the breadcrumb bookmarks as menu rows and picks each row's icon, weight and background.
 * It compares the bookmark's level with main.viewMode and its titleId with AppPrefs.recUid.
 * getCount reads the items array directly, so a null array shows no rows.
 */
package com.raldanex.pearbible.asv.lite;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppPrefs;

public class HomeMenuAdapter extends ArrayAdapter<main.Bookmark> {

    Context context;

    main.Bookmark[] items;

    /**
     * Background for the row whose titleId equals the current recUid; other rows use the
     * transparent plainColor.
     */
    int highlightColor;
    int plainColor;

	HomeMenuAdapter(Context context, main.Bookmark[] items) {
		super(context, R.layout.row_menu_spinner);
		this.context = context;
		this.items = items;

        this.highlightColor = context.getResources().getColor(R.color.black10Alfa);
        this.plainColor = this.context.getResources().getColor(R.color.transparent);
	}

	@Override
	public int getCount() {
		if (items == null)
			return 0;
		return items.length;
	}

	/**
	 * Inflates a new row on every call instead of reusing convertView. Icon rules apply in order:
	 * error id -1, then the selected row, then the current level, then the parent, then higher,
	 * then deeper. For example, at viewMode 2 a level-1 bookmark gets the left arrow and dotted
	 * line, and a level-0 one gets the upward arrow.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		main.Bookmark item = items[position];

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.row_menu_spinner, parent, false);

		TextView name = (TextView) row.findViewById(R.id.name);
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		View dotted = row.findViewById(R.id.dotted);

        // Ancestors of the current view level are drawn bold.
        if ( item.level < main.viewMode )
            name.setTypeface(Typeface.create(name.getTypeface(), Typeface.BOLD));
		
		name.setText(item.label);



        int selectedColor = item.titleId == AppPrefs.recUid ? this.highlightColor : this.plainColor;

        row.setBackground(AppUtils.createDrawableButton(0, 0, selectedColor, selectedColor, true, false));

		// error
		if (item.titleId == -1L) {
            
            icon.setImageResource(R.drawable.ic_error_outline_black);
			
		}
		
		else if (item.titleId == AppPrefs.recUid) {
			// currently selected headline
            
            icon.setImageResource(R.drawable.ic_bookmark_black);
            
            }

		else if (item.level == main.viewMode) {

            // At viewMode 3 the current-level entry uses the description icon; every shallower
            // level uses the table-of-contents icon.
            if (main.viewMode == 3) {
                icon.setImageResource(R.drawable.ic_description_black);
            } else {
                icon.setImageResource(R.drawable.ic_toc_black);
            }

		} else if (item.level + 1 == main.viewMode) {
			// predecessor

			dotted.setVisibility(View.VISIBLE);

            icon.setImageResource(R.drawable.ic_subdirectory_arrow_left_black);

		} else if (item.level < main.viewMode) {
			// higher level

            icon.setImageResource(R.drawable.ic_arrow_upward_black);

		} else {
			// deeper level

            icon.setImageResource(R.drawable.ic_arrow_downward_black);
			
		}

		return row;

	}

}
