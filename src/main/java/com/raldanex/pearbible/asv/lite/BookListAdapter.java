package com.raldanex.pearbible.asv.lite;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.AppConstants;

/**
 * Renders each BibleItem as a row_main_book row with name, abbreviation, status icon and download
 * progress.
 */
public class BookListAdapter extends ArrayAdapter<main.BibleItem> {

		private final Context context;
		private main.BibleItem[] books;
		
		/**
		 * Replaces the array getView reads from. getCount counts the same array.
		 */
		public void refreshBooks() { books = main.visibleBooks; notifyDataSetChanged(); }
		
		@Override
		public int getCount() { return books.length; }
		
		public BookListAdapter(Context context, main.BibleItem[] bookList) {
			
			super(context, R.layout.row_main_book, bookList);
			
			this.context = context;
			this.books = bookList;
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A fresh row is inflated on every call, so no state from a previous row carries over.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.row_main_book, parent, false);
			
			TextView lblName				= (TextView)row.findViewById(R.id.label);
			TextView lblAdditional			= (TextView)row.findViewById(R.id.bible_row_additional);
			LinearLayout menuLayout			= (LinearLayout)row.findViewById(R.id.menuLayout);
			ImageView iconBook				= (ImageView)row.findViewById(R.id.iconBook);
			ProgressBar progressBar			= (ProgressBar)row.findViewById(R.id.progressBar); 
			main.BibleItem currentBook		= books[position];
			int direction;
			long fileLocation;
			
			// set text fields
			lblName.setText(currentBook.name);
			lblAdditional.setText(currentBook.abbreviation);
			
			// setup events
			menuLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					AppSettings.drawerLayout.openDrawer(Gravity.LEFT, true);
					
				}
			});
			
			if (currentBook.isDownloading) {
				row.setBackground(context.getResources().getDrawable(R.drawable.listview_selector_bible_loading_xml));
			}

			// Enabled books align right, others align left.
			direction = currentBook.isRtl ? Gravity.RIGHT : Gravity.LEFT;
			lblName.setGravity(direction);
			lblAdditional.setGravity(direction);
			
			// Books being downloaded show a progress icon and downloadPercent. Example: 40
			// gives the progress text followed by "40% ".
			if (currentBook.isDownloading) {
				
				// icon depends on whether the book is bundled in raw parts
				if (currentBook.rawPartCount > 0) {
					iconBook.setImageResource(R.drawable.ic_menu_set_as);
				} else {
					iconBook.setImageResource(R.drawable.ic_menu_book_list);
				}
				
				lblAdditional.setText(context.getResources().getString(R.string.app_message_progress_bar_text_1) + 
								" " + Long.toString(currentBook.downloadPercent) + "% ");

			} else {
				
				fileLocation 	= AppUtils.findFileLocation(AppConstants.userPrefix, AppConstants.databasePath, currentBook.key);
				
				// Location 1 shows the cloud icon and any higher location shows the set_as icon.
				// With no location found, rawPartCount decides the icon.
				if (fileLocation > 0) {
					if (fileLocation == 1)
						iconBook.setImageResource(R.drawable.ic_action_cloud);
					else
						iconBook.setImageResource(R.drawable.ic_menu_set_as);
			    } else {
				
					if (currentBook.rawPartCount <= 0)
						iconBook.setImageResource(R.drawable.ic_menu_book_list);
					else
						iconBook.setImageResource(R.drawable.ic_menu_set_as);
					
				}
			}
			
			// The progress bar is shown only while the book downloads, though its value is set from
			// downloadPercent in every case.
			if (progressBar.getVisibility() == View.GONE && currentBook.isDownloading)
				progressBar.setVisibility(View.VISIBLE);
			
			if (progressBar.getVisibility() == View.VISIBLE && !currentBook.isDownloading)
				progressBar.setVisibility(View.GONE);
			
			progressBar.setProgress(currentBook.downloadPercent);
			
			return row;
			
		}
		
}
