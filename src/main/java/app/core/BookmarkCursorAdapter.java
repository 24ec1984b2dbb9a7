package app.core;

import android.database.Cursor;
import android.widget.ListView;

/**
 * Bookmarks: reference and the bookmarked verse text.
 */
public class BookmarkCursorAdapter extends TabCursorAdapter
{
	public BookmarkCursorAdapter(int layoutId, Cursor c, ListView listView)
	{
		super(layoutId, c, listView, "verse_text");
	}
}
