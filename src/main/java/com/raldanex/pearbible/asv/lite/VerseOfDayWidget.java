/*
 * Runs a home-screen widget that shows a random verse read from an SQLite Bible database and
 * offers refresh, copy, share and open-in-app buttons. onUpdate opens the database named by the
 * stored Bible name stamp once, loads a verse for each placed widget through loadVerse, binds the
 * buttons with updateViews and then closes the handle. The buttons carry the shown verse, its id,
 * number and Bible name as string extras. A later broadcast to onReceive can therefore copy that
 * verse without the database, or, on refresh, reopen it, load a new verse and rebind that single
 * widget. The shown text is split at its last "<b>" into the body view and the reference label.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Html;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.core.AppConstants;

import java.io.File;
import java.util.Random;

/**
 * VerseOfDayWidget is responsible of managing generated "Verse for the day"
 * widget.
 * 
 * This class creates the widget. When widget "Refresh" button is pressed, this
 * class is responsible of loading new verse and generating its ID that will be passed further.
 * 
 * When "Copy" or "Share" buttons are pressed - this class is called also.
 */
public class VerseOfDayWidget extends AppWidgetProvider {
	/**
	 * Plain holder passed from loadVerse to the views and back through intent extras; the ids
	 * default to 0 and the strings to empty until filled.
	 */
	static class VerseData {
		long verseId, verseNumber;
		String bibleName = "";
		String verseText = "";
		String title = "";
	};

	/**
	 * Leaves db open, so one handle serves every widget; the caller closes it. The verse text
	 * must contain "!!!start!!!" or the substring calls below throw.
	 */
	static VerseData loadVerse(SQLiteDatabase db, String bibleName) {
		VerseData data = new VerseData();
		data.bibleName = new String(bibleName);
		Cursor c = null;
		String verseText = null;
		if (db == null) {
			return data;
		}
		// Both ids start at -1, so when b_texts has no rows the later lookups query _id=-1, find
		// nothing, and the book name stays empty.
		long nVerseId = -1, nTitleId = -1;
		c = db.rawQuery("SELECT _id,text FROM b_texts", null);
		if (c != null) {
			if (c.getCount() > 0) {
				// nextInt(count) gives 0 to count-1, and moving that many rows past the first
				// lands on that row; with 5 rows an index of 3 selects the fourth row.
				long nRandomVerse = new Random().nextInt(c.getCount());
				c.moveToFirst();
				c.move((int) nRandomVerse);
				nVerseId = c.getLong(0);
				verseText = c.getString(1);
				data.verseId = nVerseId;
			}
			c.close();
		}

		// The b_titles row sharing the verse id gives a parent_id, and the name of that parent
		// row, fetched next, becomes the book name in the reference.
		c = db.rawQuery("SELECT parent_id FROM b_titles WHERE _id=" + Long.toString(nVerseId), null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				nTitleId = c.getLong(0);
			}

			c.close();
		}

