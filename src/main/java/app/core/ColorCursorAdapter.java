/*
 * Lists coloured verses with the shared tab row binding, shows verse_text as the text, and paints
 * a swatch per row.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.raldanex.pearbible.asv.lite.R;

/**
 * Coloured verses: reference, verse text and a swatch of the colour.
 */
public class ColorCursorAdapter extends TabCursorAdapter
{
	public ColorCursorAdapter(int layoutId, Cursor c, ListView listView)
	{
		super(layoutId, c, listView, "verse_text");
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor)
	{
		super.bindView(row, context, cursor);
		// Runs after the base binding; throws if the cursor has no color column, which
		// queryColors' cursor includes.
		row.findViewById(R.id.swatch).setBackgroundColor(cursor.getInt(cursor.getColumnIndexOrThrow("color")));
	}
}
