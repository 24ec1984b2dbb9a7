package app.core;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldanex.pearbible.asv.lite.R;

/**
 * Rows of the colours, bookmarks and notes tabs. Columns are read by name: parent and current make
 * the reference, textColumn the text, and _id is the item id. The row CheckBox mirrors the list's
 * checked state, which the tabs screen reads for select-all and delete.
 */
abstract class TabCursorAdapter extends CursorAdapter
{
	private final int layoutId;
	private final String textColumn;
	protected final ListView listView;

	TabCursorAdapter(int layoutId, Cursor c, ListView listView, String textColumn)
	{
		super(listView.getContext(), c, 0);
		this.layoutId = layoutId;
		this.textColumn = textColumn;
		this.listView = listView;
		// Row clicks open the entry; only the CheckBox checks a row. The tabs screen sets the
		// multi choice listener this mode needs.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View row = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// A focusable child would take the row click away from the list.
		row.findViewById(R.id.checkbox).setFocusable(false);
		return row;
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor)
	{
		TextView nameView = (TextView) row.findViewById(R.id.name);
		TextView textView = (TextView) row.findViewById(R.id.text);
		CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox);

		// Example: parent "A" and current "B" give "A, B", as in the bookmark menu.
		String parent = cursor.getString(cursor.getColumnIndexOrThrow("parent"));
		String current = cursor.getString(cursor.getColumnIndexOrThrow("current"));
		String value = (parent != null) ? parent : "";
		value += (current != null) ? ", " + current : "";
		nameView.setText(value);
		textView.setText(cursor.getString(cursor.getColumnIndexOrThrow(textColumn)));

		final int position = cursor.getPosition();
		checkBox.setChecked(listView.isItemChecked(position));
		checkBox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				listView.setItemChecked(position, ((CheckBox) v).isChecked());
			}
		});
	}
}