		String bookString = "";
		c = db.rawQuery("SELECT name FROM b_titles WHERE _id=" + Long.toString(nTitleId), null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				bookString = c.getString(0);
			}
			c.close();
		}

		// Only the text and the verse number are kept from the result.
		AppUtils.VerseResult r = AppUtils.pickVerse(verseText, -1, true, true);
		data.verseText = r.text;
		data.verseNumber = r.verse;

		if (data.verseText != null) {
			// The part after the start marker is the reference; it is appended as the bold underlined label
			String startTag = "!!!start!!!";
			String ref = " <b><u>" + bookString + " " + data.verseText.substring(data.verseText.indexOf(startTag), data.verseText.length())
					.replaceAll(startTag, " ") + "</u></b>";
			// With text "In the beginning!!!start!!!1:1" and book "Genesis", ref is "
			// <b><u>Genesis  1:1</u></b>" and the result is "In the beginning <b><u>Genesis
			// 1:1</u></b>"; the space before "<b>" is what callers drop when they cut the body at
			// beginIndex - 1.
			data.verseText = data.verseText.substring(0, data.verseText.indexOf(startTag)) + ref;
		} else {
			data.verseText = "Error occured";
		}

		return data;
	}

	/**
	 * Every PendingIntent here uses the widget id as its request code and FLAG_CANCEL_CURRENT, so
	 * rebinding replaces the earlier intent and its old verse extras. Refresh and copy differ by
	 * action, so they stay separate PendingIntents although they share a request code.
	 */
	void updateViews(Context context, RemoteViews views, int id, VerseData data) {
		Intent intent = new Intent(context, com.raldanex.pearbible.asv.lite.VerseOfDayWidget.class);
		intent.setAction(AppConstants.actionRefresh);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		intent.putExtra("RANDOM_VERSE_BIBLE", data.bibleName);
		// The ids travel as strings because onReceive reads them with getString and parses them
		// with new Long.
		intent.putExtra("RANDOM_VERSE_ID", new Long(data.verseId).toString());
		intent.putExtra("RANDOM_VERSE_VERSE", data.verseText);
		intent.putExtra("RANDOM_VERSE_VERSE_NUM", new Long(data.verseNumber).toString());
		int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
		PendingIntent refresh = PendingIntent.getBroadcast(context, id, intent, flags);
		views.setOnClickPendingIntent(R.id.idw_refresh, refresh);

		Intent cintent = new Intent(context, com.raldanex.pearbible.asv.lite.VerseOfDayWidget.class);
		cintent.setAction(AppConstants.actionCopy);
		cintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		cintent.putExtra("RANDOM_VERSE_VERSE", data.verseText);
		// Copying the refresh extras gives the copy broadcast the same Bible name, ids and verse.
		cintent.putExtras(intent);
		PendingIntent copy = PendingIntent.getBroadcast(context, id, cintent, flags);
		views.setOnClickPendingIntent(R.id.idw_copy, copy);

		Intent sintent = new Intent(context, com.raldanex.pearbible.asv.lite.VerseOfDayWidget.class);
		sintent.setAction(AppConstants.actionShare);
		// This replaces actionShare and drops the provider as the target, so the chooser gets a
		// plain ACTION_SEND intent and this provider never receives it.
		sintent.setAction(Intent.ACTION_SEND).setComponent(null);
		// The plain-text extra gets the verse with its tags stripped plus the app credit, while
		// the HTML extra below keeps the markup.
		sintent.putExtra(Intent.EXTRA_TEXT, AppUtils.stripTags(data.verseText, true, true) +
				context.getString(R.string.app_message_widget_share_part) + " " + context.getString(R.string.app_name) +
				" by Example Apps Ltd., https://play.google.com/store/apps/details?id=com.example.scriptureapp");
		sintent.setType("text/*");
		sintent.putExtra(Intent.EXTRA_HTML_TEXT, data.verseText + "<small>" + context.getString(R.string.app_message_widget_share_part) +
				" " + context.getString(R.string.app_name) + ", https://play.google.com/store/apps/details?id=com.example.scriptureapp</small>");
		// Wrapping the send intent in a chooser makes the system ask each time which app receives
		// the share.
		PendingIntent share = PendingIntent.getActivity(context, id, Intent.createChooser(sintent, context.getString(R.string.app_item_share)), flags);
		views.setOnClickPendingIntent(R.id.idw_share, share);

		// Opens the main activity with the shown verse as extras; NEW_TASK with CLEAR_TASK starts
		// it in a fresh task, clearing any existing one.
		Intent allintent = new Intent(context, main.class);
		allintent.putExtra("RANDOM_VERSE_BIBLE", data.bibleName);
		allintent.putExtra("RANDOM_VERSE_ID", new Long(data.verseId).toString());
		allintent.putExtra("RANDOM_VERSE_VERSE", data.verseText);
		allintent.putExtra("RANDOM_VERSE_VERSE_NUM", new Long(data.verseNumber).toString());
		allintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent all = PendingIntent.getActivity(context, id, allintent, flags);
		views.setOnClickPendingIntent(R.id.widget_all, all);
	}

	/**
	 * Looks for the file first under the storage path and then in the app's databases directory.
	 * Returns null for a null or empty name, for a file found in neither place, or when opening
	 * throws SQLiteException. Directory and name are joined by plain concatenation, so the
	 * directory string must end with a separator.
	 */
	public SQLiteDatabase openDatabase(Context ctx, String pathString) {
		SQLiteDatabase db = null;
		String biblePathOnSdcard = StorageHelper.getStoragePath(ctx.getApplicationContext());
		String biblePathDefault = "/data/data/" + AppConstants.packageName + "/databases/";
		if (pathString == null)
			return null;

		if (pathString.equals(""))
			return null;

		File dbFile = new File(biblePathOnSdcard, pathString);
		String path = dbFile.exists() ? biblePathOnSdcard : null;
		if (path == null) {
			dbFile = new File(biblePathDefault, pathString);
			path = dbFile.exists() ? biblePathDefault : null;
		}

		try {
			db = (path != null) ? SQLiteDatabase.openDatabase(path + pathString, null, SQLiteDatabase.OPEN_READWRITE) : null;
		} catch (SQLiteException e) {
		}

		return db;
	}

	/**
	 * Puts the text on the system clipboard as a plain-text clip labelled "simple text", replacing
	 * what was there.
	 */
	public void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("simple text", text);
		clipboard.setPrimaryClip(clip);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches the standard widget broadcasts, such as updates, to onUpdate;
		// the code below handles the widget's own button actions.
		super.onReceive(context, intent);

		VerseData data = new VerseData();
		int id = AppWidgetManager.INVALID_APPWIDGET_ID;

		if (intent == null) {
			return;
		}

		if (intent.getAction() == null) {
			return;
		}

		// Only these custom actions read a widget id from the extras; for any other action id
		// stays invalid and the method returns below.
		if (intent.getAction().equals(AppConstants.actionRefresh) || intent.getAction().equals(AppConstants.actionCopy)
				|| intent.getAction().equals(AppConstants.actionShare)) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// INVALID_APPWIDGET_ID is 0, so a missing id and any other action both stop at the
				// INVALID_APPWIDGET_ID check.
				id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				data.verseText = extras.getString("RANDOM_VERSE_VERSE");
				data.bibleName = extras.getString("RANDOM_VERSE_BIBLE");
				if (extras.getString("RANDOM_VERSE_ID") != null)
					data.verseId = new Long(extras.getString("RANDOM_VERSE_ID"));
				if (extras.getString("RANDOM_VERSE_VERSE_NUM") != null)
					data.verseNumber = new Long(extras.getString("RANDOM_VERSE_VERSE_NUM"));
			}
		}

		if (id == AppWidgetManager.INVALID_APPWIDGET_ID)
			return;

		String biblePath = AppUtils.readBibleNameStamp();
		RemoteViews views = new RemoteViews(AppConstants.packageName, R.layout.widget);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Copy keeps showing the verse carried in the extras; an error text has no label.
		boolean randomSuccess = data.verseText != null && data.verseText.lastIndexOf("<b>") > 0;
		// Refresh ignores the verse in the extras: it reopens the database named by the stamp,
		// loads a new verse and closes the handle before the views are built. A missing or closed
		// database leaves the error string and randomSuccess false.
		if (AppConstants.actionRefresh.equals(intent.getAction())) {
			SQLiteDatabase db = null;
			db = biblePath != null ? openDatabase(context, biblePath) : db;
			randomSuccess = false;
			if (db == null) {
				data.verseText = context.getString(R.string.app_message_widget_error);
			} else {
				randomSuccess = db.isOpen();
				if (!randomSuccess) {
					data.verseText = context.getString(R.string.app_message_widget_error);
				} else {
					data = loadVerse(db, biblePath);
				}
			}

			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		// Copy runs on the verse from the extras, since only refresh replaces data, and strips the
		// markup so the clipboard gets plain text.
		if (AppConstants.actionCopy.equals(intent.getAction())) {
			copyToClipboard(context, AppUtils.stripTags(data.verseText, true, true));
			Toast.makeText(context, context.getString(R.string.app_message_widget_verse_copy), Toast.LENGTH_SHORT).show();
		}

		// Verses over 300 characters drop from 16 to 14; setFloat calls TextView.setTextSize,
		// which takes sp.
		float fontSize = data.verseText.length() > 300 ? 14.0f : 16.0f;
		views.setFloat(R.id.text, "setTextSize", fontSize);

		// For "Love is patient <b><u>Book 13:4</u></b>" the body is "Love is patient" and the
		// label is the bold part. The > 0 test used when randomSuccess comes from the extras keeps
		// beginIndex - 1 from going negative.
		int beginIndex = data.verseText.lastIndexOf("<b>");
		String bText = context.getString(R.string.app_message_widget_error), bLabel = "";
		if (randomSuccess) {
			bLabel = data.verseText.substring(beginIndex);
			bText = data.verseText.substring(0, beginIndex - 1);
		}
		views.setTextViewText(R.id.text, Html.fromHtml(bText));
		views.setTextViewText(R.id.label, Html.fromHtml(bLabel));
		// Buttons are rebound after every action so their extras carry the verse now shown;
		// updateAppWidget then pushes the views to this widget only.
		updateViews(context, views, id, data);
		manager.updateAppWidget(id, views);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		VerseData data = new VerseData();
		RemoteViews views = new RemoteViews(AppConstants.packageName, R.layout.widget);
		ComponentName thisWidget = new ComponentName(context, com.raldanex.pearbible.asv.lite.VerseOfDayWidget.class);
		// The passed ids are replaced by every placed instance of this provider, so all of them
		// get a fresh verse on each update.
		appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		String biblePath = AppUtils.readBibleNameStamp();
		SQLiteDatabase db = null;
		// One database handle serves the whole loop and is closed after it.
		db = biblePath != null ? openDatabase(context, biblePath) : db;
		boolean randomSuccess = false;

		// A single RemoteViews object is reused: each pass overwrites its text, size and click
		// handlers before pushing it to that widget id.
		for (int appWidgetId : appWidgetIds) {
			// Resetting to the error string on each pass means a widget shows the error whenever
			// no database was opened.
			data.verseText = context.getString(R.string.app_message_widget_error);
			if (db != null) {
				// loadVerse leaves db open, so every widget gets its own verse.
				randomSuccess = db.isOpen();
				if (randomSuccess) {
					data = loadVerse(db, biblePath);
				}
			}

			// Same split as in onReceive, but here the size threshold is 280 characters.
			float fontSize = data.verseText.length() > 280 ? 14.0f : 16.0f;
			views.setFloat(R.id.text, "setTextSize", fontSize);

			int beginIndex = data.verseText.lastIndexOf("<b>");
			String bText = context.getString(R.string.app_message_widget_error), bLabel = "";
			if (randomSuccess) {
				bLabel = data.verseText.substring(beginIndex);
				bText = data.verseText.substring(0, beginIndex - 1);
			}

			views.setTextViewText(R.id.text, Html.fromHtml(bText));
			views.setTextViewText(R.id.label, Html.fromHtml(bLabel));
			updateViews(context, views, appWidgetId, data);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}

		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
		}

	}

}
