package com.raldanex.pearbible.asv.lite;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * The cursor must supply _id, _id_rec, parent, current and _verse_num at indexes 0 to 4, since
 * bindView reads them by position.
 */
class MenuCursorAdapter extends SimpleCursorAdapter {

	public MenuCursorAdapter(Cursor c) {
		// Vals: 0=id|1=_id_rec|2=parent|3=current|4=_verse_num
		super(main.appContext, 
			R.layout.row_menu, 
			c,
			new String[] { "_id",
							"_id_rec", 
							"parent", 
							"current",
							"_verse_num"},
			new int[] { R.id.name } );
	}

	/**
	 * The icon is cancel when getDepth of the _id_rec value is below 3. Otherwise it is accept
	 * when _verse_num is not -1, and search when it is -1.
	 */
	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		
		String value;
		TextView lblName = (TextView) row.findViewById(R.id.name);
		ImageView statusIcon = (ImageView) row.findViewById(R.id.icon); 

	    // Example: parent "A" and current "B" give "A, B". A null current gives just "A", and a
	    // null parent gives ", B".
	    value = (cursor.getString(2) != null) ? "" + cursor.getString(2) : "";
	    value += (cursor.getString(3) != null) ? ", " + cursor.getString(3) : "";
	    
	    lblName.setText(value); 
	    
	    // set status icon per bible status
	    statusIcon.setImageResource(main.bookStore.getDepth(
	    		cursor.getLong(1)) < 3 ? 
	    				R.drawable.ic_action_cancel :
	    				cursor.getInt(4) != -1 ? R.drawable.ic_action_accept :
	    						R.drawable.ic_action_search);
	    
	}
    
}
