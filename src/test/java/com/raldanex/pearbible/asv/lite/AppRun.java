package com.raldanex.pearbible.asv.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.core.AppConstants;

/** Starts the app as a person would: SplashActivity (the launcher), its LoadTask, then main. */
public class AppRun {

	public static final File DATA = new File("/data/data/com.raldanex.pearbible.asv.lite");

	/** A fresh install: no files of an earlier run, no state in the shared statics. */
	public static void freshInstall() {
		delete(DATA);
		main.splashShown = false;
		main.viewMode = -1;
		main.currentBook = null;
		main.downloading = false;
	}

	public static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** Idles the main looper until the condition holds, letting background tasks run. */
	public static void waitFor(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/** Launches the splash with the given intent extras and follows it to main. */
	public static ActivityController<main> start(Intent launch) {
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(main.class, next).setup();
	}

	public static ActivityController<main> start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	public static String userPrefix() {
		return AppConstants.userPrefix;
	}
}
