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

	/** Taps the "Sample Bible" row of main's book list (installs its bundled chunks on first use) and waits for its headline list. */
	public static void openSampleBible() {
		// the phone has room for a bible (Robolectric's StatFs reports 0 free bytes unless told)
		org.robolectric.shadows.ShadowStatFs.registerStats(AppConstants.userPrefix, 100000, 100000, 100000);
		org.robolectric.shadows.ShadowStatFs.registerStats(AppConstants.databasePath, 100000, 100000, 100000);
		int pos = 0;
		while (!"Sample Bible".equals(main.visibleBooks[pos].name))
			pos++;
		android.widget.ListView list = main.bibleList;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
		waitFor(() -> !main.downloading && main.viewMode == 0
				&& main.headlineList.getVisibility() == android.view.View.VISIBLE);
	}

	/** Sets the app's install time on the phone (Robolectric leaves PackageInfo.firstInstallTime at 0, i.e. 1970). */
	public static void installedAt(long time) {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = time;
	}

	/** Lays the activity's window out at a phone's size (480x800), as the phone does before it draws. */
	public static android.view.View layOut(Activity activity) {
		android.view.View screen = activity.getWindow().getDecorView();
		screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		return screen;
	}

	/** True when some of the view shows inside that 480x800 window, not clipped away by a parent. */
	public static boolean onScreen(android.view.View view) {
		android.graphics.Rect seen = new android.graphics.Rect(0, 0, 480, 800);
		int[] at = new int[2];
		for (android.view.View v = view; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) {
			v.getLocationInWindow(at);
			if (!seen.intersect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight()))
				return false;
		}
		return view.isShown();
	}

	/**
	 * A broken download server on 127.0.0.1:port, over TLS with the stub's certificate: each request
	 * gets a 200 with the body's length but only its first upTo bytes, then the connection is reset;
	 * an upTo of the whole length ends the connection normally, and a negative one never answers.
	 * Closing it closes every connection.
	 */
	public static java.io.Closeable serveTls(int port, byte[] body, int upTo) throws Exception {
		javax.net.ssl.SSLSocketFactory tls = stubs.server.DownloadServer.sslContext(new File("build/stub.jks")).getSocketFactory();
		java.net.ServerSocket server = new java.net.ServerSocket(port, 0, java.net.InetAddress.getByName("127.0.0.1"));
		java.util.List<java.net.Socket> open = new java.util.concurrent.CopyOnWriteArrayList<>();
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					java.net.Socket plain = server.accept();
					open.add(plain);
					javax.net.ssl.SSLSocket s = (javax.net.ssl.SSLSocket) tls.createSocket(plain, null, port, false);
					s.setUseClientMode(false);
					java.io.BufferedReader request = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
					for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine());
					if (upTo < 0)
						continue;
					java.io.OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
					out.write(body, 0, upTo);
					out.flush();
					if (upTo < body.length) {
						Thread.sleep(200);
						plain.setSoLinger(true, 0);
						plain.close();
					} else
						s.close();
				}
			} catch (Exception e) {
				// closed
			}
		});
		accept.setDaemon(true);
		accept.start();
		return () -> {
			server.close();
			for (java.net.Socket s : open)
				s.close();
		};
	}

	/** Starts the manifest's Picasso provider, as the phone does before the first activity (Robolectric starts none). */
	public static void startProviders() {
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.raldanex.pearbible.asv.lite.com.squareup.picasso");
	}
}
