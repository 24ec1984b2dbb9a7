package app.core;

import android.database.Cursor;
import android.widget.ListView;

/**
 * Notes: reference and the note text.
 */
public class NoteCursorAdapter extends TabCursorAdapter
{
	public NoteCursorAdapter(int layoutId, Cursor c, ListView listView)
	{
		super(layoutId, c, listView, "note_text");
	}
}
