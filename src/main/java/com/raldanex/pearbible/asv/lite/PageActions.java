/*
 * Builds the app's dialogs for reading settings, notes, highlights, bookmarks, downloads, reading
 * statistics and promotional prompts. Each method inflates a layout into an AlertDialog or Dialog
 * and fills it from AppPrefs and the objects hanging off main (bookStore, noteStore, pageAdapter,
 * pager). Button listeners write the user's choice back into AppPrefs or the stores. Several
 * dialogs also patch the already built page views in place, finding verse rows by fixed id offsets
 * added to the verse index, so they depend on the page layout using those ids. The promotional and
 * alert dialogs record their show time or id in AppPrefs before anything is shown, and appear only
 * while main.isResumed is set. The font dialog keeps its pending choice in the two static fields
 * between its callbacks.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StrikethroughSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.core.AppConstants;
import app.core.AppPrefs;
import app.core.BillingManager;
import app.core.JustifiedTextView;

/**
 * Static helpers that build and show the app's dialogs. Each one reads and writes the shared state
 * in main and AppPrefs directly.
 */
public abstract class PageActions {

	/**
	 * Pending font choice while the font dialog is open. Only its OK button copies it into
	 * AppPrefs, and it is reseeded from the prefs each time the dialog opens.
	 */
	static String fontFace;
	/**
	 * Pending bold flag. The check box listener flips it rather than copying the box state, and
	 * only OK copies it into AppPrefs.
	 */
	static boolean fontBold;

	// *****************************************************************************
	// updateReadRateView()
	// *****************************************************************************
	static void updateReadRateView (View r, int targetReadDays, int totalVerses, long firstRead, long totalVersesRead) {
		long deltaDays;
		long percentageRead;
		final long diffDays;
		// Locale-aware formatter with exactly one decimal, used for both per-day paces.
		NumberFormat f1 = NumberFormat.getNumberInstance();
		f1.setMinimumFractionDigits(1);
		f1.setMaximumFractionDigits(1);
		float targetReadDay = (float)totalVerses / (float)targetReadDays;
		final float diffMillis = System.currentTimeMillis() - firstRead;
		// Converts elapsed milliseconds to days with float division and rounds to the nearest day,
		// so 36 hours counts as 2 days.
		diffDays  = Math.round(diffMillis / (1000 * 60 * 60 * 24));
		// Under half a day counts as one day, so the pace stays finite on the first day.
		float readDay = (float)totalVersesRead / (diffDays == 0 ? 1 : (float)diffDays);
		if (readDay != 0) {
			// Example: 30000 verses, with 8000 read over 100 days, gives readDay 80. The whole
			// text takes round(30000 / 80) = 375 days, so 275 days remain. With a 365-day target
			// (82.2 verses a day), percentageRead is round(100 · 80 / 82.2) = 97.
			deltaDays = Math.round((float)totalVerses / readDay) - Math.round(diffMillis / (1000 * 60 * 60 * 24));
			percentageRead = Math.round(100 * readDay / targetReadDay);
		} else {
			// readDay is 0 when nothing has been read. The resulting 0 % falls in the very-slow
			// band, and the day and date fields below show the unavailable text instead of -1.
			deltaDays = -1;
			percentageRead = 0;
		}
		((TextView) r.findViewById(R.id.readrate_percentage)).setText(percentageRead + " %");
		TextView readRatePercentageText = (TextView) r.findViewById(R.id.readrate_percentage_text);
		LinearLayout rateColor = (LinearLayout) r.findViewById(R.id.circle);
		// The bands cover every integer. 90–110 is normal, 111–129 very good and 130 and up great,
		// all shown in green; 71–89 is slow in orange; 70 and below is very slow in red. The
		// example's 97 % is normal.
		if ((percentageRead >= 90) && (percentageRead <= 110)) {
			readRatePercentageText.setText(main.appContext.getResources().getString(R.string.app_readrate_normal));
			rateColor.setBackground(main.appContext.getResources().getDrawable(R.drawable.round_circle_green));
		} else if ((percentageRead > 70) && (percentageRead < 90)) {
			readRatePercentageText.setText(main.appContext.getResources().getString(R.string.app_readrate_slow));
			rateColor.setBackground(main.appContext.getResources().getDrawable(R.drawable.round_circle_orange));
		} else if ((percentageRead <= 70)) {
			readRatePercentageText.setText(main.appContext.getResources().getString(R.string.app_readrate_very_slow));
			rateColor.setBackground(main.appContext.getResources().getDrawable(R.drawable.round_circle_red));
		} else if ((percentageRead > 110) && (percentageRead < 130)) {
			readRatePercentageText.setText(main.appContext.getResources().getString(R.string.app_readrate_very_good));
			rateColor.setBackground(main.appContext.getResources().getDrawable(R.drawable.round_circle_green));
		} else if ((percentageRead >= 130)) {
			readRatePercentageText.setText(main.appContext.getResources().getString(R.string.app_readrate_great));
			rateColor.setBackground(main.appContext.getResources().getDrawable(R.drawable.round_circle_green));
		}
		((TextView) r.findViewById(R.id.readrate_day)).setText(f1.format(readDay));
		TextView estimatedDaysTitle = (TextView) r.findViewById(R.id.estimated_days);
		TextView estimatedDays = (TextView) r.findViewById(R.id.estimated_days_days);
		// The remaining-days figure appears only once something has been read; otherwise the
		// number shows unavailable and its unit label is blanked.
		if (totalVersesRead > 0) {
			estimatedDaysTitle.setText(Long.toString(deltaDays));
		} else {
			estimatedDaysTitle.setText(main.appContext.getResources().getString(R.string.app_unavailable));
			estimatedDays.setText("");
		}
		TextView estimatedDateTitle = (TextView) r.findViewById(R.id.estimated_date);
		// Projected finish is firstRead plus the total days at the current pace, e.g. 375 days in
		// the example. It is displayed only when totalVersesRead is positive, which is when
		// readDay is nonzero.
		final long targetDate = Math.round((float)totalVerses / readDay) * 24L * 60 * 60 * 1000 + firstRead;
		// The date is formatted as year, short month name and day of month in the default locale.
		estimatedDateTitle.setText((totalVersesRead > 0) ? String.format("%1$tY %1$tb %1$td", new java.util.Date(targetDate)) : main.appContext.getResources().getString(R.string.app_unavailable));
		((TextView) r.findViewById(R.id.stat_targetdays)).setText(targetReadDays + " " + main.appContext.getResources().getString(R.string.app_days));
		((TextView) r.findViewById(R.id.target_day)).setText(f1.format(targetReadDay));
	}

