/*
 * Shows a three-page screen of the current book's colored verses, bookmarks and notes, each page a
 * list backed by a cursor from BackupHelper. onCreate either leaves at once when the ready flag is
 * false, or builds a custom action bar, three tab checkboxes and a ViewPager. onResume reopens the
 * database, reloads all three cursors and attaches a fresh TabsPagerAdapter; onPause closes the
 * cursors and then the database. Tab clicks, page swipes and the static currentTab are kept in
 * step so exactly one tab looks selected. Deleting goes through main.noteStore and then swaps a
 * reloaded cursor into the visible page, while tapping a row stores its position in AppPrefs and
 * finishes.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.AppPrefs;
import app.core.BookmarkCursorAdapter;
import app.core.ColorCursorAdapter;
import app.core.NoteCursorAdapter;

public class TabsActivity extends androidx.appcompat.app.AppCompatActivity
{
	/**
	 * Static, so the button listeners and onResume can use the pager that onCreate found.
	 */
	private static ViewPager pager;
	private TabsPagerAdapter pagerAdapter = null;
	/**
	 * Toggled by the select button to check or uncheck every row of the current page; reset to
	 * false on each tab change, so the next press after a change checks all rows.
	 */
	public static boolean allChecked = false;
	/**
	 * Cursors for the three pages, by tab index: 0 colors, 1 bookmarks, 2 notes. loadCursors
	 * replaces them and closeCursors closes them.
	 */
	public static Cursor colorCursor;
	public static Cursor bookmarkCursor;
	public static Cursor noteCursor;
	public static BackupHelper dbHelper = new BackupHelper();
	/**
	 * Page index from 0 to 2, set from the launch extra, by tab clicks and by page swipes;
	 * onResume moves the pager back to it.
	 */
	private static int currentTab = 0;
	/**
	 * While false, onCreate finishes at once and builds nothing.
	 */
	public static boolean ready = false;
	/**
	 * Only the length of this array is read; it gives the pager its page count of three.
	 */
	private final int[] tabIds = { 0, 1, 2  }; 
	public static boolean pendingReload = false;

	/**
	 * Closes each cursor that is not null and nulls all three fields, so a second call does
	 * nothing.
	 */
	private static void closeCursors()
	{
		if (colorCursor != null)
		{
			colorCursor.close();
		}
		colorCursor = null;
		if (bookmarkCursor != null)
		{
			bookmarkCursor.close();
		}
		bookmarkCursor = null;
		if (noteCursor != null)
		{
			noteCursor.close();
		}
		noteCursor = null;
	}
	/**
	 * Queries all three lists for main.currentBook through dbHelper, which must already be open.
	 * It does not close the cursors it replaces, so onResume calls closeCursors first.
	 */
	private static void loadCursors()
	{
		// all three
		colorCursor = dbHelper.queryColors(main.currentBook.id);
		bookmarkCursor = dbHelper.getBookmarks(main.currentBook.id);
		noteCursor = dbHelper.queryNotes(main.currentBook.id);
	}

	/**
	 * Marks a tab as current: checked and disabled so it can't be clicked again, with white text
	 * and a green underline.
	 */
	private void selectTab(CheckBox checkbox, View underline)
	{
		checkbox.setChecked(true);
		checkbox.setEnabled(false);
		checkbox.setTextColor(getResources().getColor(R.color.white_color));
		underline.setBackgroundColor(getResources().getColor(R.color.green_clear));			
	}

	/**
	 * Returns a tab to its clickable state with black text and a faint underline.
	 */
	private void deselectTab(CheckBox checkbox, View underline)
	{
		checkbox.setChecked(false);
		checkbox.setEnabled(true);
		checkbox.setTextColor(getResources().getColor(R.color.black_color));
		underline.setBackgroundColor(getResources().getColor(R.color.black15Alfa));			
	}	

	/**
	 * Asks before deleting the checked rows of the page at index tab. The yes button deletes,
	 * reloads and swaps in the page's cursor. Both buttons save the dialog's checkbox to
	 * AppPrefs.doNotShowDeleteFromGroups, which lets the delete button skip this dialog next time.
	 */
	public void confirmDelete(final int tab, final ListView list, final TextView emptyTextView)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		final View layout = LayoutInflater.from(this).inflate(R.layout.alerts_delete_warning, null);
		dialogBuilder.setView(layout);

		String s = "";

		s = getString(R.string.app_delete_confirmation_title);
	
		dialogBuilder.setTitle(s);
		dialogBuilder.setInverseBackgroundForced(true);
		final CheckBox dontAskCheck = (CheckBox) layout.findViewById(R.id.checkBox);
	
		s = getString(R.string.app_item_yes);
	
		dialogBuilder.setPositiveButton(s, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				main.needsRestore = true;

				int checkedCount = 0;
				int rowCount = 0;

				// The row count is read before any delete, while the adapter still holds the old
				// cursor, so isItemChecked and getItemId refer to the rows the user saw.
				rowCount = list.getAdapter().getCount();

				for (int i = 0; i < rowCount; i++)
				{
					if (list.isItemChecked(i))
					{
						checkedCount++;
		
						// tab picks the store to delete from: 0 colors, 1 bookmarks, 2 notes. The
						// id passed is the adapter's row id.
						switch (tab)
						{
						case 0:
							main.noteStore.deleteColor(list.getAdapter().getItemId(i));
						break;

						case 1:
							main.noteStore.deleteBookmark(list.getAdapter().getItemId(i));
						break;

						case 2:
							main.noteStore.deleteNote(list.getAdapter().getItemId(i));
						break;
						}
					}
				}
				// Reloads all three cursors, but only the one for this tab is handed to the list
				// below.
				loadCursors();

				// Each cast has to match the adapter type that instantiateItem set for this page
				// index.
				switch (tab)
				{
				case 0:
					((ColorCursorAdapter)list.getAdapter()).changeCursor(colorCursor);
					((ColorCursorAdapter)list.getAdapter()).notifyDataSetChanged();
				break;
		
				case 1:
					((BookmarkCursorAdapter)list.getAdapter()).changeCursor(bookmarkCursor);
					((BookmarkCursorAdapter)list.getAdapter()).notifyDataSetChanged();
				break;

				case 2:
					((NoteCursorAdapter)list.getAdapter()).changeCursor(noteCursor);
					((NoteCursorAdapter)list.getAdapter()).notifyDataSetChanged();
				break;
				}

				// If every row was checked, say 3 of 3, the list is now empty, so it is hidden and
				// the empty text is shown. With 2 of 3 checked the list stays.
				if (checkedCount == rowCount)
				{
					list.setVisibility(View.GONE);
					emptyTextView.setVisibility(View.VISIBLE);
				}

				// The checkbox state is stored either way, so unchecking it turns the prompt back
				// on.
				if (!dontAskCheck.isChecked())
				{
					AppPrefs.doNotShowDeleteFromGroups = false;
				}
				else
				{
					AppPrefs.doNotShowDeleteFromGroups = true;
				}

				dialog.dismiss(); 
	        }
		});

		s = getString(R.string.app_item_no);

		dialogBuilder.setNegativeButton(s, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Cancel was clicked, checkbox still be accessed through the object reference
				if (!dontAskCheck.isChecked())
				{
					AppPrefs.doNotShowDeleteFromGroups = false;
				}
				else
				{
					AppPrefs.doNotShowDeleteFromGroups = true;
				}
				dialog.dismiss();			
			}
		});

		dialogBuilder.create().show();
	}

	/**
	 * Wires the three custom action-bar buttons: home finishes, select toggles all rows of the
	 * current page, and delete removes the checked rows. It must run after the action bar view is
	 * added, because it looks up the button views by id.
	 */
	void setupActionBarButtons()
	{
		ViewGroup abLLHome = (LinearLayout)findViewById(R.id.ab_ll_home);
		ViewGroup abLLSelect = (LinearLayout)findViewById(R.id.ab_ll_select);
		ViewGroup abLLDelete = (LinearLayout)findViewById(R.id.ab_ll_delete);

		abLLHome.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		abLLSelect.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The page view comes from the adapter's position map. Nothing happens before
				// onResume has set an adapter or while that page is not instantiated.
				if (pager != null)
				{
					int position = pager.getCurrentItem();
		
					if (pagerAdapter != null)
					{
						View page = pagerAdapter.getPageView(position);
	
						if (page != null)
						{
							ListView list = (ListView)page.findViewById(R.id.list);
						
							if (list != null && list.getAdapter() != null) 
							{
								// Flips the shared flag and applies it to every row. The first
								// press checks all rows and the second unchecks them.
								allChecked = !allChecked;
			
								int rowCount = list.getAdapter().getCount();

								for (int i = 0; i < rowCount; i++)
								{
									list.setItemChecked(i, allChecked);
								}
							}
						}
					}
				}
			}
		});

		abLLDelete.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int checkedCount = 0;
				int rowCount = 0;

				if (pager != null)
				{
					int position = pager.getCurrentItem();
		
					if (pagerAdapter != null)
					{
						View page = pagerAdapter.getPageView(position);
	
						if (page != null)
						{
							ListView list = (ListView)page.findViewById(R.id.list);
							TextView emptyTextView = (TextView)page.findViewById(R.id.txt);
						
							// A missing adapter or an empty list leaves checkedCount at 0, which
							// leads to the no-items toast below.
							if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) 
							{
								rowCount = list.getAdapter().getCount();

								for (int i = 0; i < rowCount; i++)
								{
									if (list.isItemChecked(i))
									{
										checkedCount++;
									}
								}

								if (checkedCount > 0)
								{
									// With the prompt on, the dialog does the deleting. Otherwise
									// the same steps as its yes button run here directly.
									if (AppPrefs.doNotShowDeleteFromGroups == false)
									{
										confirmDelete(position, list, emptyTextView);
									}
									else
									{
										main.needsRestore = true;

										for (int i = 0; i < rowCount; i++)
										{
											if (list.isItemChecked(i))
											{
												// The pager position also serves as the tab index: 0
												// colors, 1 bookmarks, 2 notes.
												switch (position)
												{
												case 0:
													main.noteStore.deleteColor(list.getAdapter().getItemId(i));
												break;
									
												case 1:
													main.noteStore.deleteBookmark(list.getAdapter().getItemId(i));
												break;
									
												case 2:
													main.noteStore.deleteNote(list.getAdapter().getItemId(i));
												break;
												}
											}
										}
										loadCursors();

										switch (position)
										{
										case 0:
											((ColorCursorAdapter)list.getAdapter()).changeCursor(colorCursor);
											((ColorCursorAdapter)list.getAdapter()).notifyDataSetChanged();
										break;
								
										case 1:
											((BookmarkCursorAdapter)list.getAdapter()).changeCursor(bookmarkCursor);
											((BookmarkCursorAdapter)list.getAdapter()).notifyDataSetChanged();
										break;

										case 2:
											((NoteCursorAdapter)list.getAdapter()).changeCursor(noteCursor);
											((NoteCursorAdapter)list.getAdapter()).notifyDataSetChanged();
										break;
										}

										if (checkedCount == rowCount)
										{
											list.setVisibility(View.GONE);
											emptyTextView.setVisibility(View.VISIBLE);
										}
									}
								}
							}
						}
					}
				}
				// Shown when no row is checked, and also when the page has no list, no adapter or
				// no rows.
				if (checkedCount == 0)
				{
					Toast.makeText(TabsActivity.this, getResources().getString(R.string.app_message_no_items_selected), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without ready, the activity finishes at once. First it starts SplashActivity if main
		// says the splash has not been shown yet.
		if (ready == false)
		{
			if (main.splashShown == false)
			{
				// SplashActivity
				try
				{
					// Any failure to start the splash is ignored, and finish runs either way.
					Intent mSplashIntent = new Intent(this, SplashActivity.class);
					setResult(1001, mSplashIntent);
					startActivity(mSplashIntent);
				}
				catch (Exception e) { }
			}
			finish();
		}
		else
		{
			// The system action bar is hidden; the custom bar from action_bar_tabs is added into
			// ll_ab instead.
			getSupportActionBar().hide();

			LayoutInflater inflater = (LayoutInflater)main.appContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			LinearLayout actionBarView = (LinearLayout)inflater.inflate(R.layout.action_bar_tabs, null);

			if (main.currentBook != null && AppPrefs.recUid != -1)
			{
				actionBarView = (LinearLayout)inflater.inflate(R.layout.action_bar_tabs, null);
			}

			setContentView(R.layout.activities_tabs);

			LinearLayout mainLayout = (LinearLayout)findViewById(R.id.ll_main);
			mainLayout.setBackgroundColor(getResources().getColor(R.color.white80_color));

			LinearLayout actionBarContainer = (LinearLayout)findViewById(R.id.ll_ab);
			actionBarContainer.addView(actionBarView);

			setupActionBarButtons();
			
			final CheckBox cbColors = (CheckBox) findViewById(R.id.tab_colors);
			final CheckBox cbBookmarks = (CheckBox) findViewById(R.id.tab_bookmarks);
			final CheckBox cbNotes = (CheckBox) findViewById(R.id.tab_notes);

			final View vColors = findViewById(R.id.underline_colors);
			final View vBookmarks = findViewById(R.id.underline_bookmarks);
			final View vNotes = findViewById(R.id.underline_notes);

			// retrieve the launch bundle
	        Bundle extras = getIntent().getExtras();
	        // make sure we passed in extras
	        if (extras != null)
	        {
	        	// The launch intent's "tab" extra picks the starting page, and a missing key gives
	        	// 0. With no extras at all, the earlier static currentTab is kept.
	        	currentTab = extras.getInt("tab");
	        }

			pager = (ViewPager) findViewById(R.id.pager);

			// Each tab click moves the pager, which also reaches onPageSelected. The select and
			// deselect calls here draw the same highlight straight away.
			cbColors.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					currentTab = 0;
					pager.setCurrentItem(currentTab);

					allChecked = false;

					selectTab(cbColors, vColors);
					deselectTab(cbBookmarks, vBookmarks);
					deselectTab(cbNotes, vNotes);
				}
			});

			cbBookmarks.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					currentTab = 1;
					pager.setCurrentItem(currentTab);

					allChecked = false;
	
					selectTab(cbBookmarks, vBookmarks);
					deselectTab(cbColors, vColors);
					deselectTab(cbNotes, vNotes);
				}
			});

			cbNotes.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					currentTab = 2;
					pager.setCurrentItem(currentTab);

					allChecked = false;
	
					selectTab(cbNotes, vNotes);
					deselectTab(cbColors, vColors);
					deselectTab(cbBookmarks, vBookmarks);
				}
			});
	
			// Highlights the starting tab before the pager has an adapter; onResume then moves the
			// pager itself to currentTab.
			switch (currentTab)
			{
			case 0:
				selectTab(cbColors, vColors);
				deselectTab(cbBookmarks, vBookmarks);
				deselectTab(cbNotes, vNotes);
			break;

			case 1:
				selectTab(cbBookmarks, vBookmarks);
				deselectTab(cbColors, vColors);
				deselectTab(cbNotes, vNotes);
			break;

			case 2:
				selectTab(cbNotes, vNotes);
				deselectTab(cbColors, vColors);
				deselectTab(cbBookmarks, vBookmarks);
			break;
			}

			// Opens the database and loads the cursors here. onResume runs after onCreate and
			// closes and reloads them.
			dbHelper.setContext(this);
			dbHelper.open();

			// all three
			loadCursors();

			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				int lastItem;

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageSelected(int position)
				{
					allChecked = false;
					currentTab = position;

					switch (currentTab)
					{
					case 0:
						selectTab(cbColors, vColors);
						deselectTab(cbBookmarks, vBookmarks);
						deselectTab(cbNotes, vNotes);
					break;

					case 1:
						selectTab(cbBookmarks, vBookmarks);
						deselectTab(cbColors, vColors);
						deselectTab(cbNotes, vNotes);
					break;

					case 2:
						selectTab(cbNotes, vNotes);
						deselectTab(cbColors, vColors);
						deselectTab(cbBookmarks, vBookmarks);
					break;
					}
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{
					if (state == ViewPager.SCROLL_STATE_DRAGGING)
					{
						// Stores the page that a drag started from in lastItem.
						lastItem = pager.getCurrentItem();
					}
				}
			});		
		}
	}

	@Override
	public void onPause()
	{
		// Closes the cursors before the database so no cursor outlives its connection; onResume
		// reopens both.
		super.onPause();
		Log.e("101500", "onPause");

		// all three
		closeCursors();

		dbHelper.close();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The database must be open before closeCursors and loadCursors run their queries.
		dbHelper.open();

		// all three; those of onCreate are closed first
		closeCursors();
		loadCursors();
	
		// A new adapter is built on each resume, so its pages are inflated from the cursors just
		// loaded.
		pagerAdapter = new TabsPagerAdapter(this, tabIds);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(currentTab);
		// With only three pages, a limit of 3 keeps every page alive once it is created, so
		// getPageView can find any of them.
		pager.setOffscreenPageLimit(3);
	}

	/**
	 * Builds one list page per tab and records each live page by position in views, so the
	 * action-bar buttons can find the current page's ListView.
	 */
	public class TabsPagerAdapter extends PagerAdapter
	{
		LayoutInflater inflater;
		/**
		 * Maps a page position to its inflated view. Entries are added in instantiateItem and
		 * removed in destroyItem.
		 */
		SparseArray views = new SparseArray();

		int[] tabIds;

		public TabsPagerAdapter(Context context, int[] tabIds)
		{
			inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
			this.tabIds = tabIds;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object item)
		{
			container.removeView((LinearLayout)item);
			views.remove(position);
		}

		@Override
		public int getCount()
		{
			// The page count is the length of tabIds, 3 here, or 0 when tabIds is null.
			return tabIds != null ? tabIds.length : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			// Picks the cursor for this position and gives the list a matching adapter when the
			// cursor has rows. Otherwise the list is hidden and the empty text is shown.
			LinearLayout itemView = (LinearLayout)inflater.inflate(R.layout.tabs_pager_item, container, false);

			ListView list = (ListView)itemView.findViewById(R.id.list);
			TextView emptyTextView = (TextView)itemView.findViewById(R.id.txt);

			Cursor cursor = null;
			switch (position)
			{
			case 0:
				cursor = colorCursor;
				if (cursor != null && cursor.getCount() > 0)
				{
					ColorCursorAdapter adapter = new ColorCursorAdapter(R.layout.row_color, cursor, list);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			break;
			case 1:
				cursor = bookmarkCursor;
				if (cursor != null && cursor.getCount() > 0)
				{
					BookmarkCursorAdapter adapter = new BookmarkCursorAdapter(R.layout.row_bookmark, cursor, list);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			break;
			case 2:
				cursor = noteCursor;
				if (cursor != null && cursor.getCount() > 0)
				{
					NoteCursorAdapter adapter = new NoteCursorAdapter(R.layout.row_note, cursor, list);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			break;
			}

			// A cursor with zero rows gets no adapter, so the buttons have to check
			// list.getAdapter() for null.
			if (cursor == null || cursor.getCount() == 0)
			{
				list.setVisibility(View.GONE);
				emptyTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				// Set the multichoice listener for the list
				list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
	
					public boolean onActionItemClicked(ActionMode mode, MenuItem item)
					{
						return true;
					}
	
					public boolean onCreateActionMode(ActionMode mode, Menu menu)
					{
						return false;
					}

					public void onDestroyActionMode(ActionMode modes)
					{
					}
		
					public void onItemCheckedStateChanged(ActionMode modes, int position, long id, boolean checked)
					{
					}

					public boolean onPrepareActionMode(ActionMode mode,	Menu menu)
					{
						return false;
					}
				});
	
				list.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView parent, View view, int rowPosition, long id)
					{ 
						BackupHelper.Bookmark recentEntry = null;

						// position here is the page index captured by instantiateItem, not the
						// tapped row. The row is found by id, its adapter row id.
						switch (position)
						{
						case 0:
							recentEntry = main.noteStore.getColor(id);
						break;
			
						case 1:
							recentEntry = main.noteStore.getBookmark(id);
						break;

						case 2:
							recentEntry = main.noteStore.getNote(id);
						break;
						}

						if (recentEntry != null)
						{
							// lastVerseIndex is reset to -1 and set again only when bookStore
							// reports depth 3 for the entry; in that case main is also told to
							// scroll to it.
							AppPrefs.lastVerseIndex = -1;
							AppPrefs.recUid = recentEntry.recUid;

							main.viewMode = main.bookStore.getDepth(AppPrefs.recUid);

							if (main.viewMode == 3)
							{
								AppPrefs.lastVerseIndex = (int)recentEntry.verseIndex;
								main.scrollToSelected = true;
							}
				
							// IMPORTANT: go back to main
							main.needsRestore = true;
							finish();
						}
					}
				});
				list.setVisibility(View.VISIBLE);
				emptyTextView.setVisibility(View.GONE);
			}
			container.addView(itemView);
			views.put(position, itemView);
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Pages are the LinearLayouts returned by instantiateItem, compared by identity.
			return view == ((LinearLayout)object);
		}

		public View getPageView(int position)
		{
			// -1 gives null. A position with no live page also gives null from the SparseArray.
			if (position == -1)
			{
				return null;
			}
			return (View)views.get(position);
		}

	}
}
