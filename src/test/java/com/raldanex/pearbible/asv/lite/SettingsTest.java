package com.raldanex.pearbible.asv.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.core.AppPrefs;
import app.core.JustifiedTextView;

/** Jobs 11 (font dialog) and 12 (settings screen), from the app's start on the sample bible. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ActivityController<main> ctl;
	private main act;

	@Before
	public void setUp() {
		AppRun.freshInstall();
		ctl = AppRun.start();
		act = ctl.get();
		AppRun.openSampleBible();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		idle();
	}

	/** Taps Old Testament, Genesis, Chapter 1 and waits for the verses of Genesis 1 in the pager. */
	static void openGenesis1() {
		for (int i = 0; i < 3; i++)
			click(main.headlineList, 0);
		assertEquals(7, AppPrefs.recUid);
		AppRun.waitFor(() -> verse() != null);
	}

	/** The text view of the first verse on the current page, null until its page is built. */
	static JustifiedTextView verse() {
		View page = main.pageAdapter.getPageView((int) AppPrefs.recUid);
		View row = page == null ? null : page.findViewById(50000);
		return row == null ? null : find(row);
	}

	static JustifiedTextView find(View v) {
		if (v instanceof JustifiedTextView) return (JustifiedTextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			JustifiedTextView t = find(((ViewGroup) v).getChildAt(i));
			if (t != null) return t;
		}
		return null;
	}

	/** Taps a drawer item of main; returns the last screen it started for a result. */
	static ShadowActivity.IntentForResult drawer(main act, String item) {
		ListView list = (ListView) act.findViewById(R.id.left_drawer);
		int pos = 0;
		while (!item.equals(list.getAdapter().getItem(pos)))
			pos++;
		click(list, pos);
		return shadowOf(act).getNextStartedActivityForResult();
	}

	private PrefsActivity openPrefs() {
		ShadowActivity.IntentForResult started = drawer(act, AppSettings.ITEM_SETTINGS);
		assertEquals(PrefsActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1000, started.requestCode);
		ctl.pause();
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, started.intent).setup().get();
		ctl.stop();
		assertFalse(prefs.isFinishing());
		return prefs;
	}

	/** Leaves the settings screen by its home button; main comes back to the front. */
	private void back(PrefsActivity prefs) {
		prefs.findViewById(R.id.ab_ll_home).performClick();
		assertTrue(prefs.isFinishing());
		ctl.restart().resume();
		idle();
	}

	static ListView rows(PrefsActivity p) {
		return (ListView) p.findViewById(R.id.prefsList);
	}

	static String summary(PrefsActivity p, int row) {
		ListView l = rows(p);
		return ((TextView) l.getAdapter().getView(row, null, l).findViewById(R.id.summary)).getText().toString();
	}

	static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	/** Picks an entry of the list dialog opened last (font faces, styles, backgrounds, animations). */
	static void choose(int pos) {
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuView), pos);
	}

	static float sp(int size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, main.appContext.getResources().getDisplayMetrics());
	}

	static String family(android.graphics.Typeface tf) {
		return shadowOf(tf).getFontDescription().getFamilyName();
	}

	// Job 11: the font dialog from the drawer sets face, size and bold, and OK redraws the pages.
	@Test
	public void fontDialogFromDrawerAppliesFaceSizeAndBoldToThePages() {
		openGenesis1();
		PageAdapter before = main.pageAdapter;
		drawer(act, AppSettings.ITEM_FONT);
		AlertDialog d = alert();
		d.findViewById(R.id.fontFaceClicker).performClick();
		ListView faces = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menuView);
		assertEquals("Ubuntu", faces.getAdapter().getItem(8));
		choose(8);
		assertEquals("Ubuntu", ((TextView) d.findViewById(R.id.fontface)).getText().toString());
		((CheckBox) d.findViewById(R.id.fontbold)).performClick();
		d.findViewById(R.id.font_size_4).performClick();
		assertEquals("28 sp", ((TextView) d.findViewById(R.id.text)).getText().toString());
		assertEquals(sp(28), ((TextView) d.findViewById(R.id.sampleText)).getTextSize(), 0.01f);
		press(d, AlertDialog.BUTTON_POSITIVE);

		assertEquals("Ubuntu", AppPrefs.fontFace);
		assertEquals(28, AppPrefs.fontSize);
		assertTrue(AppPrefs.fontBold);
		assertNotSame(before, main.pageAdapter);
		AppRun.waitFor(() -> verse() != null);
		assertEquals(sp(28), verse().getTextSize(), 0.01f);
		assertTrue(family(verse().getTypeface()).endsWith("fonts/Ubuntu-FB.ttf"));
	}

	// The rules of that dialog: the slider sets any size, Cancel keeps everything, Default is 24 sp
	// Libertine regular (also in the settings screen's row 1, which writes through on OK).
	@Test
	public void fontDialogCancelKeepsAndDefaultRestoresTheCodeDefault() {
		openGenesis1();
		AppPrefs.fontSize = 30; AppPrefs.fontFace = "Caveat"; AppPrefs.fontBold = true;
		PageAdapter before = main.pageAdapter;
		drawer(act, AppSettings.ITEM_FONT);
		AlertDialog d = alert();
		((SeekBar) d.findViewById(R.id.seekbar)).setProgress(40);
		assertEquals("41 sp", ((TextView) d.findViewById(R.id.text)).getText().toString());
		((CheckBox) d.findViewById(R.id.fontbold)).performClick();
		press(d, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(30, AppPrefs.fontSize);
		assertEquals("Caveat", AppPrefs.fontFace);
		assertTrue(AppPrefs.fontBold);
		assertSame(before, main.pageAdapter);

		drawer(act, AppSettings.ITEM_FONT);
		press(alert(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(24, AppPrefs.fontSize);
		assertEquals("Libertine", AppPrefs.fontFace);
		assertFalse(AppPrefs.fontBold);
		assertNotSame(before, main.pageAdapter);

		AppPrefs.fontSize = 30; AppPrefs.fontFace = "Caveat"; AppPrefs.fontBold = true;
		PrefsActivity prefs = openPrefs();
		click(rows(prefs), 1);
		d = alert();
		((SeekBar) d.findViewById(R.id.seekbar)).setProgress(40);
		press(d, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(30, AppPrefs.fontSize);
		assertFalse(main.needsRestore);
		// Back cancels the same way, text brightness included
		float brightness = AppPrefs.fontBrightness;
		click(rows(prefs), 1);
		((SeekBar) alert().findViewById(R.id.seekbar)).setProgress(40);
		alert().cancel();
		assertEquals(brightness, AppPrefs.fontBrightness, 0f);
		assertEquals(30, AppPrefs.fontSize);
		click(rows(prefs), 1);
		press(alert(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(24, AppPrefs.fontSize);
		assertEquals("Libertine", AppPrefs.fontFace);
		assertFalse(AppPrefs.fontBold);
		assertEquals("Libertine, 24sp", summary(prefs, 1));
		click(rows(prefs), 1);
		d = alert();
		((SeekBar) d.findViewById(R.id.seekbar)).setProgress(17);
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(18, AppPrefs.fontSize);
		assertTrue(main.needsRestore);
		back(prefs);
		AppRun.waitFor(() -> verse() != null && verse().getTextSize() == sp(18));
	}

	// Every face the font list offers ships as a regular and a bold asset that load as typefaces.
	@Test
	public void everyListedFaceLoadsRegularAndBold() throws Exception {
		for (String face : act.getResources().getStringArray(R.array.fFontFacePrefsArray)) {
			assertTrue(face, family(AppUtils.loadTypeface(face, false)).endsWith("fonts/" + face + "-F.ttf"));
			assertTrue(face, family(AppUtils.loadTypeface(face, true)).endsWith("fonts/" + face + "-FB.ttf"));
		}
		assertNull(AppUtils.loadTypeface("NoSuchFace", false));
	}

	// Job 12: settings opens from the drawer, a row changes its setting, main shows it on return.
	@Test
	public void numberingStyleChosenInSettingsShowsInMainOnReturn() {
		openGenesis1();
		assertFalse(verse().getText().toString().startsWith("1:1 "));
		PrefsActivity prefs = openPrefs();
		click(rows(prefs), 6);
		TextView title = ShadowDialog.getLatestDialog().findViewById(android.R.id.title);
		assertTrue(title.isShown());
		assertEquals(act.getString(R.string.app_prefs_verse_numstyle), title.getText().toString());
		choose(3);
		assertEquals(3, AppPrefs.verseNumStyle);
		assertEquals(act.getResources().getStringArray(R.array.fVerseNumStylePrefsArray)[3], summary(prefs, 6));
		back(prefs);
		AppRun.waitFor(() -> verse() != null && verse().getText().toString().startsWith("1:1 "));
	}

	// The slider rows: font brightness, line spacing and verse interval each write their own
	// setting on OK (Cancel keeps it), show it in their summary, and the pages use it on return.
	@Test
	public void sliderRowsWriteTheirSettingAndThePagesUseIt() {
		openGenesis1();
		PrefsActivity prefs = openPrefs();
		click(rows(prefs), 2);
		((SeekBar) alert().findViewById(R.id.seekbar)).setProgress(40);
		press(alert(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0.9f, AppPrefs.fontBrightness, 0.001f);
		click(rows(prefs), 2);
		((SeekBar) alert().findViewById(R.id.seekbar)).setProgress(40);
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0.4f, AppPrefs.fontBrightness, 0.001f);
		assertEquals("40 %", summary(prefs, 2));
		click(rows(prefs), 3);
		((SeekBar) alert().findViewById(R.id.seekbar)).setProgress(80);
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1.5f, AppPrefs.lineSpacing, 0.001f);
		assertEquals("150 %", summary(prefs, 3));
		click(rows(prefs), 5);
		((SeekBar) alert().findViewById(R.id.seekbar)).setProgress(100);
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1.0f, AppPrefs.verseInterval, 0.001f);
		assertEquals("100%", summary(prefs, 5));
		assertTrue(main.needsRestore);
		back(prefs);

		assertEquals(AppUtils.grayLevel(true, 0.4f), main.textColor);
		AppRun.waitFor(() -> verse() != null && verse().getLineSpacingMultiplier() == 1.5f);
		View row = main.pageAdapter.getPageView(7).findViewById(50000);
		ViewGroup page = (ViewGroup) row.getParent();
		View divider = page.getChildAt(page.indexOfChild(row) + 3);
		assertEquals((int) (1.0f * 24 * AppUtils.spToPx(1)), divider.getLayoutParams().height);
	}

	// Background row: a tile per value; a choice resets the adjustments and the text brightness
	// (dark tiles 0.35). The adjustment dialog previews while sliding, stores on OK, and main
	// repaints with the adjusted tile on return; Default clears the four adjustments.
	@Test
	public void backgroundAndItsAdjustmentsReachMain() {
		for (String v : act.getResources().getStringArray(R.array.fThemePrefsValues))
			assertNotEquals(v, 0, act.getResources().getIdentifier("drawable/" + v + "_x", null, act.getPackageName()));
		int before = main.backgroundColor;
		PrefsActivity prefs = openPrefs();
		AppPrefs.backgroundHue = 40;
		click(rows(prefs), 8);
		choose(3);
		assertEquals("night_01", AppPrefs.background);
		assertEquals(0.35f, AppPrefs.fontBrightness, 0.001f);
		assertEquals(0f, AppPrefs.backgroundHue, 0.001f);
		assertEquals("Night", summary(prefs, 8));

		click(rows(prefs), 9);
		AlertDialog d = alert();
		View preview = d.findViewById(R.id.layout);
		android.graphics.drawable.Drawable tile = preview.getBackground();
		((SeekBar) d.findViewById(R.id.seekb)).setProgress(150);
		assertNotSame(tile, preview.getBackground());
		assertEquals("50 %", ((TextView) d.findViewById(R.id.textb)).getText().toString());
		((SeekBar) d.findViewById(R.id.seekc)).setProgress(120);
		((SeekBar) d.findViewById(R.id.seekd)).setProgress(200);
		((SeekBar) d.findViewById(R.id.seeke)).setProgress(50);
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(100f, AppPrefs.backgroundBrightness, 0.001f);
		assertEquals(1.2f, AppPrefs.backgroundContrast, 0.001f);
		assertEquals(20f, AppPrefs.backgroundHue, 0.001f);
		assertEquals(-50, AppPrefs.backgroundSaturation);
		back(prefs);
		assertNotEquals(before, main.backgroundColor);
		assertEquals(main.backgroundColor, ((android.graphics.drawable.ColorDrawable) main.layoutMain.getBackground()).getColor());

		prefs = openPrefs();
		click(rows(prefs), 9);
		press(alert(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0f, AppPrefs.backgroundBrightness, 0.001f);
		assertEquals(1f, AppPrefs.backgroundContrast, 0.001f);
		assertEquals(0, AppPrefs.backgroundSaturation);
	}

	// After a settings trip main judges the background as the splash does (the default paper light,
	// Night dark), and the rebuilt pages take their icons from that.
	@Test
	public void darkBackgroundFlagAfterASettingsTripAsAtTheStart() {
		openGenesis1();
		assertFalse(main.isDarkBackground);
		PrefsActivity prefs = openPrefs();
		click(rows(prefs), 8);
		choose(0);
		back(prefs);
		assertFalse(main.isDarkBackground);
		prefs = openPrefs();
		click(rows(prefs), 8);
		choose(3);
		back(prefs);
		assertTrue(main.isDarkBackground);
		AppRun.waitFor(() -> verse() != null);
		android.widget.ImageView menu = main.pageAdapter.getPageView(7).findViewById(R.id.img_ab_menu);
		assertEquals(R.drawable.ic_page_menu_dark, shadowOf(menu.getDrawable()).getCreatedFromResId());
	}

	// Page animation and keep-screen-on rows: main's pager gets the chosen transformer and the
	// window keeps the screen on while a chapter is shown.
	@Test
	public void animationAndKeepScreenOnReachMain() {
		openGenesis1();
		PrefsActivity prefs = openPrefs();
		click(rows(prefs), 10);
		choose(5);
		assertEquals(5, AppPrefs.animation);
		click(rows(prefs), 11);
		assertTrue(AppPrefs.keepScreenOn);
		assertTrue(((CheckBox) rows(prefs).getAdapter().getView(11, null, rows(prefs)).findViewById(R.id.checkbox)).isChecked());
		back(prefs);
		Object transformer = ReflectionHelpers.getField(main.pager, "mPageTransformer");
		assertEquals(transformers.PagerAnimation5.class, transformer.getClass());
		assertNotEquals(0, act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// Reset puts every display setting back to its default; the list has exactly the rows built.
	@Test
	public void resetRestoresDefaultsAndTheListHasTheBuiltRows() {
		PrefsActivity prefs = openPrefs();
		ListView l = rows(prefs);
		assertEquals(12, l.getAdapter().getCount());
		AppRun.layOut(prefs);
		assertEquals(AppUtils.dpToPx(52), ((View) prefs.findViewById(R.id.ab_ll_reset).getParent()).getHeight());
		assertTrue(AppRun.onScreen(l.getChildAt(1)));
		for (int i = 0; i < 12; i++)
			assertNotNull(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.name)).getText());
		AppPrefs.fontFace = "Muli"; AppPrefs.fontSize = 40; AppPrefs.fontBold = true; AppPrefs.fontBrightness = 0.5f;
		AppPrefs.verseInterval = 1f; AppPrefs.lineSpacing = 2f; AppPrefs.verseNumStyle = 3; AppPrefs.background = "wool_02";
		AppPrefs.backgroundBrightness = 20; AppPrefs.backgroundContrast = 1.5f; AppPrefs.backgroundHue = 9;
		AppPrefs.backgroundSaturation = 7; AppPrefs.animation = 4; AppPrefs.keepScreenOn = true;
		prefs.findViewById(R.id.ab_ll_reset).performClick();
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Libertine", AppPrefs.fontFace);
		assertEquals(24, AppPrefs.fontSize);
		assertFalse(AppPrefs.fontBold);
		assertEquals(0.9f, AppPrefs.fontBrightness, 0.001f);
		assertEquals(0.15f, AppPrefs.verseInterval, 0.001f);
		assertEquals(1f, AppPrefs.lineSpacing, 0.001f);
		assertEquals(1, AppPrefs.verseNumStyle);
		assertEquals("old_paper_01", AppPrefs.background);
		assertEquals(0f, AppPrefs.backgroundBrightness, 0.001f);
		assertEquals(1f, AppPrefs.backgroundContrast, 0.001f);
		assertEquals(0f, AppPrefs.backgroundHue, 0.001f);
		assertEquals(0, AppPrefs.backgroundSaturation);
		assertEquals(0, AppPrefs.animation);
		assertFalse(AppPrefs.keepScreenOn);
		assertEquals("Libertine, 24sp", summary(prefs, 1));
		assertTrue(main.needsRestore);
	}
}