	/**
	 * Font face, bold and size dialog with a live preview drawn on the user's page background.
	 * Face and bold changes go into the static pending fields, while the size lives in the seek
	 * bar as progress = size − 1. Nothing reaches AppPrefs until OK or Default is pressed; both
	 * then rebuild the pager so pages re-render with the new font.
	 */
	public static void showFontDialog (final Activity activity, final Context context) {

		// Reseeding from the saved prefs means choices from an earlier cancelled session are
		// discarded.
		fontFace = AppPrefs.fontFace;
		fontBold = AppPrefs.fontBold;
		// Pixel size of 1 sp, used to scale the gap between the preview verses.
		final int px1Sp = AppUtils.spToPx(1);
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		final View v = LayoutInflater.from(main.appContext).inflate(R.layout.alerts_fontsize, null);
		alertDialogBuilder.setView(v);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.fontblock);
		ll.setVisibility(View.VISIBLE);
		final SeekBar fontSizeSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
		final TextView fontSizeValue = (TextView) v.findViewById(R.id.text);
		LinearLayout fontFaceLayout = (LinearLayout) v.findViewById(R.id.fontFaceClicker);
		final TextView fontFaceName = (TextView) v.findViewById(R.id.fontface);
		final CheckBox fontBoldCheckBox = (CheckBox) v.findViewById(R.id.fontbold);
		final TextView sampleText = (TextView) v.findViewById(R.id.sampleText);
		final TextView sampleText2 = (TextView) v.findViewById(R.id.sampleText2);
		final LinearLayout fontSampleLayout = (LinearLayout) v.findViewById(R.id.layout);
		final View intLayout = v.findViewById(R.id.interval);
		final LinearLayout fSizeblock = (LinearLayout) v.findViewById(R.id.font_panel);
		fSizeblock.setVisibility(View.VISIBLE);
		final LinearLayout fontSizeLl0 = (LinearLayout) v.findViewById(R.id.font_size_0);
		final LinearLayout fontSizeLl1 = (LinearLayout) v.findViewById(R.id.font_size_1);
		final LinearLayout fontSizeLl2 = (LinearLayout) v.findViewById(R.id.font_size_2);
		final LinearLayout fontSizeLl3 = (LinearLayout) v.findViewById(R.id.font_size_3);
		final LinearLayout fontSizeLl4 = (LinearLayout) v.findViewById(R.id.font_size_4);
		alertDialogBuilder.setTitle(context.getResources().getString(R.string.app_prefs_font_face_and_size));
		String fontFaceTemp;
		// The label shows the face name up to its first dot, so a stored name with an extension
		// displays without it.
		if (fontFace.indexOf(".") != -1) {
			fontFaceTemp = fontFace.substring(0, fontFace.indexOf("."));
		} else {
			fontFaceTemp = fontFace;
		}
		fontFaceName.setText(fontFaceTemp);
		fontBoldCheckBox.setChecked(fontBold);
		fontBoldCheckBox.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stays in step with the box because the box was seeded from fontBold and every
				// change fires this listener, including the setChecked(false) done when a new face
				// is picked.
				fontBold = !fontBold;
				AppUtils.applyFont(sampleText, fontFace, fontBold);
				AppUtils.applyFont(sampleText2, fontFace, fontBold);
			}
		});

		fontFaceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The list is one header row, then the bundled faces from the string array, then
				// the system fonts. fontFaceNames and fontFaceAllList hold the same order, so a
				// clicked position maps straight to a name.
				final List<String> fontFaceNamesList = java.util.Arrays.asList(context.getResources().getStringArray(R.array.fFontFacePrefsArray));
				final List<String> localFonts = Arrays.asList(AppUtils.listSystemFonts());
				List<String> fontFaceAllList = new ArrayList<String>();
				fontFaceAllList.add(new String("Header!" + main.appContext.getResources().getString(R.string.app_basic_fonts)));
				fontFaceAllList.addAll(fontFaceNamesList);
				fontFaceAllList.addAll(localFonts);
				String[] fontFaceNames = fontFaceAllList.toArray(new String[0]);
				final Dialog dialog = new Dialog(activity);
				dialog.setContentView(R.layout.menu_list);
				try {
					// Any exception from setting the white window background is swallowed, and the
					// default background stays.
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white_color)));
				} catch (Exception e) { }
				dialog.setTitle(context.getResources().getString(R.string.app_prefs_font_face_and_size));
				ListView menuList = (ListView) dialog.findViewById(R.id.menuView);
				// Row of the pending face, to highlight it. It stays 0 (the header row) when the
				// face is not in the list.
				int position = 0;
				for (int i = 0; i < fontFaceNames.length; i++) {
					if (fontFaceNames[i].equals(fontFace)) {
						position = i;
						break;
					}
				}
				final FontMenuAdapter fontListAdapter = new FontMenuAdapter(activity, fontFaceNames, menuList, position, true);
				menuList.setAdapter(fontListAdapter);
				// Scrolls so the current face sits about two rows below the top of the list.
				menuList.setSelection(position - 2);
				menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						String newFont = fontFaceAllList.get(position);
						// Header rows carry the 'Header!' prefix and cannot be selected.
						if (newFont.indexOf("Header!") == 0) return;
						// While ads are enabled and the rewarded-font unlock is not set, these
						// seven faces open the rewarded prompt instead of being applied, and the
						// picker stays open.
						if (AdController.isAdsEnabled() && !AppPrefs.rewardedFont && (newFont.equals("Caveat") || newFont.equals("Exo2") || newFont.equals("Manrope") || newFont.equals("Merriweather") || newFont.equals("Muli") || newFont.equals("OldStandardTT") || newFont.equals("Ubuntu"))) {
							AdController.showRewardedAttentionDialog(activity, fontListAdapter, 1);
						} else {
							fontFace = newFont;
							String fontFaceShort = (fontFace.indexOf(".") != -1) ? fontFace.substring(0, fontFace.indexOf(".")) : fontFace;
							fontFaceName.setText(fontFaceShort);
							// A newly chosen face starts non-bold. If the box was checked,
							// unchecking it fires the bold listener, which clears fontBold before
							// the preview is redrawn.
							fontBoldCheckBox.setChecked(false);
							AppUtils.applyFont(sampleText, fontFace, fontBold);
							AppUtils.applyFont(sampleText2, fontFace, fontBold);
							dialog.dismiss();
						}

					}
				});
				dialog.show();
			}
		});

		fontSizeLl0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The five preset rows set progress 19, 21, 23, 25 and 27, which are 20, 22, 24,
				// 26 and 28 sp. Since the seek bar listener also fires on setProgress, the label
				// and preview are set twice to the same value.
				fontSizeSeekBar.setProgress(19);
				fontSizeValue.setText(fontSizeSeekBar.getProgress() + 1 + " sp");
				sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSeekBar.getProgress() + 1);
				sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSeekBar.getProgress() + 1);
			}
		});

		fontSizeLl1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fontSizeSeekBar.setProgress(21);
				fontSizeValue.setText(fontSizeSeekBar.getProgress() + 1 + " sp");
				sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSeekBar.getProgress() + 1);
				sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSeekBar.getProgress() + 1);
			}
		});

		fontSizeLl2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fontSizeSeekBar.setProgress(23);
				fontSizeValue.setText(fontSizeSeekBar.getProgress() + 1 + " sp");
				sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSeekBar.getProgress() + 1);
				sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSeekBar.getProgress() + 1);
			}
		});

		fontSizeLl3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fontSizeSeekBar.setProgress(25);
				fontSizeValue.setText(fontSizeSeekBar.getProgress() + 1 + " sp");
				sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSeekBar.getProgress() + 1);
				sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSeekBar.getProgress() + 1);
			}
		});

		fontSizeLl4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fontSizeSeekBar.setProgress(27);
				fontSizeValue.setText(fontSizeSeekBar.getProgress() + 1 + " sp");
				sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSeekBar.getProgress() + 1);
				sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSeekBar.getProgress() + 1);
			}
		});

		// Preview background is the drawable named after AppPrefs.background with an '_x' suffix.
		// Brightness/contrast, saturation and hue adjustments are each applied only when their
		// value differs from neutral, so the sample looks like a real page.
		Bitmap background = BitmapFactory.decodeResource(main.appContext.getResources(), main.appContext.getResources().getIdentifier("drawable/" + AppPrefs.background + "_x", null, main.appContext.getPackageName()));
		if (AppPrefs.backgroundBrightness != 0 || AppPrefs.backgroundContrast != 1) background = AppUtils.adjustBrightnessContrast(background, AppPrefs.backgroundContrast, AppPrefs.backgroundBrightness);
		// Saturation is passed as a percentage around 100, so a stored −20 gives 80.
		if (AppPrefs.backgroundSaturation != 0) background = AppUtils.adjustSaturation(background, 100 + AppPrefs.backgroundSaturation);
		if (AppPrefs.backgroundHue != 0) background = AppUtils.rotateHue(background, AppPrefs.backgroundHue);
		final BitmapDrawable bd = new BitmapDrawable(background);
		// The background is tiled in both directions so a small texture fills the whole sample
		// area.
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		fontSampleLayout.setBackground(bd);
		// The preview starts from the saved prefs rather than the pending fields; the two are
		// equal here because the fields were just reseeded.
		AppUtils.applyFont(sampleText, AppPrefs.fontFace, AppPrefs.fontBold);
		AppUtils.applyFont(sampleText2, AppPrefs.fontFace, AppPrefs.fontBold);
		sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppPrefs.fontSize);
		sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppPrefs.fontSize);
		sampleText.setLineSpacing (0, AppPrefs.lineSpacing);
		sampleText2.setLineSpacing (0, AppPrefs.lineSpacing);
		sampleText.setTextColor(AppUtils.grayLevel(true, AppPrefs.fontBrightness));
		sampleText2.setTextColor(AppUtils.grayLevel(true, AppPrefs.fontBrightness));
		// The gap between the two sample verses is verseInterval times the font size in sp,
		// converted to pixels.
		intLayout.setMinimumHeight((int)(AppPrefs.verseInterval * AppPrefs.fontSize * px1Sp));
		// Progress range 0–95 maps to font sizes 1–96 sp.
		fontSizeSeekBar.setMax(95);
		// Set before the change listener is attached below, so the size label is filled in
		// explicitly two lines down.
		fontSizeSeekBar.setProgress(AppPrefs.fontSize - 1);
		fSizeblock.setVisibility(View.VISIBLE);
		fontSizeValue.setText(AppPrefs.fontSize + " sp");
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setInverseBackgroundForced(true);
		alertDialogBuilder.setPositiveButton(R.string.app_item_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK commits the seek bar size plus the pending face and bold flag, and resets
				// lastVerseIndex to -1. A new PageAdapter then rebuilds the pages with the new
				// font, and the pager jumps without animation to the page whose id equals
				// AppPrefs.recUid.
				if (AppPrefs.fontSize != fontSizeSeekBar.getProgress() + 1) {
					AppPrefs.fontSize = fontSizeSeekBar.getProgress() + 1;
				}
				AppPrefs.lastVerseIndex = -1;
				AppPrefs.fontFace = fontFace;
				AppPrefs.fontBold = fontBold;
				main.pageAdapter = new PageAdapter(main.appContext, main.verseIds);
				main.pager.setAdapter(main.pageAdapter);
				for (int i = 0; i < main.verseIds.length; i++) {
					if (main.verseIds[i] == AppPrefs.recUid) {
						main.pager.setCurrentItem(i, false);
						break;
					}
				}
				ActionBarManager.updateActionBar(false);
			}
		});
		// Cancel and back-press (onCancel) save nothing. The pending values are dropped and
		// reseeded the next time the dialog opens.
		alertDialogBuilder.setNegativeButton(R.string.app_item_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialogBuilder.setNeutralButton(R.string.app_item_default, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Default restores 24 sp, the Libertine face and non-bold, then rebuilds and
				// repositions the pager the same way as OK. Line spacing, colours and the
				// background are left unchanged.
				AppPrefs.fontSize = 24;
				AppPrefs.lastVerseIndex = -1;
				AppPrefs.fontFace = "Libertine";
				AppPrefs.fontBold = false;
				main.pageAdapter = new PageAdapter(main.appContext, main.verseIds);
				main.pager.setAdapter(main.pageAdapter);
				for (int i = 0; i < main.verseIds.length; i++) {
					if (main.verseIds[i] == AppPrefs.recUid) {
						main.pager.setCurrentItem(i, false);
						break;
					}
				}
				ActionBarManager.updateActionBar(false);
			}
		});
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
				fontSizeValue.setText(seekBar.getProgress() + 1 + " sp");
				sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, seekBar.getProgress() + 1);
				sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, seekBar.getProgress() + 1);
			}
			@Override
			public void onStartTrackingTouch (SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch (SeekBar seekBar) {
			}
		});
		alertDialogBuilder.create();
		alertDialogBuilder.show();
	}

	/**
	 * Cross-promotion dialog built from main.crossPromo. The show time and id are recorded first, so
	 * the promo counts as shown even when the activity is not resumed and no dialog appears.
	 */
	public static void showCrossPromoDialog() {

		AppPrefs.lastShowCrossDate = System.currentTimeMillis();
		AppPrefs.lastShowedCrossId  = main.crossPromo.id;
		// A localized title and description are used for Portuguese, Spanish, French and Russian
		// device languages. Any other language, and any null or empty localized value, falls back
		// to the default text.
		String langCode = Locale.getDefault().getLanguage().toUpperCase();
		String textTitle = main.crossPromo.app;
		String textDescription = main.crossPromo.description;
		if (langCode.equals("PT")) {
			textTitle = main.crossPromo.appPt;
			textDescription = main.crossPromo.descriptionPt;
		} else if(langCode.equals("ES")) {
			textTitle = main.crossPromo.appEs;
			textDescription = main.crossPromo.descriptionEs;
		} else if(langCode.equals("FR")) {
			textTitle = main.crossPromo.appFr;
			textDescription = main.crossPromo.descriptionFr;
		} else if(langCode.equals("RU")) {
			textTitle = main.crossPromo.appRu;
			textDescription = main.crossPromo.descriptionRu;
		}
		if ((textTitle == null) || textTitle.equals("")) textTitle = main.crossPromo.app;
		if ((textDescription == null) || textDescription.equals("")) textDescription = main.crossPromo.description;

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(main.appContext);
		final View v = LayoutInflater.from(main.appContext).inflate(R.layout.alerts_cross, null);
		alertDialogBuilder.setView(v);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(textTitle + " - " + main.appContext.getString(R.string.app_ad));
		alertDialogBuilder.setInverseBackgroundForced(true);
		final TextView crossPromoAppName = (TextView) v.findViewById(R.id.app);
		final TextView crossPromoAppDescription = (TextView) v.findViewById(R.id.description);
		final ImageView crossPromoAppIcon = (ImageView) v.findViewById(R.id.icon);
		final ImageView crossPromoAppScreen1 = (ImageView) v.findViewById(R.id.screen1);
		final ImageView crossPromoAppScreen2 = (ImageView) v.findViewById(R.id.screen2);
		final ImageView crossPromoAppScreen3 = (ImageView) v.findViewById(R.id.screen3);
		final CheckBox dontShowAgain = (CheckBox) v.findViewById(R.id.checkBox);
		crossPromoAppName.setText(textTitle);
		// On Android N and later the HTML is parsed with FROM_HTML_MODE_LEGACY; earlier versions
		// use the one-argument form.
		crossPromoAppDescription.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(textDescription, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(textDescription));
		alertDialogBuilder.setPositiveButton(R.string.app_item_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK records a successful click, honours the don't-show box and opens the promo
				// link with an ACTION_VIEW intent.
				AppPrefs.crossSucessfulClick = true;
				if (dontShowAgain.isChecked()) AppPrefs.dontShowCross = true;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(main.crossPromo.link));
				main.appContext.startActivity(intent);
			}
		}).setNegativeButton(R.string.app_item_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dontShowAgain.isChecked()) AppPrefs.dontShowCross = true;
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		// Picasso loads the icon and the three screenshots asynchronously into their views, so the
		// images may arrive after the dialog is already visible.
		Picasso.get().load(main.crossPromo.icon).into(crossPromoAppIcon);
		Picasso.get().load(main.crossPromo.screen1).into(crossPromoAppScreen1);
		Picasso.get().load(main.crossPromo.screen2).into(crossPromoAppScreen2);
		Picasso.get().load(main.crossPromo.screen3).into(crossPromoAppScreen3);
		if (main.isResumed) alertDialog.show();
	}

	/**
	 * Shows the stored description of the book with id title, styled with the reader's font, size,
	 * line spacing and page background. It returns without a dialog when the book has no
	 * description.
	 */
	public static void showDescriptionDialog(Context cont, long title) {
		BibleDatabase.BookInfo bookInfo = main.bookStore.getBookInfo(title);
		if (bookInfo.description == null) return;
		final int transparent = cont.getResources().getColor(R.color.transparent);
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cont);
		final View v = LayoutInflater.from(cont).inflate(R.layout.alerts_description, null);
		alertDialogBuilder.setView(v);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(cont.getResources().getString(R.string.app_item_description));
		alertDialogBuilder.setInverseBackgroundForced(true);
		final TextView notePopupText = (TextView) v.findViewById(R.id.text);
		notePopupText.setBackground(main.backgroundDrawable);
		// setTextSize without a unit treats the value as sp, which matches how the pages use
		// AppPrefs.fontSize.
		notePopupText.setTextSize(AppPrefs.fontSize);
		AppUtils.applyFont(notePopupText, AppPrefs.fontFace, AppPrefs.fontBold);
		notePopupText.setTextColor(AppUtils.createTextColor(transparent, true));
		notePopupText.setLineSpacing (0, AppPrefs.lineSpacing);
		notePopupText.setText(bookInfo.description);

		alertDialogBuilder.setPositiveButton(main.appContext.getResources().getString(R.string.app_item_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialogBuilder.create().show();
	}

	/**
	 * Shows the server-configured developer alert at most once per alertId, and only inside its
	 * time window. It returns false without showing when preferences are missing, alertId is 0, or
	 * the default caption or text is empty. It returns true once the alert has been recorded, even
	 * if the activity is not resumed and the dialog is skipped.
	 */
	public static boolean showDeveloperAlert () {
		if ((main.preferences == null) || (main.preferences.alertId == 0)) return false;
		if ((main.preferences.alertText == null) || main.preferences.alertText.equals("")) return false;
		if ((main.preferences.alertCaption == null) || main.preferences.alertCaption.equals("")) return false;
		// The window is open strictly between alertStart and alertEnd. An alert whose end has
		// passed is never shown, and one already recorded under the same id is skipped.
		if ((main.preferences.alertStart < System.currentTimeMillis()) && (System.currentTimeMillis() < main.preferences.alertEnd) && (AppPrefs.lastShowedAlertId != main.preferences.alertId)) {
			// The id and time are recorded before the dialog is built, so the alert counts as
			// shown whatever happens afterwards.
			AppPrefs.lastShowedAlertId = main.preferences.alertId;
			AppPrefs.lastShowDeveloperDate = System.currentTimeMillis();
			String textTitle;
			String textMessage;
			String langCode = Locale.getDefault().getLanguage().toUpperCase();
			textTitle = main.preferences.alertCaption;
			textMessage = main.preferences.alertText;
			// Same language fallback as the cross-promo dialog: the default caption and text are
			// replaced only by non-empty localized ones.
			if (langCode.equals("PT")) {
				textTitle = main.preferences.alertCaptionPt;
				textMessage = main.preferences.alertTextPt;
			} else if (langCode.equals("ES")) {
				textTitle = main.preferences.alertCaptionEs;
				textMessage = main.preferences.alertTextEs;
			} else if (langCode.equals("FR")) {
				textTitle = main.preferences.alertCaptionFr;
				textMessage = main.preferences.alertTextFr;
			} else if (langCode.equals("RU")) {
				textTitle = main.preferences.alertCaptionRu;
				textMessage = main.preferences.alertTextRu;
			}
			if ((textTitle == null) || textTitle.equals("")) textTitle = main.preferences.alertCaption;
			if ((textMessage == null) || textMessage.equals("")) textMessage = main.preferences.alertText;

			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(main.appContext);
			final View v = LayoutInflater.from(main.appContext).inflate(R.layout.alerts_developer_alert, null);
			alertDialogBuilder.setView(v);
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setTitle(textTitle);
			alertDialogBuilder.setInverseBackgroundForced(true);
			TextView tv = (TextView) v.findViewById(R.id.text);
			TextView tl = (TextView) v.findViewById(R.id.link);
			ImageView ivi = (ImageView) v.findViewById(R.id.image);
			tv.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(textMessage, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(textMessage));
			// The link row and the image appear only when their fields are non-empty. The link
			// text is turned into a tappable web URL.
			if ((main.preferences.alertLink != null) && !main.preferences.alertLink.equals("")) {
				tl.setText(main.preferences.alertLink);
				Linkify.addLinks(tl, Linkify.WEB_URLS);
			}
			if ((main.preferences.alertImageLink != null) && !main.preferences.alertImageLink.equals("")) {
				ivi.setVisibility(View.VISIBLE);
				Picasso.get().load(main.preferences.alertImageLink).into(ivi);
			}
			alertDialogBuilder.setPositiveButton(R.string.app_item_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			final AlertDialog alertDialog = alertDialogBuilder.create();
			if (main.isResumed) alertDialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Asks whether to download entry book of main.visibleBooks. An index of -1 means nothing is
	 * selected, so no dialog is shown.
	 */
	public static void showDownloadDialog (final int book) {
		if (book == -1) return;
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(main.appContext);
		final View v = LayoutInflater.from(main.appContext).inflate(R.layout.alerts_download, null);
		alertDialogBuilder.setView(v);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(main.appContext.getResources().getString(R.string.app_item_download_title));
		alertDialogBuilder.setInverseBackgroundForced(true);
		final TextView messageText = (TextView) v.findViewById(R.id.downloadBookText);
		// The message is the download prompt followed by the book's name and abbreviation in bold,
		// parsed as HTML.
		messageText.setText(Html.fromHtml(main.appContext.getResources().getString(R.string.app_message_download_0) + " <b>" + main.visibleBooks[book].name + ", " + main.visibleBooks[book].abbreviation + "</b> ?"));
		alertDialogBuilder.setPositiveButton(R.string.app_item_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String dir = main.bookStore.getStoragePath();
				// Without a storage path, OK does nothing and no download starts.
				if (dir != null) {
					// Mark the entry as downloading and set the download flags before the task starts. A book
					// with raw parts goes through ZipDownloadTask, otherwise
					// BookDownloadTask.
					main.visibleBooks[book].isDownloading = true;
					main.downloading = true;
					main.downloadCancelled = false;
					if (main.visibleBooks[book].rawPartCount > 0)
						(new ZipDownloadTask(dir, main.visibleBooks[book], book)).execute();
					else
						(new BookDownloadTask(dir, main.visibleBooks[book], book)).execute();
				}
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.app_item_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Confirmation step before leaving the app: OK opens weblink with an ACTION_VIEW intent on
	 * context, while Later just closes the dialog.
	 */
	public static void showLinkOutWarning(final Context context, String message, final String weblink) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		final View v = LayoutInflater.from(context).inflate(R.layout.alerts_link_out_warning, null);
		final TextView tv = (TextView) v.findViewById(R.id.text);
		tv.setText(message);
		alertDialogBuilder.setView(v);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(context.getResources().getString(R.string.app_name));
		alertDialogBuilder.setInverseBackgroundForced(true);

		alertDialogBuilder.setPositiveButton(R.string.app_item_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
				context.startActivity(intent);
			}
		}).setNegativeButton(R.string.app_item_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Edits the note for (book, chapter, verse), where verse -1 means a note on a whole entry in
	 * the headline list rather than on a verse. Saving replaces any existing note. It then
	 * refreshes either the headline list or, if the page view for chapter exists, that verse's
	 * note row on the page.
	 */
	public static void showNoteEditor (final Context context, final long book, final long chapter, final long verse, final String title) {

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		final View v = LayoutInflater.from(main.appContext).inflate(R.layout.alerts_edit_note, null);
		alertDialogBuilder.setView(v);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(main.appContext.getResources().getString(R.string.app_item_note));
		alertDialogBuilder.setInverseBackgroundForced(true);
		final EditText noteEditText = (EditText) v.findViewById(R.id.noteText);
		final CheckBox noteFlagCheckBox = (CheckBox) v.findViewById(R.id.noteCbxFlag);
		// The flag check box is offered only for verse -1 notes.
		if (verse != -1) noteFlagCheckBox.setVisibility(View.GONE);
		final String noteText = main.noteStore.getNoteText(book, chapter, verse);
		final boolean deleteNoteFlag = main.noteStore.hasNote(book, chapter, verse);
		noteFlagCheckBox.setChecked(main.noteStore.getNoteFlag(book, chapter, verse));
		if (noteText != null) {
			noteEditText.setText(noteText);
			// Select-all is posted to the view's queue so it runs after the text is laid out,
			// letting typing replace the old note at once.
			noteEditText.post(new Runnable() {
				@Override
				public void run() {
					noteEditText.selectAll();
				}
			});
		}

		alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.app_item_save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (deleteNoteFlag) main.noteStore.deleteNote(book, chapter, verse);
				main.noteStore.saveNote(book, chapter, verse, noteEditText.getText().toString(), title, noteFlagCheckBox.isChecked());
				if (verse == -1) {
					// Headline notes reload the child entries of the current recUid, so the list
					// picks up the change.
					main.headlineAdapter.setItems(main.headlines = main.bookStore.getChildBooks(AppPrefs.recUid), true);
				} else {
					final View pageView = main.pageAdapter.getPageView((int)chapter);
					if (pageView != null) {
						// The verse note row has id verse+100000, and the JustifiedTextView inside
						// its second child shows the note text. The icon frame with id verse+80000
						// has its image replaced.
						final LinearLayout toggleBibleVerseNoteLayout = (LinearLayout)pageView.findViewById((int)verse + 100000);
						toggleBibleVerseNoteLayout.setVisibility(View.VISIBLE);
						JustifiedTextView toggleBibleVerseNote = (JustifiedTextView) ((LinearLayout) toggleBibleVerseNoteLayout.getChildAt(1)).getChildAt(0);
						toggleBibleVerseNote.setText(noteEditText.getText().toString());
						LinearLayout noteImageLayout = (LinearLayout)((LinearLayout)pageView.findViewById((int)verse + 80000)).getChildAt(0);
						((ImageView) noteImageLayout.getChildAt(0)).setImageDrawable(main.appContext.getResources().getDrawable(2131230905));
					}
				}
			}

		});

		// Delete is offered only when a note text already exists. It hides the verse's note row
		// and resets the icon, choosing the drawable by main.isDarkBackground.
		if (noteText != null) alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.app_item_delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				main.noteStore.deleteNote(book, chapter, verse);
				if (verse == -1) {
					main.headlineAdapter.setItems(main.headlines = main.bookStore.getChildBooks(AppPrefs.recUid), true);
				} else {
					final View pageView = main.pageAdapter.getPageView((int)chapter);
					if (pageView != null) {
						final LinearLayout toggleBibleVerseNoteLayout = (LinearLayout)pageView.findViewById((int)verse + 100000);
						toggleBibleVerseNoteLayout.setVisibility(View.GONE);
						LinearLayout noteImageLayout = (LinearLayout)((LinearLayout)pageView.findViewById((int)verse + 80000)).getChildAt(0);
						((ImageView) noteImageLayout.getChildAt(0)).setImageDrawable(main.appContext.getResources().getDrawable(main.isDarkBackground ? 2131230907 : 2131230906));
					}
				}
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		try {
			// Clearing these window flags and asking for a visible soft input lets the EditText
			// take focus and the keyboard open with the dialog. Any exception here, or from
			// requestFocus below, is ignored.
			alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} catch (Exception e) { }
		alertDialog.show();
		try {noteEditText.requestFocus(); }catch(Exception e){}
	}

	/**
	 * Highlight palette for one verse, or for every selected verse on the page when verse is -1.
	 * The top button clears highlighting, the eight swatches apply a user colour, and a long press
	 * on a swatch edits that colour. Each action restyles the verse views on the page for chapter,
	 * updates the colour stored in noteStore and dismisses the dialog. When that page view is
	 * gone, nothing happens and the dialog stays open.
	 */
	public static void showPaletteDialog (final Context context, final long book, final long chapter, final int verse, final String text) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		final View v = LayoutInflater.from(main.appContext).inflate(R.layout.alerts_palette_mod, null);
		final int transparent = main.appContext.getResources().getColor(R.color.transparent);
		alertDialogBuilder.setView(v);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(main.appContext.getResources().getString(R.string.app_item_palette));
		alertDialogBuilder.setInverseBackgroundForced(true);
		// The dialog is created before the listeners are attached so they can dismiss it.
		final AlertDialog alertDialog = alertDialogBuilder.create();

		// verse views are found by id: verse index + 50000 for the text frame, + 70000 for the badge
		((LinearLayout) v.findViewById(R.id.noColorBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				final View pageView = main.pageAdapter.getPageView((int)chapter);
				if (pageView != null) {
					if (verse == -1) {
						// Walks verse frames from index 0 for as long as their ids exist, at most
						// 501 frames, and acts only on those whose inner block is selected.
						int verseIndex = 0;
						boolean selSave;
						while (verseIndex <= 500) {
							LinearLayout verseFrame = (LinearLayout) pageView.findViewById(verseIndex + 50000);
							if (verseFrame == null) break;
							selSave = false;
							LinearLayout verseBlock = (LinearLayout)verseFrame.getChildAt(0);
							if (verseBlock != null) {
								selSave = verseBlock.isSelected();
								if (selSave) {
									LinearLayout verseColorBlock = (LinearLayout) ((LinearLayout) pageView.findViewById(verseIndex + 50000)).getChildAt(0);
									LinearLayout verseBadgeBlock = (LinearLayout) ((LinearLayout) pageView.findViewById(verseIndex + 70000)).getChildAt(0);
									verseColorBlock.setBackground(AppUtils.createDrawableButton2(5, 2, transparent, transparent, true, true));
									((TextView) verseColorBlock.getChildAt(1)).setTextColor(AppUtils.createTextColor(main.appContext.getResources().getColor(R.color.transparent), !AppPrefs.lockClick));
									// For right-to-left books the verse text is child 0 of the
									// block, otherwise child 2. Child 1 is another TextView that
									// is recoloured the same way.
									JustifiedTextView verseText = (JustifiedTextView) (((main.currentBook !=  null) && (AppPrefs.recUid != -1) && main.currentBook.isRtl) ? verseColorBlock.getChildAt(0) : verseColorBlock.getChildAt(2));
									verseText.setTextColor(AppUtils.createTextColor(main.appContext.getResources().getColor(R.color.transparent), !AppPrefs.lockClick));
									// The stored colour is removed, and the badge icon is shown
									// again on a transparent background.
									main.noteStore.deleteColor(book, chapter, verseIndex);
									((ImageView) verseBadgeBlock.getChildAt(0)).setVisibility(View.VISIBLE);
									verseBadgeBlock.setBackground(AppUtils.createDrawableButton2(5, 2, main.appContext.getResources().getColor(R.color.transparent), main.appContext.getResources().getColor(R.color.transparent), true, false));
								}
							}
							verseIndex++;
						}
					} else {
						LinearLayout verseFrame = (LinearLayout) pageView.findViewById(verse + 50000);
						LinearLayout verseColorBlock = (LinearLayout) verseFrame.getChildAt(0);
						LinearLayout verseBadgeBlock = (LinearLayout) ((LinearLayout) pageView.findViewById(verse + 70000)).getChildAt(0);
						verseColorBlock.setBackground(AppUtils.createDrawableButton2(5, 2, transparent, transparent, true, false));
						((TextView) verseColorBlock.getChildAt(1)).setTextColor(AppUtils.createTextColor(main.appContext.getResources().getColor(R.color.transparent), !AppPrefs.lockClick));
						JustifiedTextView verseText = (JustifiedTextView) (((main.currentBook !=  null) && (AppPrefs.recUid != -1) && main.currentBook.isRtl) ? verseColorBlock.getChildAt(0) : verseColorBlock.getChildAt(2));
						verseText.setTextColor(AppUtils.createTextColor(main.appContext.getResources().getColor(R.color.transparent), !AppPrefs.lockClick));
						main.noteStore.deleteColor(book, chapter, verse);
						((ImageView) verseBadgeBlock.getChildAt(0)).setVisibility(View.VISIBLE);
						verseBadgeBlock.setBackground(AppUtils.createDrawableButton2(5, 2, main.appContext.getResources().getColor(R.color.transparent), main.appContext.getResources().getColor(R.color.transparent), true, false));
					}
					alertDialog.dismiss();
				}
			}
		});

		// Swatch grid has rows i 0–1 and columns j 0–3, looked up by resource ids named c{i}{j}
		// and l{i}{j}. For example, i=1 and j=2 use c12 and l12 and palette slot 6.
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 4; j++) {
				final int colorId = main.appContext.getResources().getIdentifier("c" + Integer.toString(i) + Integer.toString(j),"id", context.getPackageName());
				final int labelId = main.appContext.getResources().getIdentifier("l" + Integer.toString(i) + Integer.toString(j), "id", context.getPackageName());
				final ImageView colorView = (ImageView)v.findViewById(colorId);
				final LinearLayout labelView = (LinearLayout)v.findViewById(labelId);
				final int colorIndex = i * 4 + j;
				// Each swatch shows the user's current colour for its slot.
				colorView.setBackgroundColor(AppPrefs.userColors[colorIndex]);
				labelView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final View pageView = main.pageAdapter.getPageView((int)chapter);
						if (pageView != null) {
							if (verse == -1) {
								int verseIndex = 0;
								boolean selSave;
								while (verseIndex <= 500) {
									LinearLayout verseFrame = (LinearLayout) pageView.findViewById(verseIndex + 50000);
									if (verseFrame == null) break;
									selSave = false;
									LinearLayout verseBlock = (LinearLayout)verseFrame.getChildAt(0);
									if (verseBlock != null) {
										selSave = verseBlock.isSelected();
										if (selSave) {
											LinearLayout verseColorBlock = (LinearLayout) ((LinearLayout) pageView.findViewById(verseIndex + 50000)).getChildAt(0);
											LinearLayout verseBadgeBlock = (LinearLayout) ((LinearLayout) pageView.findViewById(verseIndex + 70000)).getChildAt(0);
											verseColorBlock.setBackground(AppUtils.createDrawableButton2(5, 2, AppPrefs.userColors[colorIndex], AppPrefs.userColors[colorIndex], true, false));
											((TextView) verseColorBlock.getChildAt(1)).setTextColor(AppUtils.createTextColor(AppPrefs.userColors[colorIndex], !AppPrefs.lockClick));
											JustifiedTextView verseText = (JustifiedTextView) (((main.currentBook !=  null) && (AppPrefs.recUid != -1) && main.currentBook.isRtl) ? verseColorBlock.getChildAt(0) : verseColorBlock.getChildAt(2));
											verseText.setTextColor(AppUtils.createTextColor(AppPrefs.userColors[colorIndex], !AppPrefs.lockClick));
											// Any stored colour is removed before the new one is
											// saved together with the verse's text.
											if (main.noteStore.getColor(book, chapter, verseIndex) != 0)
												main.noteStore.deleteColor(book, chapter, verseIndex);
											// In multi-select mode the stored text is read back
											// from the verse view and cast to String; single-verse
											// mode uses the text argument instead.
											main.noteStore.saveColor(book, chapter, verseIndex, AppPrefs.userColors[colorIndex], (String) verseText.getText());
											((ImageView) verseBadgeBlock.getChildAt(0)).setVisibility(View.GONE);
											// The badge is painted in the chosen colour, with its
											// icon hidden.
											verseBadgeBlock.setBackground(AppUtils.createDrawableButton2(5, 2, AppPrefs.userColors[colorIndex], AppPrefs.userColors[colorIndex], true, false));
										}
									}
									verseIndex++;
								}
							} else {
								LinearLayout verseFrame = (LinearLayout) pageView.findViewById(verse + 50000);
								LinearLayout verseColorBlock = (LinearLayout) verseFrame.getChildAt(0);
								LinearLayout verseBadgeBlock = (LinearLayout) ((LinearLayout) pageView.findViewById(verse + 70000)).getChildAt(0);
								verseColorBlock.setBackground(AppUtils.createDrawableButton2(5, 2, AppPrefs.userColors[colorIndex], AppPrefs.userColors[colorIndex], true, true));
								((TextView) verseColorBlock.getChildAt(1)).setTextColor(AppUtils.createTextColor(AppPrefs.userColors[colorIndex], !AppPrefs.lockClick));
								JustifiedTextView verseText = (JustifiedTextView) (((main.currentBook !=  null) && (AppPrefs.recUid != -1) && main.currentBook.isRtl) ? verseColorBlock.getChildAt(0) : verseColorBlock.getChildAt(2));
								verseText.setTextColor(AppUtils.createTextColor(AppPrefs.userColors[colorIndex], !AppPrefs.lockClick));
								if (main.noteStore.getColor(book, chapter, verse) != 0)
									main.noteStore.deleteColor(book, chapter, verse);
								main.noteStore.saveColor(book, chapter, verse, AppPrefs.userColors[colorIndex], text);
								((ImageView) verseBadgeBlock.getChildAt(0)).setVisibility(View.GONE);
								verseBadgeBlock.setBackground(AppUtils.createDrawableButton2(5, 2, AppPrefs.userColors[colorIndex], AppPrefs.userColors[colorIndex], true, false));
							}
							alertDialog.dismiss();
						}
					}
				});
				// A long press opens a colour picker for this slot. The picked colour replaces the
				// slot in AppPrefs.userColors and repaints colorView, so only later highlights use
				// it.
				labelView.setOnLongClickListener(new PaletteLongClickListener(context, colorIndex, colorView));
			}
		}
		alertDialog.show();
	}

	/**
	 * Rate prompt driven by a launch-count schedule. Called with button false, it shows once
	 * rateusLaunchCounter reaches rateusLaunchDelta and then reschedules. Called with button true,
	 * it always shows and leaves the schedule alone. Returns true when the dialog was built, even
	 * if the activity is not resumed and it is not shown.
	 */
	public static boolean showRatePromo (final Context context, boolean button) {
		boolean showed = false;
		// After a rate click, automatic calls show nothing until the counter passes 70. Then the
		// counter, delta and click flag are reset, so a later automatic call finds 0 ≥ 0 and shows
		// again.
		if (AppPrefs.rateusSucessfulClick && (button == false)) {
			if (AppPrefs.rateusLaunchCounter > 70) {
				AppPrefs.rateusLaunchCounter = 0;
				AppPrefs.rateusLaunchDelta = 0;
				AppPrefs.rateusSucessfulClick = false;
			}
		} else {
			if ((AppPrefs.rateusLaunchCounter >= AppPrefs.rateusLaunchDelta) || button) {
				showed = true;
				AppPrefs.lastShowRateusDate = System.currentTimeMillis();
				Random generator = new Random();
				int rateusLaunchDelta = generator.nextInt(10);
				// nextInt(3) yields 0–2, so one of the three promo texts is picked at random.
				int promoCase = generator.nextInt(3);
				String promoText;
				switch (promoCase) {
				case 0:
					promoText = context.getResources().getString(R.string.app_html_promotext1);
					break;
				case 1:
					promoText = context.getResources().getString(R.string.app_html_promotext2);
					break;
				case 2:
					promoText = context.getResources().getString(R.string.app_html_promotext3);
					break;
				default:
					promoText = "";
				}
				if (!button) {
					AppPrefs.rateusLaunchCounter = 0;
					// The next automatic prompt comes after 14–23 counted launches (14 +
					// nextInt(10)).
					AppPrefs.rateusLaunchDelta = 14 + rateusLaunchDelta;
				}
				// The promo text is HTML, and LinkMovementMethod makes its links tappable.
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				final View v = LayoutInflater.from(context).inflate(R.layout.alerts_promo, null);
				alertDialogBuilder.setView(v);
				alertDialogBuilder.setCancelable(true);
				alertDialogBuilder.setTitle(context.getResources().getString(R.string.app_item_rateus));
				alertDialogBuilder.setInverseBackgroundForced(true);
				((TextView) v.findViewById(R.id.promo_text)).setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(promoText, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(promoText));
				((TextView) v.findViewById(R.id.promo_text)).setMovementMethod(LinkMovementMethod.getInstance());
				((TextView) v.findViewById(R.id.promo_text)).setLinksClickable(true);
				alertDialogBuilder.setPositiveButton(R.string.app_item_rateus, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppPrefs.rateusSucessfulClick = true;
						// Both the button and the clickable area record the click and go through
						// the link-out warning before the store page opens.
						PageActions.showLinkOutWarning(context, context.getString(R.string.app_rate_link_out_text), "https://play.google.com/store/apps/details?id=com.raldanex.pearbible.asv.lite");
					}
				}).setNegativeButton(R.string.app_item_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				final AlertDialog alertDialog = alertDialogBuilder.create();
				((LinearLayout) v.findViewById(R.id.ll_clickable)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppPrefs.rateusSucessfulClick = true;
						PageActions.showLinkOutWarning(context, context.getString(R.string.app_rate_link_out_text), "https://play.google.com/store/apps/details?id=com.raldanex.pearbible.asv.lite");
						alertDialog.dismiss();
					}
				});
				if (main.isResumed) alertDialog.show();
			}
		}
		return showed;
	}

	/**
	 * Sale offer dialog. The current deal state is recorded as shown before the dialog is built.
	 * Buy opens the billing flow, and both buttons honour the don't-show box.
	 */
	public static void showSaleAlert (final Activity activity) {
		final LinearLayout layoutMain = main.layoutMain;
		AppPrefs.lastShowedSaleId = BillingManager.dealState;
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(main.appContext);
		final View v = LayoutInflater.from(main.appContext).inflate(R.layout.alerts_sale_alert, null);
		alertDialogBuilder.setView(v);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setInverseBackgroundForced(true);
		final CheckBox dontShowAgain = (CheckBox) v.findViewById(R.id.checkBox);
		final LinearLayout salesAlertOldPriceRow = (LinearLayout) v.findViewById(R.id.sales_alert_old_price_row);
		final TextView salesAlertOldPrice = (TextView) v.findViewById(R.id.sales_alert_old_price);
		final TextView salesAlertNewPrice = (TextView) v.findViewById(R.id.sales_alert_new_price);
		final TextView salesAlertPercent = (TextView) v.findViewById(R.id.sales_alert_percent);
		final TextView salesAlertOffer = (TextView) v.findViewById(R.id.sales_alert_offer);
		// Without a real discount, the struck-out old price and the percentage are hidden.
		if (AppConstants.fullPrice <= BillingManager.promoFullPrice) {
			salesAlertOldPriceRow.setVisibility(View.GONE);
			salesAlertPercent.setVisibility(View.GONE);
		} else {
			SpannableString spanString = new SpannableString("$" + new Float(AppConstants.fullPrice).toString());
			spanString.setSpan(new StrikethroughSpan(), 0, spanString.length(), 0);
			salesAlertOldPrice.setText(spanString);
			// Discount percent, e.g. a full price of 9.99 and a promo of 4.99 give 100 − 49.95 =
			// 50.05, rounded to 50 %.
			int mPercent = Math.round((new Float(100F - (BillingManager.promoFullPrice / AppConstants.fullPrice ) * 100F)));
			salesAlertPercent.setText(new Integer(mPercent).toString() + "%");
		}
		SpannableString spanString = new SpannableString("$" + new Float(BillingManager.promoFullPrice).toString());
		SkuDetails productDetails = BillingManager.findSkuDetails("bibleasv_full");
		// The store's localized price is preferred. The dollar-formatted promo price is used only
		// when no product details are found.
		salesAlertNewPrice.setText(productDetails != null ? new SpannableString(productDetails.getPrice()) : spanString);
		String date;
		try {
			// The offer text is suffixed with the sale end date in the short date format. Any
			// formatting failure leaves the text followed by a trailing space.
			java.util.Date time = new java.util.Date(BillingManager.saleEnd);
			DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
			date = df.format(time);
		} catch (Exception e) {
			date = "";
		}
		salesAlertOffer.setText(salesAlertOffer.getText() + " " + date);

		alertDialogBuilder.setPositiveButton(R.string.app_item_buy, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dontShowAgain.isChecked()) AppPrefs.dontShowSale = true;
				BillingManager.showBuyDialog(activity);
			}
		}).setNegativeButton(R.string.app_item_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dontShowAgain.isChecked()) AppPrefs.dontShowSale = true;
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		if (main.isResumed) alertDialog.show();
	}

	/**
	 * Home menu listing the breadcrumbs for the current entry. It is kept in main.dialog and
	 * main.breadcrumbs, and clicks go to the shared HomeMenuClickListener.
	 */
	public static void showHomeMenu(Context context) {
		main.breadcrumbs = main.bookStore.getBreadcrumbs(context.getResources().getString(R.string.app_item_home), AppPrefs.recUid, main.viewMode);
		main.dialog = new Dialog(context);
		main.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		main.dialog.setContentView(R.layout.menu_list);
		final ListView menuList = (ListView)main.dialog.findViewById(R.id.menuView);
		final HomeMenuAdapter homeMenuAdapter = new HomeMenuAdapter(context, main.breadcrumbs);
		menuList.setAdapter(homeMenuAdapter);
		menuList.setOnItemClickListener(HomeMenuClickListener.menuClickListener);
		// When there is a current entry, the list scrolls to its orderId plus two rows.
		if (AppPrefs.recUid > 0) menuList.setSelection((int)main.bookStore.getTitle(AppPrefs.recUid).orderId + 2);
		main.dialog.show();
	}

	/**
	 * Reading statistics for main.currentBook, which must be set. The seek bar picks a target of
	 * progress+1 days and redraws the figures live; only Save stores it in AppPrefs.targetDays.
	 */
	public static void showStatistics () {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(main.appContext);
		final View v = LayoutInflater.from(main.appContext).inflate(R.layout.alerts_stat, null);
		alertDialogBuilder.setView(v);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(main.appContext.getResources().getString(R.string.app_statistics));
		alertDialogBuilder.setInverseBackgroundForced(true);
		final int totalVerses = main.bookStore.countVerses();
		final long firstRead = main.noteStore.getFirstReadDate(main.currentBook.id);
		final long totalVersesRead = main.noteStore.countReadVerses(main.currentBook.id);
		final SeekBar targetReadDaySeekBar = (SeekBar) v.findViewById(R.id.stat_seekbar);
		// Set before the listener is attached, so the first render is done by the explicit call
		// below.
		targetReadDaySeekBar.setProgress(AppPrefs.targetDays - 1);
		targetReadDaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
				updateReadRateView(v, progress + 1, totalVerses, firstRead, totalVersesRead);
			}

			@Override
			public void onStartTrackingTouch (SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch (SeekBar seekBar) {
			}
		});

		updateReadRateView(v, AppPrefs.targetDays, totalVerses, firstRead, totalVersesRead);

		alertDialogBuilder.setPositiveButton(R.string.app_item_save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppPrefs.targetDays = targetReadDaySeekBar.getProgress() + 1;
			}
		}).setNegativeButton(R.string.app_item_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		if (main.isResumed) alertDialog.show();
	}

	/**
	 * Update prompt. It records the show time, OK opens the store page, and both buttons honour
	 * the don't-show box.
	 */
	public static void showUpdateAlert () {
		AppPrefs.lastShowUpdateDate = System.currentTimeMillis();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(main.appContext);
		final View v = LayoutInflater.from(main.appContext).inflate(R.layout.alerts_update, null);
		alertDialogBuilder.setView(v);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(main.appContext.getResources().getString(R.string.app_update_title));
		alertDialogBuilder.setInverseBackgroundForced(true);
		final CheckBox dontShowAgain = (CheckBox) v.findViewById(R.id.checkBox);
		alertDialogBuilder.setPositiveButton(R.string.app_item_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dontShowAgain.isChecked()) AppPrefs.dontShowUpdate = true;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.raldanex.pearbible.asv.lite"));
				main.appContext.startActivity(intent);
			}
		}).setNegativeButton(R.string.app_item_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dontShowAgain.isChecked()) AppPrefs.dontShowUpdate = true;
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		if (main.isResumed) alertDialog.show();
	}

	/**
	 * Lists the current book's bookmarks and jumps to the one tapped. Returns false without
	 * showing anything when the book has no bookmark.
	 */
	public static boolean showBookmarkList (Context cont) {
		boolean showed = false;
		if (main.noteStore.findBookmark(main.currentBook.id) != -1) {

			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cont);
			final View v = LayoutInflater.from(cont).inflate(R.layout.alerts_bookmarklist, null);
			alertDialogBuilder.setView(v);
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setTitle(cont.getResources().getString(R.string.app_quick_bookmark));
			alertDialogBuilder.setInverseBackgroundForced(true);
			final ListView noteList = (ListView) v.findViewById(R.id.bookmarkList);
			final BaseAdapter bookmarkAdapter = new MenuCursorAdapter(main.noteStore.getBookmarks(main.currentBook.id));
			noteList.setAdapter(bookmarkAdapter);
			bookmarkAdapter.notifyDataSetChanged();
			showed = true;
			final AlertDialog alertDialog = alertDialogBuilder.create();
			noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The row id is the bookmark id. Its recUid is the target entry and its
					// verseIndex is the verse within it.
					long booknote = main.noteStore.getBookmark(id).recUid;
					long versebooknote = main.noteStore.getBookmark(id).verseIndex;
					// Captured before recUid is overwritten, to tell whether the target is the
					// page that is already open.
					boolean noteSel = AppPrefs.recUid == booknote;
					AppPrefs.lastVerseIndex = -1;
					// Entries at depth 3 are shown in the pager; other depths refresh the headline
					// list instead.
					main.viewMode = main.bookStore.getDepth(booknote);
					AppPrefs.recUid = booknote;
					if (main.viewMode == 3) {
						if (noteSel != true) {
							// For another page, the verse is remembered for when that page loads,
							// the pager slides to it, and the method stops. If no page matches,
							// control falls through to the common refresh below.
							AppPrefs.lastVerseIndex = (int)versebooknote;
							for (int i = 0; i < main.verseIds.length; i++) {
								if (main.verseIds[i] == AppPrefs.recUid) {
									main.pager.setCurrentItem(i, true);
									main.updateVisibility(false);
									alertDialog.dismiss();
									return;
								}
							}
						} else {
							if (AppPrefs.recUid == booknote) {
								// For the same page, its ScrollView is scrolled straight to the
								// verse frame (id verse+50000). Missing views are skipped.
								final View vv = main.pageAdapter.getPageView((int)booknote);
								if (vv != null) {
									ScrollView sv = (ScrollView) vv.findViewById(R.id.sv);
									if (sv != null) {
										LinearLayout verseframe = (LinearLayout) sv.findViewById((int)versebooknote + 50000);
										if (verseframe != null) sv.setScrollY(verseframe.getTop());
									}
								}
							}
						}
					} else {
						main.headlineAdapter.setItems(main.headlines = main.bookStore.getChildBooks(AppPrefs.recUid), true);
					}
					main.updateVisibility(false);
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		}
		return showed;
	}

} // PageActions
