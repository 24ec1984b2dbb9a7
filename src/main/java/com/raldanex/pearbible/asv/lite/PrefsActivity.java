/*
 * Shows the reading-settings screen: a fixed list of twelve rows built from AppPrefs, plus modal
 * dialogs for font, spacing, verse, background and screen options. onCreate fills the static rows
 * array through buildRows and binds it to a PrefsAdapter kept in a static field. Each dialog
 * button or list pick writes its result into AppPrefs, then calls refreshRows and
 * prefsAdapter.notifyDataSetChanged so the list summaries follow. Dialogs hold unsaved edits in
 * static working fields (fontFace, fontBold, brightness, contrast, hueShift, tintLevel) and copy
 * them to AppPrefs only on OK. Committed changes raise main.needsRestore, which onCreate clears on
 * entry. Row positions are hard-wired: buildRows, refreshRows, the click listener and the dialog
 * switch cases all rely on the same indices.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AppPrefs;
import app.core.ThemeMenuAdapter;

public class PrefsActivity extends AppCompatActivity {
	/**
	 * Must be true before this activity is opened, or onCreate finishes it immediately.
	 */
	public static boolean initialized = false;
	/**
	 * Working copies for showBrightnessDialog. They are loaded from AppPrefs when the dialog
	 * opens, changed by its sliders, and copied back only by OK. The neutral values are brightness
	 * 0, contrast 1, hue 0 and tint 0, and each bitmap step is skipped at its neutral value.
	 */
	public static float brightness = 0.0f, contrast = 1.0f, hueShift = 0.0f;
	public static int tintLevel = 0;
	
	/**
	 * Fixes both the array size and PrefsAdapter.getCount. Adding a row means raising this,
	 * filling the new index in buildRows and, if its summary can change, updating refreshRows.
	 */
	private static int rowCount = 12;
	/**
	 * Static, so row state outlives the activity instance; buildRows replaces every element on
	 * each onCreate.
	 */
	private static PrefRow[] rows = new PrefRow[rowCount];
	/**
	 * Assigned in onCreate. The dialog callbacks call notifyDataSetChanged on it, so they rely on
	 * onCreate having run first.
	 */
	private static PrefsAdapter prefsAdapter;
	
	/**
	 * Working face and bold flag for showFontSizeDialog, seeded from AppPrefs each time it opens
	 * and written back only by its OK button.
	 */
	static String fontFace;
	static boolean fontBold;
	
	/**
	 * One list entry. isTitle rows are section headers that take no clicks, checkable rows show a
	 * checkbox bound to checked, and id equals the row's index.
	 */
	private static class PrefRow {
		long id;
		boolean isSectionStart;
		boolean isTitle;
		boolean checkable;
		boolean checked;
		String title;
		String summary;
	}

	/*
	 * Wire the AppBar home button to close the screen
	 */
	private void setupHomeButton() {
		// The home area belongs to the action_bar_prefs view that onCreate adds into ll_ab, so
		// this must run after that view is attached.
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.ab_ll_home);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    /*
     * Up-date rows with fresh preference values
    */
    private void refreshRows() {
		// Rebuilds only the summaries that can change; titles and the fixed summaries set by
		// buildRows are kept. Fractions are shown as truncated percentages, e.g. lineSpacing 1.0
		// gives "100 %" and fontBrightness 0.5 gives "50 %".
		rows[1].summary = AppPrefs.fontFace + ", " + AppPrefs.fontSize + "sp";
		rows[2].summary = Integer.toString((int)(AppPrefs.fontBrightness * 100)) + " %";
		rows[3].summary = Integer.toString((int)(AppPrefs.lineSpacing * 100)) + " %";
		// No space before the sign here, so verseInterval 0.15 shows as "15%", unlike the other
		// percentage rows.
		rows[5].summary = Integer.toString((int)(AppPrefs.verseInterval * 100)) + "%";
		// verseNumStyle is cast to int and used as an index into the names array, so it must lie
		// within that array.
		rows[6].summary = getVerseNumStyleName((int)(AppPrefs.verseNumStyle));
		// Gives an empty summary if AppPrefs.background matches no theme value.
		rows[8].summary = getThemeName(AppPrefs.background);
		rows[10].summary = getAnimationName(AppPrefs.animation);
		rows[11].checked = AppPrefs.keepScreenOn;
    }

	/*
    * Creates empty rows with all flags cleared
     */
    void initRows() {
		// Every index gets a fresh object with its flags cleared, so buildRows only sets what
		// differs; title and summary start null.
		for (int i = 0; i < rowCount; i++) {
			rows[i] = new PrefRow();
			rows[i].id = i;
			rows[i].isSectionStart = false;
			rows[i].checkable = false;
			rows[i].isTitle = false;
			rows[i].checked = false;
		}
	}
	
	/**
	 * The size slider, preset buttons, bold checkbox and font list change only the preview and the
	 * working fontFace and fontBold. OK copies size, face and bold into AppPrefs, Default writes
	 * fixed values, and Cancel discards. The preview is drawn on the current background with the
	 * same brightness, contrast, saturation and hue steps the other dialogs use.
	 */
	public void showFontSizeDialog(final Activity activity, final Context context) {
		// Seeded on every open, so edits left over from a cancelled dialog do not carry into this
		// one.
		fontFace = AppPrefs.fontFace;
		fontBold = AppPrefs.fontBold;

		int fontSize;
		final int spInPx;
		final View interval;
		final SeekBar seekBar;
		final TextView text, fontFaceText, sampleText, sampleText2;
		final CheckBox fontBoldCheckBox;
		final LinearLayout layout, fontFaceClicker, fontPanel, fontSize0, fontSize1, fontSize2, fontSize3, fontSize4;
		
		// Pixels per sp, used to size the verse gap spacer as verseInterval times font size, e.g.
		// 0.15 × 24 sp × 3 px = 10.8, truncated to 10 px.
		spInPx = AppUtils.spToPx(1);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater inflater = LayoutInflater.from(main.appContext);
		View view = inflater.inflate(R.layout.alerts_fontsize, null);
		builder.setView(view);

		LinearLayout fontBlock = (LinearLayout) view.findViewById(R.id.fontblock);
		fontBlock.setVisibility(View.VISIBLE);

		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		text = (TextView) view.findViewById(R.id.text);
		fontFaceClicker = (LinearLayout) view.findViewById(R.id.fontFaceClicker);
		fontFaceText = (TextView) view.findViewById(R.id.fontface);
		fontBoldCheckBox = (CheckBox) view.findViewById(R.id.fontbold);
		sampleText = (TextView) view.findViewById(R.id.sampleText);
		sampleText2 = (TextView) view.findViewById(R.id.sampleText2);
		layout = (LinearLayout) view.findViewById(R.id.layout);
		interval = view.findViewById(R.id.interval);

		fontPanel = (LinearLayout) view.findViewById(R.id.font_panel);
		fontPanel.setVisibility(View.VISIBLE);
		fontSize0 = (LinearLayout) view.findViewById(R.id.font_size_0);
		fontSize1 = (LinearLayout) view.findViewById(R.id.font_size_1);
		fontSize2 = (LinearLayout) view.findViewById(R.id.font_size_2);
		fontSize3 = (LinearLayout) view.findViewById(R.id.font_size_3);
		fontSize4 = (LinearLayout) view.findViewById(R.id.font_size_4);

		String dialogueTitle = context.getResources().getString(R.string.app_prefs_font_face_and_size);
		builder.setTitle(dialogueTitle);

		// Only the text before the first dot is shown, so a face stored with a file extension
		// displays without it; the working fontFace keeps the full string.
		String newFontFace = fontFace;
		if (fontFace.indexOf(".") != -1) { 
			newFontFace = fontFace.substring(0, fontFace.indexOf("."));
		}
		fontFaceText.setText(newFontFace);
		fontBoldCheckBox.setChecked(fontBold);
		// Each change flips the working fontBold and redraws both samples; AppPrefs stays
		// untouched until OK.
		fontBoldCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fontBold = !fontBold;
				AppUtils.applyFont(sampleText, fontFace, fontBold);
				AppUtils.applyFont(sampleText2, fontFace, fontBold);
			}
		});

	    /*
	     * Font face chooser
	    */
		fontFaceClicker.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	final List<String> finalFontList;
            	String[] finalFontsArray;
            	
            	context.getResources().getStringArray(R.array.fFontFacePrefsArray);

            	// Builds the list in three parts: a header entry, the bundled fonts from
            	// fFontFacePrefsArray, then the names returned by AppUtils.listSystemFonts.
            	// Entries starting with "Header!" mark headings and are ignored when clicked.
            	finalFontList = new ArrayList<String>();
			    finalFontList.add(new String("Header!" + main.appContext.getResources().getString(R.string.app_basic_fonts))); //All basic fonts are the first in list 

    			finalFontList.addAll(Arrays.asList(context.getResources().getStringArray(R.array.fFontFacePrefsArray)));
                /*
                 * Display list of preferred fonts and all system fonts;
                */
            	finalFontList.addAll(Arrays.asList(AppUtils.listSystemFonts())); //All system fonts appended below main list
            	// The array copy goes to the adapter while click handling reads finalFontList;
            	// both have the same order, so positions match.
            	finalFontsArray = finalFontList.toArray(new String[0]);
    			int position = 0;
            	
                final Dialog dialog = new Dialog(activity);
        		dialog.setContentView(R.layout.menu_list);
    			// Any exception while styling the window is swallowed, leaving the default dialog
    			// background.
    			try {
    				Window window = dialog.getWindow();
    				window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white_color)));
    			} catch (Exception e) {}
                dialog.setTitle(context.getResources().getString(R.string.app_prefs_font_face_and_size));
                ListView menuView = (ListView) dialog.findViewById(R.id.menuView);
                // Finds the current face by exact, case-sensitive match; if nothing matches,
                // position stays 0.
                for (int i = 0; i < finalFontsArray.length; i++) {
                	if (finalFontsArray[i].equals(fontFace)) {
                		position = i;
                		break;
                	}
                }
                final FontMenuAdapter adapter = new FontMenuAdapter(activity, finalFontsArray, menuView, position, true);
                menuView.setAdapter(adapter);
                // Scrolls so the current font sits two rows below the top, e.g. a match at index
                // 10 scrolls to row 8.
                position -= 2;
                menuView.setSelection(position);
                
    			menuView.setOnItemClickListener(new OnItemClickListener() {
    				public void onItemClick(AdapterView parent, View view, int position, long id) {
    					String s = finalFontList.get(position);
    					// Header rows do nothing and leave the list open.
    					if (s.indexOf("Header!") == 0) return;

						// With ads enabled and no reward yet, the listed fonts open the reward
						// dialog instead of being chosen. The list stays open and fontFace is
						// unchanged.
						if (AdController.isAdsEnabled() && !AppPrefs.rewardedFont && (s.equals("Caveat") || s.equals("Exo2") || s.equals("Manrope") || s.equals("Merriweather") || s.equals("Muli") || s.equals("OldStandardTT") || s.equals("Ubuntu")))
							AdController.showRewardedAttentionDialog(activity, adapter, 1);
						else {
							// Any other entry becomes the working face. The label drops the
							// extension as above, both samples are redrawn, and the list closes.
							fontFace = s;
							String newFontFace = s;
							if (newFontFace.indexOf(".") != -1) { 
								newFontFace = s.substring(0, s.indexOf("."));
							}
							fontFaceText.setText(newFontFace);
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
		
	    /*
	     * Preset font size buttons
	    */
		fontSize0.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	// Preset buttons set progress, which is size minus one, so 19, 21, 23, 25 and 27
            	// give 20, 22, 24, 26 and 28 sp. When the value changes, setProgress also fires
            	// the slider listener set further down.
            	int newSize = 19;
            	seekBar.setProgress(newSize);
		    	text.setText((seekBar.getProgress()+1) + " sp");
		    	sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
		    	sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
            }
		});
		fontSize1.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	int newSize = 21;
            	seekBar.setProgress(newSize);
		    	text.setText((seekBar.getProgress()+1) + " sp");
		    	sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
		    	sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
            }
		});
		fontSize2.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	int newSize = 23;
            	seekBar.setProgress(newSize);
		    	text.setText((seekBar.getProgress()+1) + " sp");
		    	sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
		    	sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
            }
		});
		fontSize3.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	int newSize = 25;
            	seekBar.setProgress(newSize);
		    	text.setText((seekBar.getProgress()+1) + " sp");
		    	sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
		    	sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
            }
		});
		fontSize4.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	int newSize = 27;
            	seekBar.setProgress(newSize);
		    	text.setText((seekBar.getProgress()+1) + " sp");
		    	sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
		    	sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
            }
		});

		// Loads the drawable named after the background id plus "_x". Each saved adjustment is
		// applied only when it is off its neutral value: brightness and contrast first, then
		// saturation (passed as level + 100, so 0 becomes 100), then hue.
		Bitmap mybitmap = BitmapFactory.decodeResource(main.appContext.getResources(), main.appContext.getResources().getIdentifier( "drawable/" + AppPrefs.background + "_x", null, main.appContext.getPackageName()));

		if (AppPrefs.backgroundBrightness != 0.0f || AppPrefs.backgroundContrast != 1.0f) {
			mybitmap = AppUtils.adjustBrightnessContrast(mybitmap, AppPrefs.backgroundContrast, AppPrefs.backgroundBrightness);
		}
		if (AppPrefs.backgroundSaturation != 0) {
			mybitmap = AppUtils.adjustSaturation(mybitmap, AppPrefs.backgroundSaturation + 100);
		}
		if (AppPrefs.backgroundHue != 0.0f) {
			mybitmap = AppUtils.rotateHue(mybitmap, AppPrefs.backgroundHue);
		}
		// Tiled in both directions so a small texture fills the whole preview.
		Drawable dw = new BitmapDrawable(mybitmap);
		((BitmapDrawable)dw).setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		layout.setBackground(dw);

		// The samples start from the saved AppPrefs values rather than the working copies, which
		// are equal to them at this point.
		AppUtils.applyFont(sampleText, AppPrefs.fontFace, AppPrefs.fontBold);
		AppUtils.applyFont(sampleText2, AppPrefs.fontFace, AppPrefs.fontBold);
		sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppPrefs.fontSize);
		sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppPrefs.fontSize);
		sampleText.setLineSpacing(0.0f, AppPrefs.lineSpacing);
        sampleText2.setLineSpacing(0.0f, AppPrefs.lineSpacing);
	    sampleText.setTextColor(AppUtils.grayLevel(true, AppPrefs.fontBrightness));
	    sampleText2.setTextColor(AppUtils.grayLevel(true, AppPrefs.fontBrightness));
	    interval.setMinimumHeight((int)(AppPrefs.verseInterval * AppPrefs.fontSize * spInPx));

		// Range 0–95 maps to 1–96 sp; progress is always size minus one, e.g. 24 sp is progress
		// 23.
		seekBar.setMax(96-1);
		fontSize = AppPrefs.fontSize;
		seekBar.setProgress(fontSize-1);
		fontPanel.setVisibility(View.VISIBLE);
		text.setText(fontSize + " sp");
		builder.setCancelable(true);
		builder.setInverseBackgroundForced(true);
		
		// OK copies the slider size and the working face and bold into AppPrefs. It also resets
		// lastVerseIndex to -1, raises main.needsRestore and refreshes the row summaries.
		builder.setPositiveButton(R.string.app_item_ok, new DialogInterface.OnClickListener() {                  
			public void onClick(DialogInterface dialog, int whichButton) {  
				if (AppPrefs.fontSize != seekBar.getProgress()+1) {
					AppPrefs.fontSize = seekBar.getProgress()+1;
				}
				AppPrefs.lastVerseIndex = -1;
				AppPrefs.fontFace = fontFace;
				AppPrefs.fontBold = fontBold;
				main.needsRestore = true;
		        refreshRows();
		        prefsAdapter.notifyDataSetChanged();
		    }              
		});
          
		builder.setNegativeButton(R.string.app_item_cancel, new DialogInterface.OnClickListener() {                  
			public void onClick(DialogInterface dialog, int whichButton) { }
		});

		// Default ignores the dialog's edits and writes fixed values: 24 sp, the built-in face,
		// not bold.
		builder.setNeutralButton(R.string.app_item_default, new DialogInterface.OnClickListener() {                  
			public void onClick(DialogInterface dialog, int whichButton) {  
				if (AppPrefs.fontSize != 24) {
					AppPrefs.fontSize = 24;
				}
				AppPrefs.lastVerseIndex = -1;
				AppPrefs.fontFace = "Libertine";
				AppPrefs.fontBold = false;
				main.needsRestore = true;
		        refreshRows();
		        prefsAdapter.notifyDataSetChanged();
		    }              
		});
          
		// Keeps the label and both samples in step with the slider, whether it was moved by touch
		// or by a preset button.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {      
			public void onStopTrackingTouch(SeekBar seekBar) { }        
			public void onStartTrackingTouch(SeekBar seekBar) { }        
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				text.setText((seekBar.getProgress()+1) + " sp");
		    	sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
		    	sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
		    }
		});
	
		builder.create();
		builder.show();
	}
	
	/**
	 * Maps the saved animation index straight into array_animation; an index out of range makes
	 * the lookup throw.
	 */
	String getAnimationName(int animation) {
		return getResources().getStringArray(R.array.array_animation)[animation];
	}
	
	/*
	 * Index of the first case-insensitive match, or -1.
	 */
	public int indexOfValue(String[] array, String value) {
	    // Linear scan where the lowest index wins on duplicates. A null value matches nothing,
	    // since equalsIgnoreCase returns false for null.
	    for(int i=0;i<array.length;i++)
	    {
	        if(array[i].equalsIgnoreCase(value))
	            return i;
	    }
	    return -1;
	}
	
	/**
	 * fThemePrefsValues and fThemePrefsArray are parallel: the id found at index i in the first
	 * names the theme at index i in the second. An unknown id yields an empty string.
	 */
	String getThemeName(String setting) {
		Resources res = getResources();
		String[] backgroundValues  = res.getStringArray(R.array.fThemePrefsValues);
		String[] backgrounds = res.getStringArray(R.array.fThemePrefsArray);
		String name = "";
		boolean matched = false;
		int i;

		// After a break, i holds the match; without a match i ends at the array length, which is
		// why matched guards the lookup.
		for (i = 0; i < backgroundValues.length; i++) {
			if (setting.equals(backgroundValues[i])) {
				matched = true;
				break;
			}
		}
		
		if (matched == true) {
			name = backgrounds[i];
		}
		return name;
	}
	
	/**
	 * The style number is used directly as an index into the names array, so it must be in range.
	 */
	String getVerseNumStyleName(int style) {
		return getResources().getStringArray(R.array.fVerseNumStylePrefsArray)[style];
	}
	
	/**
	 * Fills the twelve rows in a fixed layout: section titles at 0, 4 and 7, settings below each,
	 * and the only checkbox at 11. These are the indices that refreshRows, the click listener and
	 * showSettingDialog's cases use.
	 */
	void buildRows() {
		initRows();

		// Title rows get an empty summary; their layout has no summary view anyway.
		rows[0].isSectionStart = true;
		rows[0].isTitle = true;
		rows[0].title = getResources().getString(R.string.app_prefs_title_font);
		rows[0].summary = "";
		
		rows[1].title = getResources().getString(R.string.app_prefs_font_face_and_size);
		rows[1].summary = AppPrefs.fontFace + ", " + AppPrefs.fontSize + "sp";

		rows[2].title = getResources().getString(R.string.app_prefs_font_brightness);
		rows[2].summary = Integer.toString((int)(AppPrefs.fontBrightness * 100)) + " %";
		
		rows[3].title = getResources().getString(R.string.app_prefs_font_line_spacing);
		rows[3].summary = Integer.toString((int)(AppPrefs.lineSpacing * 100)) + " %";

		rows[4].isSectionStart = true;
		rows[4].isTitle = true;
		rows[4].title = getResources().getString(R.string.app_prefs_title_verse);
		rows[4].summary = "";
		
		rows[5].title = getResources().getString(R.string.app_prefs_verse_interval);
		rows[5].summary = Integer.toString((int)(AppPrefs.verseInterval * 100)) + "%";

		rows[6].title = getResources().getString(R.string.app_prefs_verse_numstyle);
		rows[6].summary = getVerseNumStyleName((int)(AppPrefs.verseNumStyle));

		rows[7].isSectionStart = true;
		rows[7].isTitle = true;
		rows[7].title = getResources().getString(R.string.app_prefs_title_display);
		rows[7].summary = "";
		
		rows[8].title = getResources().getString(R.string.app_prefs_display_backgrounds);
		rows[8].summary = getThemeName(AppPrefs.background);

		rows[9].title = getResources().getString(R.string.app_prefs_display_bk_brightness);
		// This fixed summary is not touched by refreshRows.
		rows[9].summary = getResources().getString(R.string.app_prefs_display_bk_brightness_additional);

		rows[10].title = getResources().getString(R.string.app_pager_animation);
		rows[10].summary = getAnimationName(AppPrefs.animation);

		// The only checkable row. Its checked state mirrors keepScreenOn and is toggled in place
		// by the click listener instead of through a dialog.
		rows[11].title = getResources().getString(R.string.app_prefs_display_keepscreenon);
		rows[11].summary = getResources().getString(R.string.app_prefs_display_keepscreenon_summary);
		rows[11].checkable = true;
		rows[11].checked = AppPrefs.keepScreenOn;
	}

	/*
	 * Background brightness, contrast, hue and saturation dialog.
	 */
	protected void showBrightnessDialog() {
		AppUtils.dpToPx(1);
		int spInPx = AppUtils.spToPx(1);
		
		// Loads the working values from AppPrefs; the sliders change only these until OK or
		// Default writes AppPrefs.
		brightness = AppPrefs.backgroundBrightness;
		contrast = AppPrefs.backgroundContrast;
		hueShift = AppPrefs.backgroundHue;
		tintLevel = AppPrefs.backgroundSaturation;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.alerts_brightness, null);
		builder.setView(view);

		final SeekBar seekBarB = (SeekBar) view.findViewById(R.id.seekb);
		final TextView textB = (TextView) view.findViewById(R.id.textb);
		final SeekBar seekBarC = (SeekBar) view.findViewById(R.id.seekc);
		final TextView textC = (TextView) view.findViewById(R.id.textc);
		final SeekBar seekBarD = (SeekBar) view.findViewById(R.id.seekd);
		final TextView textD = (TextView) view.findViewById(R.id.textd);
		final SeekBar seekBarE = (SeekBar) view.findViewById(R.id.seeke);
		final TextView textE = (TextView) view.findViewById(R.id.texte);
		final TextView sampleText = (TextView) view.findViewById(R.id.sampleText);
		final TextView sampleText2 = (TextView) view.findViewById(R.id.sampleText2);
		
		final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
		
		final View interval = view.findViewById(R.id.interval);
		
		// Same preview build as the font dialog, using the saved adjustments so the dialog opens
		// on the current look.
		Bitmap mybitmap = BitmapFactory.decodeResource(main.appContext.getResources(), main.appContext.getResources().getIdentifier( "drawable/" + AppPrefs.background + "_x", null, main.appContext.getPackageName()));

		if (AppPrefs.backgroundBrightness != 0.0f || AppPrefs.backgroundContrast != 1.0f) {
			mybitmap = AppUtils.adjustBrightnessContrast(mybitmap, AppPrefs.backgroundContrast, AppPrefs.backgroundBrightness);
		}
		if (AppPrefs.backgroundSaturation != 0) {
			mybitmap = AppUtils.adjustSaturation(mybitmap, AppPrefs.backgroundSaturation + 100);
		}
		if (AppPrefs.backgroundHue != 0.0f) {
			mybitmap = AppUtils.rotateHue(mybitmap, AppPrefs.backgroundHue);
		}
		Drawable dw = new BitmapDrawable(mybitmap);
		((BitmapDrawable)dw).setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		layout.setBackground(dw);
	    
		AppUtils.applyFont(sampleText, AppPrefs.fontFace, AppPrefs.fontBold);
	    AppUtils.applyFont(sampleText2, AppPrefs.fontFace, AppPrefs.fontBold);
		sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppPrefs.fontSize);
		sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppPrefs.fontSize);
		sampleText.setLineSpacing(0.0f, AppPrefs.lineSpacing);
        sampleText2.setLineSpacing(0.0f, AppPrefs.lineSpacing);
	    sampleText.setTextColor(AppUtils.grayLevel(true, AppPrefs.fontBrightness));
	    sampleText2.setTextColor(AppUtils.grayLevel(true, AppPrefs.fontBrightness));
	    interval.setMinimumHeight((int)(AppPrefs.verseInterval * AppPrefs.fontSize * spInPx));

		// Brightness slider: range 0–200 with 100 as neutral. The stored value is halved to place
		// it, e.g. brightness 100 gives progress 150 and label "50 %"; moving the slider stores
		// (progress − 100) × 2.
		seekBarB.setMax(200);
		int brighten = Math.round(AppPrefs.backgroundBrightness / 2);
		seekBarB.setProgress(brighten + 100);
		textB.setText(Integer.toString(brighten) + " %");
		
		seekBarC.setMax(200);
		// Contrast slider: progress is contrast × 100, so 1.0 sits at 100 and 1.25 at 125. The
		// label shows the signed difference from 100, e.g. 0.8 gives "-20 %" and 1.25 gives "25
		// %".
		int contrastValue = Math.round(AppPrefs.backgroundContrast * 100);
		int contrastPercent;
		if (AppPrefs.backgroundContrast < 1.0f)
			contrastPercent = (100 - contrastValue) * -1;
		else if (AppPrefs.backgroundContrast > 1.0f)
			contrastPercent = contrastValue - 100;
		else
			contrastPercent = 0;
		seekBarC.setProgress(contrastValue);
		textC.setText(Integer.toString(contrastPercent) + " %");

		// Hue slider: range 0–360 centred on 180, so a shift of −90 is progress 90; the label
		// shows the shift itself.
		seekBarD.setMax(360);
		int hue = Math.round(AppPrefs.backgroundHue + 180);
		seekBarD.setProgress(hue);
		textD.setText(Integer.toString(hue - 180));

		// Saturation slider: range 0–200 centred on 100, so tint 0 is progress 100 and the label
		// shows the tint.
		seekBarE.setMax(200);
		int tint = Math.round(AppPrefs.backgroundSaturation);
		seekBarE.setProgress(tint + 100);
		textE.setText(Integer.toString(tint) + " %");

		builder.setTitle(this.getString(R.string.app_prefs_display_bk_brightness));
		builder.setCancelable(true);
		builder.setInverseBackgroundForced(true);
          
		builder.setPositiveButton(R.string.app_item_ok, new DialogInterface.OnClickListener() {                  
			public void onClick(DialogInterface dialog, int whichButton) {  
				// Each value is written back only when it differs, so main.needsRestore is raised
				// only for a real change.
				if (AppPrefs.backgroundBrightness != brightness) {
					AppPrefs.backgroundBrightness = brightness;
					main.needsRestore = true;
				}
				if (AppPrefs.backgroundContrast != contrast) {
					AppPrefs.backgroundContrast = contrast;
					main.needsRestore = true;
				}
				if (AppPrefs.backgroundHue != hueShift) {
					AppPrefs.backgroundHue = hueShift;
					main.needsRestore = true;
				}
				if (AppPrefs.backgroundSaturation != tintLevel) {
					AppPrefs.backgroundSaturation = tintLevel;
					main.needsRestore = true;
				}
				refreshRows();
		        prefsAdapter.notifyDataSetChanged();
		    }              
		});
          
		builder.setNegativeButton(R.string.app_item_cancel, new DialogInterface.OnClickListener() {                  
			public void onClick(DialogInterface dialog, int whichButton) { }
		});

		// Default clears all four adjustments at once and always raises main.needsRestore.
		builder.setNeutralButton(R.string.app_item_default, new DialogInterface.OnClickListener() {                  
			public void onClick(DialogInterface dialog, int whichButton) {  
				AppPrefs.backgroundBrightness = 0.0f;
				AppPrefs.backgroundContrast = 1.0f;
				AppPrefs.backgroundHue = 0.0f;
				AppPrefs.backgroundSaturation = 0;
				main.needsRestore = true;
				refreshRows();
		        prefsAdapter.notifyDataSetChanged();
		    }              
		});
          
        // Dismissing by back or outside touch writes nothing but still refreshes the rows.
        builder.setOnCancelListener(new OnCancelListener() {
        	public void onCancel(DialogInterface dialog) {
        		refreshRows();
        		prefsAdapter.notifyDataSetChanged();
			}
		});

		seekBarB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {      
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textB.setText((seekBar.getProgress() - 100) + " %");
				// Each slider decodes the untouched drawable again and reapplies all four
				// adjustments from the working values, so edits never stack on an already adjusted
				// bitmap. Here brightness always runs, e.g. progress 150 stores 100, while
				// saturation and hue run only when off neutral.
				float brighten = (seekBar.getProgress() - 100) * 2;
				brightness = brighten;
				Bitmap mybitmap = BitmapFactory.decodeResource(main.appContext.getResources(), main.appContext.getResources().getIdentifier( "drawable/" + AppPrefs.background + "_x", null, main.appContext.getPackageName()));
				mybitmap = AppUtils.adjustBrightnessContrast(mybitmap, contrast, brighten);
				if (tintLevel != 0) {
					mybitmap = AppUtils.adjustSaturation(mybitmap, tintLevel + 100);
				}
				if (hueShift != 0.0f) {
					mybitmap = AppUtils.rotateHue(mybitmap, hueShift);
				}
				Drawable db = new BitmapDrawable(mybitmap);
				((BitmapDrawable)db).setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
				layout.setBackground(db);
			}
			public void onStopTrackingTouch(SeekBar seekBar) { }        
			public void onStartTrackingTouch(SeekBar seekBar) { }        
		});
		
		seekBarC.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {      
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textC.setText((seekBar.getProgress() - 100) + " %");
				// Contrast from progress: 125 gives 25 / 100 + 1 = 1.25, and 100 gives 1.0.
				float c = ((seekBar.getProgress() - 100) / 100.0f + 1.0f);
				contrast = c;
				Bitmap mybitmap = BitmapFactory.decodeResource(main.appContext.getResources(), main.appContext.getResources().getIdentifier( "drawable/" + AppPrefs.background + "_x", null, main.appContext.getPackageName()));
				mybitmap = AppUtils.adjustBrightnessContrast(mybitmap, c, brightness);
				if (tintLevel != 0) {
					mybitmap = AppUtils.adjustSaturation(mybitmap, tintLevel + 100);
				}
				if (hueShift != 0.0f) {
					mybitmap = AppUtils.rotateHue(mybitmap, hueShift);
				}
				Drawable db = new BitmapDrawable(mybitmap);
				((BitmapDrawable)db).setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
				layout.setBackground(db);
			}
			public void onStopTrackingTouch(SeekBar seekBar) { }        
			public void onStartTrackingTouch(SeekBar seekBar) { }        
		});
		
		seekBarD.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {      
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textD.setText(Integer.toString(seekBar.getProgress() - 180));
				hueShift = (seekBar.getProgress() - 180);
				Bitmap mybitmap = BitmapFactory.decodeResource(main.appContext.getResources(), main.appContext.getResources().getIdentifier( "drawable/" + AppPrefs.background + "_x", null, main.appContext.getPackageName()));
				// Brightness and contrast run only when off neutral, using the working values from
				// the other sliders.
				if (contrast != 1.0f || brightness != 0.0f) {
					mybitmap = AppUtils.adjustBrightnessContrast(mybitmap, contrast, brightness);
				}
				if (tintLevel != 0) {
					mybitmap = AppUtils.adjustSaturation(mybitmap, tintLevel + 100);
				}
				// Hue is rotated on every move, even at 0, while the other steps are skipped at
				// neutral.
				mybitmap = AppUtils.rotateHue(mybitmap, hueShift);
				Drawable db = new BitmapDrawable(mybitmap);
				((BitmapDrawable)db).setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
				layout.setBackground(db);
			}
			public void onStopTrackingTouch(SeekBar seekBar) { }        
			public void onStartTrackingTouch(SeekBar seekBar) { }        
		});
		
		seekBarE.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {      
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textE.setText(Integer.toString(seekBar.getProgress() - 100) + " %");
				tintLevel = (seekBar.getProgress() - 100);
				Bitmap mybitmap = BitmapFactory.decodeResource(main.appContext.getResources(), main.appContext.getResources().getIdentifier( "drawable/" + AppPrefs.background + "_x", null, main.appContext.getPackageName()));
				if (contrast != 1.0f || brightness != 0.0f) {
					mybitmap = AppUtils.adjustBrightnessContrast(mybitmap, contrast, brightness);
				}
				// Saturation is applied on every move, passed as tint + 100, so tint −40 sends 60.
				mybitmap = AppUtils.adjustSaturation(mybitmap, tintLevel + 100);
				if (hueShift != 0.0f) {
					mybitmap = AppUtils.rotateHue(mybitmap, hueShift);
				}
				Drawable db = new BitmapDrawable(mybitmap);
				((BitmapDrawable)db).setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
				layout.setBackground(db);
			}
			public void onStopTrackingTouch(SeekBar seekBar) { }        
			public void onStartTrackingTouch(SeekBar seekBar) { }        
		});
		
		builder.create();
		builder.show();
	}
	
	/*
	 * Reset all display preferences to their defaults
	 */
	protected void showResetDialog() {
		// Confirmation dialog that restores every setting on this screen at once.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.alerts_resetprefs_warning, null);
		builder.setView(view);
		builder.setTitle(this.getString(R.string.app_item_reset));
		builder.setCancelable(true);
		builder.setInverseBackgroundForced(true);
          
		builder.setPositiveButton(R.string.app_item_yes, new DialogInterface.OnClickListener() {                  
			public void onClick(DialogInterface dialog, int whichButton) {  
		    	// Yes overwrites all reading preferences with fixed defaults, recomputes
		    	// main.textColor from the new font brightness, refreshes the rows and raises
		    	// main.needsRestore.
		    	AppPrefs.fontFace = "Libertine";
		        AppPrefs.fontSize = 24;
		        AppPrefs.fontBold = false;
		        AppPrefs.fontBrightness = 0.9f;
		        AppPrefs.verseInterval = 0.15f;
		        AppPrefs.lineSpacing = 1.0f;
		        AppPrefs.verseNumStyle = 1;
		        AppPrefs.background = "old_paper_01";
		        AppPrefs.backgroundBrightness = 0.0f;
		        AppPrefs.backgroundContrast = 1.0f;
		        AppPrefs.backgroundHue = 0.0f;
		        AppPrefs.backgroundSaturation = 0;
		        AppPrefs.animation = 0;
				AppPrefs.keepScreenOn = false;
				main.textColor = AppUtils.grayLevel(true, AppPrefs.fontBrightness); //Now set colour to reflect adjustments

		        refreshRows();
		        prefsAdapter.notifyDataSetChanged();
		        main.needsRestore = true;
		    }              
		});
          
		builder.setNegativeButton(R.string.app_item_no, new DialogInterface.OnClickListener() {                  
			public void onClick(DialogInterface dialog, int whichButton) { }
		});

		// Cancelling leaves AppPrefs unchanged and only refreshes the rows.
		builder.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
        		refreshRows();
        		prefsAdapter.notifyDataSetChanged();
			}
		});

		builder.create();
		builder.show();
	}
	
	/*
	 * Slider dialog for font size, font brightness, line spacing and verse interval.
	 */	
	protected void showSettingDialog(final int setting) {
		// setting is the row index that opened the dialog: 2 font brightness, 3 line spacing, 5
		// verse interval, 1 font size. Only these values configure the slider; any other leaves it
		// at its layout defaults, and OK and Default then change nothing beyond the row refresh.
		final int spInPx;
		final SeekBar seekBar;
		
		AppUtils.dpToPx(1);
		spInPx = AppUtils.spToPx(1);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate((R.layout.alerts_fontsize), null);
		builder.setView(view);
		
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		final TextView text = (TextView) view.findViewById(R.id.text);
		final TextView sampleText = (TextView) view.findViewById(R.id.sampleText);
		final TextView sampleText2 = (TextView) view.findViewById(R.id.sampleText2);
		final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
		final View interval = view.findViewById(R.id.interval);
		final LinearLayout fontPanel = (LinearLayout) view.findViewById(R.id.font_panel);
		final LinearLayout fontSize0 = (LinearLayout) view.findViewById(R.id.font_size_0);
		final LinearLayout fontSize1 = (LinearLayout) view.findViewById(R.id.font_size_1);
		final LinearLayout fontSize2 = (LinearLayout) view.findViewById(R.id.font_size_2);
		final LinearLayout fontSize3 = (LinearLayout) view.findViewById(R.id.font_size_3);
		final LinearLayout fontSize4 = (LinearLayout) view.findViewById(R.id.font_size_4);
		
		fontSize0.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	int newSize = 19;
            	seekBar.setProgress(newSize);
		    	text.setText((seekBar.getProgress()+1) + " sp");
		    	sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
		    	sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
	    	 	// Presets set the size as in showFontSizeDialog (19 gives 20 sp) and resize the
	    	 	// verse gap spacer from verseInterval and the new size.
	    	 	interval.setMinimumHeight((int)(AppPrefs.verseInterval / 100f * (seekBar.getProgress()+1) * spInPx));
            }
		});
		fontSize1.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	int newSize = 21;
            	seekBar.setProgress(newSize);
		    	text.setText((seekBar.getProgress()+1) + " sp");
		    	sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
		    	sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
	    	 	interval.setMinimumHeight((int)(AppPrefs.verseInterval / 100f * (seekBar.getProgress()+1) * spInPx));
            }
		});
		fontSize2.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	int newSize = 23;
            	seekBar.setProgress(newSize);
		    	text.setText((seekBar.getProgress()+1) + " sp");
		    	sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
		    	sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
	    	 	interval.setMinimumHeight((int)(AppPrefs.verseInterval / 100f * (seekBar.getProgress()+1) * spInPx));
            }
		});
		fontSize3.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	int newSize = 25;
            	seekBar.setProgress(newSize);
		    	text.setText((seekBar.getProgress()+1) + " sp");
		    	sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
		    	sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
	    	 	interval.setMinimumHeight((int)(AppPrefs.verseInterval / 100f * (seekBar.getProgress()+1) * spInPx));
            }
		});
		fontSize4.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	int newSize = 27;
            	seekBar.setProgress(newSize);
		    	text.setText((seekBar.getProgress()+1) + " sp");
		    	sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
		    	sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
	    	 	interval.setMinimumHeight((int)(AppPrefs.verseInterval / 100f * (seekBar.getProgress()+1) * spInPx));
            }
		});

		// Preview background built from the saved adjustments, as in the other dialogs.
		Bitmap mybitmap = BitmapFactory.decodeResource(main.appContext.getResources(), main.appContext.getResources().getIdentifier( "drawable/" + AppPrefs.background + "_x", null, main.appContext.getPackageName()));

		if (AppPrefs.backgroundBrightness != 0.0f || AppPrefs.backgroundContrast != 1.0f) {
			mybitmap = AppUtils.adjustBrightnessContrast(mybitmap, AppPrefs.backgroundContrast, AppPrefs.backgroundBrightness);
		}
		if (AppPrefs.backgroundSaturation != 0) {
			mybitmap = AppUtils.adjustSaturation(mybitmap, AppPrefs.backgroundSaturation + 100);
		}
		if (AppPrefs.backgroundHue != 0.0f) {
			mybitmap = AppUtils.rotateHue(mybitmap, AppPrefs.backgroundHue);
		}
		Drawable dw = new BitmapDrawable(mybitmap);
		((BitmapDrawable)dw).setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		layout.setBackground(dw);
		
		AppUtils.applyFont(sampleText, AppPrefs.fontFace, AppPrefs.fontBold);
		AppUtils.applyFont(sampleText2, AppPrefs.fontFace, AppPrefs.fontBold);
		sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppPrefs.fontSize);
		sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppPrefs.fontSize);
	    sampleText.setLineSpacing(0.0f, AppPrefs.lineSpacing);
        sampleText2.setLineSpacing(0.0f, AppPrefs.lineSpacing);
	    sampleText.setTextColor(AppUtils.grayLevel(true, AppPrefs.fontBrightness));
	    sampleText2.setTextColor(AppUtils.grayLevel(true, AppPrefs.fontBrightness));
	    interval.setMinimumHeight((int)(AppPrefs.verseInterval * AppPrefs.fontSize * spInPx));
		
		String dialogueTitle;
		switch (setting) {
			case 1: {
				// Size range 0–95 maps to 1–96 sp, as in showFontSizeDialog, and the preset panel
				// is shown.
				seekBar.setMax(96-1);
				seekBar.setProgress(AppPrefs.fontSize-1);
				fontPanel.setVisibility(View.VISIBLE);
				text.setText(AppPrefs.fontSize + " sp");
				dialogueTitle = this.getString(R.string.app_prefs_font_face_and_size);
				builder.setTitle(dialogueTitle);
			}
			break;
			case 2: {
				// Brightness 0–100 maps straight to 0.00–1.00, e.g. 0.9 sits at progress 90.
				seekBar.setMax(100);
				seekBar.setProgress((int)(AppPrefs.fontBrightness * 100));
				text.setText((int)(AppPrefs.fontBrightness * 100) + " %");
				dialogueTitle = this.getString(R.string.app_prefs_font_brightness);
				builder.setTitle(dialogueTitle);
			}
			break;
			case 3: {
				// Line spacing range 0–130 is offset by 70, covering 0.70 to 2.00; spacing 1.0 is
				// progress 30 and is labelled "100 %".
				seekBar.setMax(200-70);
				seekBar.incrementProgressBy(10);
				seekBar.setProgress((int)(AppPrefs.lineSpacing * 100 - 70));
				text.setText((int)(AppPrefs.lineSpacing * 100) + " %");
				dialogueTitle = this.getString(R.string.app_prefs_font_line_spacing);
				builder.setTitle(dialogueTitle);
			}
			break;
			case 5: {
				// Verse interval 0–200 means 0.00 to 2.00 of the font size; 0.15 sits at progress
				// 15.
				seekBar.setMax(200);
				seekBar.incrementProgressBy(10);
				seekBar.setProgress((int)(AppPrefs.verseInterval * 100));
				text.setText((int)(AppPrefs.verseInterval * 100) + " %");
				dialogueTitle = this.getString(R.string.app_prefs_verse_interval);
				builder.setTitle(dialogueTitle);
			}
			break;
		}

		builder.setCancelable(true);
		builder.setInverseBackgroundForced(true);
          
		// OK converts the slider back with the same mapping used to place it. AppPrefs is written
		// only when the value differs, and main.needsRestore is raised then; brightness also
		// recomputes main.textColor. The rows are refreshed either way.
		builder.setPositiveButton(R.string.app_item_ok, new DialogInterface.OnClickListener() {                  
			public void onClick(DialogInterface dialog, int whichButton) {   
				switch (setting) {
					case 1: {
						if (AppPrefs.fontSize != seekBar.getProgress()+1) {
							AppPrefs.fontSize = seekBar.getProgress()+1;
							main.needsRestore = true;
						}
					}
					break;
					case 2: {
						if (AppPrefs.fontBrightness != seekBar.getProgress() / 100f) {
							AppPrefs.fontBrightness = seekBar.getProgress() / 100f;
							main.textColor = AppUtils.grayLevel(true, AppPrefs.fontBrightness);
							main.needsRestore = true;
						}
					}
					break; 
					case 3: {
						// Progress 30 gives (30 + 70) / 100 = 1.0.
						if (AppPrefs.lineSpacing != (seekBar.getProgress()+70) / 100f) {
							AppPrefs.lineSpacing = (seekBar.getProgress()+70) / 100f;
							main.needsRestore = true;
						}
					} 
					break;
					case 5: {
						if (AppPrefs.verseInterval != seekBar.getProgress() / 100f) {
	    					AppPrefs.verseInterval = seekBar.getProgress() / 100f;
	    					main.needsRestore = true;
	    				}
					} 
					break;
				}
		        refreshRows();
		        prefsAdapter.notifyDataSetChanged();
		    }              
		});
          
		builder.setNegativeButton(R.string.app_item_cancel, new DialogInterface.OnClickListener() {                  
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		// Default writes the fixed default for the open setting: 24 sp, spacing 1.0, interval
		// 0.15, or the brightness below.
		builder.setNeutralButton(R.string.app_item_default, new DialogInterface.OnClickListener() {                  
			public void onClick(DialogInterface dialog, int whichButton) {  
				switch (setting) {
					case 1: {
						if (AppPrefs.fontSize != 24) {
							AppPrefs.fontSize = 24;
							main.needsRestore = true;
						}
					}
					break;
					case 2: {
						// The font brightness default is 0.9, or 0.35 for the four background ids
						// listed; the same rule applies when a background is picked from the list.
						float defaultBrightness = 0.9f;
						if (AppPrefs.background.equals("night_01") || AppPrefs.background.equals("cold_wall_01") || AppPrefs.background.equals("canvas_05") || AppPrefs.background.equals("leather_02"))
							defaultBrightness = 0.35f;
						if (AppPrefs.fontBrightness != defaultBrightness) {
							AppPrefs.fontBrightness = defaultBrightness;
							main.textColor = AppUtils.grayLevel(true, AppPrefs.fontBrightness);
							main.needsRestore = true;
						}
					}
					break; 
					case 3: {
						if (AppPrefs.lineSpacing != 1.0f) {
							AppPrefs.lineSpacing = 1.0f;
							main.needsRestore = true;
						}
					} 
					break;
					case 5: {
						if (AppPrefs.verseInterval != 0.15f) {
	    					AppPrefs.verseInterval = 0.15f;
	    					main.needsRestore = true;
	    				}
					} 
					break;
				}
		        refreshRows();
		        prefsAdapter.notifyDataSetChanged();
		    }              
		});
          
		// Back or outside touch saves nothing and only refreshes the rows.
		builder.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
        		refreshRows();
        		prefsAdapter.notifyDataSetChanged();
			}
		});

		// Live preview only: each case mirrors its slider into the label and samples with the same
		// mapping OK uses, and nothing is saved here.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {      
			public void onStopTrackingTouch(SeekBar seekBar) { }        
			public void onStartTrackingTouch(SeekBar seekBar) { }        
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				switch (setting) {
					case 1: {
				    	text.setText((seekBar.getProgress()+1) + " sp");
				    	sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
				    	sampleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekBar.getProgress()+1));
			    	 	// The spacer follows the new size at the saved verse interval.
			    	 	interval.setMinimumHeight((int)(AppPrefs.verseInterval * (seekBar.getProgress()+1) * spInPx));
					} 
					break;
					case 2: {
						text.setText((seekBar.getProgress()) + " %");
					    sampleText.setTextColor(AppUtils.grayLevel(true, (float)seekBar.getProgress() / 100f));
					    sampleText2.setTextColor(AppUtils.grayLevel(true, (float)seekBar.getProgress() / 100f));
					} 
					break;
					case 3: {
						// Progress is shifted by 70 before display, so progress 30 shows "100 %"
						// and spacing 1.0.
						text.setText((seekBar.getProgress()+70) + " %");
				    	sampleText.setLineSpacing(0.0f, (float)(seekBar.getProgress()+70) / 100f);
				        sampleText2.setLineSpacing(0.0f, (float)(seekBar.getProgress()+70) / 100f);
					} 
					break;
					case 5: {
	       		    	text.setText((seekBar.getProgress()) + " %");
		   				// The spacer height uses the saved font size, e.g. progress 15 with 24 sp
		   				// and 3 px per sp gives 0.15 × 24 × 3 = 10 px after truncation.
		   				interval.setMinimumHeight((int)((float)seekBar.getProgress() / 100f * AppPrefs.fontSize * spInPx));
					}  
					break;
				}
		    }
		});
		
		builder.create();
		builder.show();
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on each entry, so a later true value comes from changes made during this visit.
        main.needsRestore = false;
        // Without initialized set, the screen closes at once. If main.splashShown is false it
        // first starts SplashActivity, ignoring any exception from that.
        if (!initialized) {
        	if (!main.splashShown) {
		        try {
				    Intent intent = new Intent(this, SplashActivity.class);
					setResult(1001, intent);
					startActivity(intent);
		        } catch (Exception ex) {}
        	}
        	finish();
        	return;
        }
        
        // The system action bar is hidden and the action_bar_prefs layout is placed into ll_ab
        // instead; setupHomeButton and the reset button look up views inside it.
        getSupportActionBar().hide();
        LinearLayout actionBarView, actionBarContainer;
    	LayoutInflater inflater = (LayoutInflater) main.appContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBarView = (LinearLayout)inflater.inflate(R.layout.action_bar_prefs,null);
		if (main.currentBook != null && AppPrefs.recUid != -1)
			actionBarView = (LinearLayout)inflater.inflate(R.layout.action_bar_prefs,null);
		
		setContentView(R.layout.activities_prefs);
		actionBarContainer = (LinearLayout)findViewById(R.id.ll_ab);
		actionBarContainer.addView(actionBarView);
		setupHomeButton();
		
		// Rows must be built before the adapter is set, since the adapter reads the static array
		// directly.
		buildRows();

        ListView prefsView = (ListView) findViewById(R.id.prefsList);
        AppUtils.applyMainGradient(prefsView);

        // The new adapter is stored in the static field that the dialog callbacks use.
        prefsView.setAdapter(prefsAdapter = new PrefsAdapter(this));
        prefsAdapter.notifyDataSetChanged();

        prefsView.setOnItemClickListener(itemClickListener);

        // The reset control also comes from the inserted action bar view.
        LinearLayout resetButton = (LinearLayout) findViewById(R.id.ab_ll_reset);
        resetButton.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
            	showResetDialog();
            }
        });
    }
    
    /*
     * List adapter for preference rows: default, section title and checkbox rows.
     */
    public class PrefsAdapter extends BaseAdapter {
    	/**
    	 * Serves the static rows array directly and owns no data, so changes to rows show only
    	 * after notifyDataSetChanged.
    	 */
    	Context context;
    	LayoutInflater inflater;
    	
    	PrefsAdapter(Context context) {
    		this.context = context;
    		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

    	/**
    	 * Always the fixed row count, so every element of rows must be filled before the list
    	 * draws.
    	 */
    	public int getCount() {
			return PrefsActivity.rowCount;
		}

		public Object getItem(int position) {
			return PrefsActivity.rows[position];
		}

		public long getItemId(int position) {
			return PrefsActivity.rows[position].id;
		}
		
		@Override
		public int getViewTypeCount() {
			// Three layouts: 0 default, 1 title, 2 checkbox. This count must cover every value
			// getItemViewType returns so recycled views keep their layout.
			return 3;
		}
    	
		/**
		 * Checkable takes precedence over title, so a row with both flags would get the checkbox
		 * layout.
		 */
		public int getItemViewType(int position) {
			PrefRow e = (PrefRow)getItem(position);
			return e.checkable ? 2 : e.isTitle ? 1 : 0;
    	 }
		
		@Override
		public boolean isEnabled(int position) {
			// Title rows are disabled, so they take no clicks and the item listener never sees
			// positions 0, 4 or 7.
			PrefRow e = (PrefRow)getItem(position);
			return e.isTitle ? false : true;
		}

		private class ViewHolder {
			TextView nameView;
			TextView summaryView;
			CheckBox checkBox;
		}

		/**
		 * Inflates the layout for the row's type on first use and caches its child views in a
		 * ViewHolder tag. Recycled views can be reused because the list only hands back views of
		 * the same type.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			PrefRow e = (PrefRow)getItem(position);
			ViewHolder holder;

			if (convertView == null) {
				if (getItemViewType(position) == 0)
					convertView = inflater.inflate(R.layout.row_prefs_default, null);
				else if (getItemViewType(position) == 1)
					convertView = inflater.inflate(R.layout.row_prefs_title, null);
				else if (getItemViewType(position) == 2)
					convertView = inflater.inflate(R.layout.row_prefs_checkbox, null);
				
				holder = new ViewHolder();

				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				
				// Title layouts have no summary view and only checkbox layouts have a checkbox, so
				// the holder stores null for the missing ones and binding skips them.
				if (getItemViewType(position) != 1)
					holder.summaryView = (TextView) convertView.findViewById(R.id.summary);
				else
					holder.summaryView = null;

				if (getItemViewType(position) == 2)
					holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				else
					holder.checkBox = null;
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Binding runs for new and recycled views alike, so every field is set each time.
			holder.nameView.setText(e.title);
			if (holder.summaryView != null) holder.summaryView.setText(e.summary);
			if (holder.checkBox != null)
				holder.checkBox.setChecked(e.checked);

			return convertView;
		}
    }
    /*
     * Following the option of user, it invokes the desired preference screen, or menu for background and verse styles.
    */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		// Routes a click by row position: the checkbox row toggles in place, rows 1, 2, 3, 5 and 9
		// open their dialogs, and rows 6, 8 and 10 open a pick list built below. These positions
		// must match buildRows.
		public void onItemClick(AdapterView parent, View view, final int position, long id) {
			// The row and the visible checkbox are updated together, so the state shows without a
			// full refresh; only position 11 writes AppPrefs.
			if (PrefsActivity.rows[position].checkable) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				PrefsActivity.rows[position].checked = !PrefsActivity.rows[position].checked;
				checkBox.setChecked(PrefsActivity.rows[position].checked);
				if (position == 11) {
				    main.needsRestore = true;
                    AppPrefs.keepScreenOn = PrefsActivity.rows[position].checked;
				}
			} 
			else {
				if (position == 1) {
					showFontSizeDialog(PrefsActivity.this, PrefsActivity.this);
					return;
				}
				else if (position == 2 || position == 3 || position == 5) {
					showSettingDialog(position);
					return;
				}
				else if (position == 9) {
					showBrightnessDialog();
					return;
				}
	            
				// Pick-list rows: 6 verse number style, 8 background, 10 animation. text holds the
				// display names shown in the list.
				String[] options = null;
	    		String title = "";
	    		switch (position) {
	    			case 6: {
	    				options  = getResources().getStringArray(R.array.fVerseNumStylePrefsArray);
	    	    		title = getResources().getString(R.string.app_prefs_verse_numstyle);
	    			} 
	    			break;
	    			case 8: {
	    				options  = getResources().getStringArray(R.array.fThemePrefsArray);
	    	    		title = getResources().getString(R.string.app_prefs_display_backgrounds);
	    			} 
	    			break;
	    			case 10: {
	    				options  = getResources().getStringArray(R.array.array_animation);
	    	    		title = getResources().getString(R.string.app_pager_animation);
	    			} 
	    			break;
	    		}
	    		final String[] text = options;
	    		
				final Dialog dialog = new Dialog(PrefsActivity.this);
				dialog.setContentView(R.layout.menu_list);
    			// Any exception while styling the window is swallowed, leaving the default
    			// background.
    			try {
    				Window window = dialog.getWindow();
    				window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white_color)));
    			} catch (Exception e) {}
				dialog.setTitle(title);
				final ListView menuView = (ListView) dialog.findViewById(R.id.menuView);
				
				// Row to highlight and scroll to; -1 if the current value is not found.
				int selection = -1;
				switch (position) {
					case 6: {
			    		options  = getResources().getStringArray(R.array.fVerseNumStylePrefsArray);
						// The stored style indexes the names array, and that name is then searched
						// for in the same array, so with distinct names selection equals
						// verseNumStyle.
						selection = indexOfValue(text, options[(int)AppPrefs.verseNumStyle]);
					} 
					break;
					case 8: {
						// Backgrounds are located by id in fThemePrefsValues, the array parallel
						// to the names shown.
						options  = getResources().getStringArray(R.array.fThemePrefsValues);
						selection = indexOfValue(options, AppPrefs.background);
					} 
					break;
					case 10: {
						// The animation index is used directly as the list position.
						selection = AppPrefs.animation;
					} 
					break;
				}
				
				// Only the background list passes true as the last argument.
				final ThemeMenuAdapter adapter;
				if (position == 8) {
					adapter = new ThemeMenuAdapter(PrefsActivity.this, text, menuView, selection, true);
				} else {
					adapter = new ThemeMenuAdapter(PrefsActivity.this, text, menuView, selection, false);
				}
				final int s1 = selection;
			    menuView.setAdapter(adapter);
			    // Posted so the selection runs after the list has been laid out with its new
			    // adapter.
			    menuView.post(new Runnable() {
			        @Override
			        public void run() {
			            menuView.setSelection(s1);
			        }
			    });
			    
			    menuView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView parent, View view, int which, long id) {
						if (which != -1) {
							switch (position) {
								case 6: {
									// Parses the value string parallel to the chosen name, so
									// fVerseNumStylePrefsValues must hold integers in the same
									// order.
									AppPrefs.verseNumStyle = Integer.parseInt(getResources().getStringArray(R.array.fVerseNumStylePrefsValues)[which]);
								} 
								break;
								case 8: {
                                    String background = getResources().getStringArray(R.array.fThemePrefsValues)[which];
									// With ads enabled and no reward yet, the listed backgrounds
									// open the reward dialog and return early: nothing is saved,
									// the rows are not refreshed and the list stays open.
									if (AdController.isAdsEnabled() && !AppPrefs.rewardedBackground && (background.equals("linen_01") || background.equals("linen_02") || background.equals("linen_03") || background.equals("wool_01") || background.equals("wool_02") || background.equals("wool_03"))) {
										AdController.showRewardedAttentionDialog(PrefsActivity.this, adapter, 2);
										return;
									}
									else {
										// A new background resets all four adjustments, sets font
										// brightness to 0.9 (0.35 for the listed backgrounds) and
										// recomputes main.textColor.
										AppPrefs.background = getResources().getStringArray(R.array.fThemePrefsValues)[which];
										AppPrefs.backgroundBrightness = 0.0f;
										AppPrefs.backgroundContrast = 1.0f;
										AppPrefs.fontBrightness = 0.9f;
										AppPrefs.backgroundHue = 0.0f;
										AppPrefs.backgroundSaturation = 0;
										if (AppPrefs.background.equals("night_01") || AppPrefs.background.equals("cold_wall_01") || AppPrefs.background.equals("canvas_05") || AppPrefs.background.equals("leather_02"))
											AppPrefs.fontBrightness = 0.35f;
										main.textColor = AppUtils.grayLevel(true, AppPrefs.fontBrightness);
									}
								} 
								break;
								case 10: {
									AppPrefs.animation = which;
								} 
								break;
							}
						}
                        // Reached for every other pick: the rows refresh, main.needsRestore is
                        // raised even if the same entry was chosen, and the list closes.
                        refreshRows();
                        prefsAdapter.notifyDataSetChanged();
                        main.needsRestore = true;
						dialog.dismiss();
					}
				});
			    dialog.show();
			}
		}
	};
}
